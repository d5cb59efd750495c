/*
 * Describes the PLANT table as SQL text and holds one plant row in memory. getValues turns the id
 * and the name into ContentValues under the same column names that CREATE_TABLE declares.
 */
package com.jaltavo.walkaround.table;

import android.content.ContentValues;

public class PlantTable {
	
	public static final String TABLE_NAME = "PLANT";
	public static final String KEY_RESOURCEID = "RESOURCEID";
	public static final String KEY_RESOURCENAME = "RESOURCENAME";
	public static final String KEY_SELECTED = "SELECTED";
	/**
	 * Only two columns are created. The id is TEXT here, so ids are stored and compared as
	 * strings, and nothing stops the same id from being inserted twice.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_RESOURCEID + " TEXT," + KEY_RESOURCENAME + " TEXT)";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	String resourceid;
	String resourcename;
	
	public PlantTable() {
		
	}

	public PlantTable(String resourceid, String resourcename) {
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
