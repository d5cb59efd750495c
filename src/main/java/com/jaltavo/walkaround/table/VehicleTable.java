/*
 * Describes the VEHICLE table as SQL text and holds one vehicle row in memory. The setters or the
 * constructor fill the id and the name, and getValues turns them into ContentValues keyed by the
 * columns that CREATE_TABLE creates.
 */
package com.jaltavo.walkaround.table;

import android.content.ContentValues;

public class VehicleTable {
	
	public static final String TABLE_NAME = "VEHICLE";
	public static final String KEY_RESOURCEID = "RESOURCEID";
	public static final String KEY_RESOURCENAME = "RESOURCENAME";
	public static final String KEY_SELECTED = "SELECTED";
	/**
	 * Two TEXT columns and no key: ids are kept as strings, and inserting a vehicle that is
	 * already present adds a duplicate row.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_RESOURCEID + " TEXT," + KEY_RESOURCENAME + " TEXT)";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	String resourceid;
	String resourcename;
	
	public VehicleTable() {
		
	}

	public VehicleTable(String resourceid, String resourcename) {
		this.resourceid = resourceid;
		this.resourcename = resourcename;
	}

	public String getResourceid() {
		return resourceid;
	}

	public void setResourceid(String resourceid) {
		this.resourceid = resourceid;
	}

	public String getResourcename() {
		return resourcename;
	}

	public void setResourcename(String resourcename) {
		this.resourcename = resourcename;
	}
	
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		
		values.put(KEY_RESOURCEID, getResourceid());
		values.put(KEY_RESOURCENAME, getResourcename());
		return values;
	}
}
