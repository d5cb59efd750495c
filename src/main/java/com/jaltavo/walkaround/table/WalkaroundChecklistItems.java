/*
 * Describes the WALKAROUNDCHECKLISTITEMS table and carries one checklist answer between the screen
 * and the database. Each row is tied to a walk by WALKID and to a question by ITEMID. It stores
 * the answer text, a note, an image as bytes, a defect-repair flag and a prevent-drive text. The
 * two TextView fields let an instance keep references to views on screen, but the schema and
 * getValues both leave them out, so only the other eight fields are saved.
 */
package com.jaltavo.walkaround.table;

import android.content.ContentValues;
import android.widget.TextView;

public class WalkaroundChecklistItems {

	public static final String TABLE_NAME = "WALKAROUNDCHECKLISTITEMS";
	public static final String KEY_WALKID = "WALKID";
	public static final String KEY_ITEMNAME = "ITEMNAME";
	public static final String KEY_ITEMID = "ITEMID";
	public static final String KEY_ITEMVALUE = "ITEMVALUE";
	public static final String KEY_ITEMNOTE = "ITEMNOTE";
	public static final String KEY_ITEMIMAGE = "ITEMIMAGE";
	public static final String KEY_TVTITLE = "TVTITLE";
	public static final String KEY_DEFECT_REPAIR = "DEFECT_REPAIR";
	public static final String KEY_PREVENTDRIVE = "PREVENTDRIVE";
	
	/**
	 * No key is declared, so a walk can have any number of rows, and repeating an ITEMID for the
	 * same WALKID adds a row rather than replacing one.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + 
			KEY_WALKID + " INTEGER," +
			KEY_ITEMID + " INTEGER," +
			KEY_ITEMNAME + " TEXT," +
			KEY_ITEMVALUE + " TEXT," +
			KEY_ITEMNOTE + " TEXT," +
			KEY_ITEMIMAGE + " BLOB," +
			KEY_DEFECT_REPAIR + " BOOLEAN," +
			KEY_PREVENTDRIVE + " TEXT" + ")";
	
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	int walkid;
	int itemid;
	String itemname;
	String itemValue;
	String itemNote;
	/**
	 * Goes into the BLOB column as raw bytes; if it is null, the column stays NULL.
	 */
	byte[] itemImage;
	TextView tvTitle;
	TextView tvValue;
	boolean defect_repair;
	String preventdrive;
	
	public WalkaroundChecklistItems() {
		
	}
	
	/**
	 * The TextViews are not arguments here and stay null until setTvTitle or setTvValue is called.
	 */
	public WalkaroundChecklistItems(int walkid, int itemid, String itemName, String itemValue, String itemNote, byte[] itemImage, boolean defect_repair, String preventdrive) {
		this.walkid = walkid;
		this.itemid = itemid;
		this.itemname = itemName;
		this.itemValue = itemValue;
		this.itemNote = itemNote;
		this.itemImage = itemImage;
		this.defect_repair = defect_repair;
		this.preventdrive = preventdrive;
	}

	public int getWalkid() {
		return walkid;
	}

	public void setWalkid(int walkid) {
		this.walkid = walkid;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemName) {
		this.itemname = itemName;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public void setTvTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public TextView getTvValue() {
		return tvValue;
	}

	public void setTvValue(TextView tvValue) {
		this.tvValue = tvValue;
	}

	public String getItemNote() {
		return itemNote;
	}

	public void setItemNote(String itemNote) {
		this.itemNote = itemNote;
	}

	public byte[] getItemImage() {
		return itemImage;
	}

	public void setItemImage(byte[] itemImage) {
		this.itemImage = itemImage;
	}
	
	
	public boolean isDefect_repair() {
		return defect_repair;
	}

	public void setDefect_repair(boolean defect_repair) {
		this.defect_repair = defect_repair;
	}
	
	public String getPreventdrive() {
		return preventdrive;
	}

	public void setPreventdrive(String preventdrive) {
		this.preventdrive = preventdrive;
	}

	/**
	 * Puts all eight saved columns. The boolean flag is stored as 1 or 0, the image bytes go into
	 * the BLOB column, and the TextViews are left out.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		
		values.put(KEY_WALKID, getWalkid());
		values.put(KEY_ITEMID, getItemid());
		values.put(KEY_ITEMNAME, getItemname());
		values.put(KEY_ITEMVALUE, getItemValue());
		values.put(KEY_ITEMNOTE, getItemNote());
		values.put(KEY_ITEMIMAGE, getItemImage());
		values.put(KEY_DEFECT_REPAIR, isDefect_repair());
		values.put(KEY_PREVENTDRIVE, getPreventdrive());
		return values;
	}

}
