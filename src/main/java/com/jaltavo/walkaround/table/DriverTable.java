/*
 * Describes the DRIVERS table as SQL text and holds one driver row in memory. The constants give
 * the schema and the drop statement, the two fields hold an id and a name, and getValues turns
 * those fields into ContentValues keyed by the same column names, ready for an insert or update.
 */
package com.jaltavo.walkaround.table;

import android.content.ContentValues;

public class DriverTable {
	
	public static final String TABLE_NAME = "DRIVERS";
	public static final String KEY_RESOURCEID = "RESOURCEID";
	public static final String KEY_RESOURCENAME = "RESOURCENAME";
	
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_RESOURCEID + " INTEGER," +
			KEY_RESOURCENAME + " TEXT" + ")";
	
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	int resourceid;
	String resourcename;
	
	public DriverTable() {
		
	}
	
	public DriverTable(int resourceid, String resourcename) {
		this.resourceid = resourceid;
		this.resourcename = resourcename;
	}

	
	public String getResourcename() {
		return resourcename;
	}

	public void setResourcename(String resourcename) {
		this.resourcename = resourcename;
	}
	
	public int getResourceid() {
		return resourceid;
	}

	public void setResourceid(int resourceid) {
		this.resourceid = resourceid;
	}
	
	/**
	 * The keys match the columns in CREATE_TABLE, so the map lines up with the schema; a null name
	 * is stored as SQL NULL.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		
		values.put(KEY_RESOURCEID, getResourceid());
		values.put(KEY_RESOURCENAME, getResourcename());
		return values;
	}
}
