/*
 * Describes one walkaround record. The constants name the WALKAROUND table and its columns and
 * hold the SQL to create and drop it, while an instance carries one row's values. Callers fill an
 * instance through a constructor or the setters, and getValues turns it into a ContentValues keyed
 * by the same column constants, so the names in CREATE_TABLE and in each written row come from one
 * place. Adding a column means a constant, a CREATE_TABLE entry, a field with accessors and a put
 * in getValues.
 */
package com.jaltavo.walkaround.table;

import android.content.ContentValues;

public class WalkaroundTable {
		//Table Config
		public static final String TABLE_NAME		= "WALKAROUND";
		public static final String KEY_WALKID 		= "WALKID";
		public static final String KEY_VEHICLE_NO	= "VEHICLE_NO";
		public static final String KEY_DRIVER_NAME 	= "DRIVER_NAME";
		public static final String KEY_ODOMETER		= "ODOMETER";
		/**
		 * The stored column name is TRIALER_NO, which differs from the constant's name, so SQL
		 * elsewhere should use KEY_TRAILER_NO rather than spell the column out.
		 */
		public static final String KEY_TRAILER_NO	= "TRIALER_NO";
		public static final String KEY_NOTES 		= "NOTES";
		public static final String KEY_DEFECTS 		= "DEFECTS";
		public static final String KEY_WALKDATE		= "WALKDATE";
		public static final String KEY_COMPLETEDATE	= "COMPLETEDATE";
		public static final String KEY_RECTIFIED 	= "RECTIFIED";
		public static final String KEY_PDA_IMEI 	= "PDA_IMEI";
		public static final String KEY_RECSIG						= "RECSIG";
		public static final String KEY_DSIG							= "DSIG";
		public static final String KEY_DAMAGE						= "DAMAGE";
		public static final String KEY_LOCATION						= "LOCATION";
		public static final String KEY_LONGITUDE                    = "LONGITUDE";
		public static final String KEY_LATITUDE 					= "LATITUDE";
		public static final String KEY_ASSETNO 						= "ASSETNO";
		public static final String KEY_ADDRESS 						= "ADDRESS";

		/**
		 * Declares no primary key, NOT NULL or unique rule, so SQLite accepts rows with a repeated
		 * or missing WALKID. DEFECTS and DAMAGE are INTEGER and the two signatures BLOB, while
		 * odometer, dates and coordinates are TEXT, matching the field types below.
		 */
		public static final String CREATE_TABLE 	= "CREATE TABLE "+TABLE_NAME+"("
				+KEY_WALKID+" INTEGER,"
				+KEY_VEHICLE_NO+" TEXT,"
				+KEY_DRIVER_NAME+" TEXT,"
				+KEY_ODOMETER+" TEXT,"
				+KEY_TRAILER_NO+" TEXT,"
				+KEY_NOTES+" TEXT,"
				+KEY_DEFECTS+" INTEGER,"
				+KEY_WALKDATE+" TEXT,"
				+KEY_COMPLETEDATE+" TEXT,"
				+KEY_RECTIFIED+" TEXT,"
				+KEY_PDA_IMEI+" TEXT,"
				+KEY_RECSIG+" BLOB,"
				+KEY_DSIG+" BLOB,"
				+KEY_DAMAGE+" INTEGER,"
				+KEY_LOCATION+" TEXT,"
				+KEY_LONGITUDE+" TEXT,"
				+KEY_LATITUDE+" TEXT,"
				+KEY_ASSETNO+" TEXT,"
				+KEY_ADDRESS+" TEXT )";
		
		/**
		 * Has no IF EXISTS, so running it when the table is absent makes SQLite report an error.
		 */
		public static final String DROP_TABLE = "DROP TABLE "+TABLE_NAME;
		
		/**
		 * The fields mirror the columns one to one and are package-private, so classes in this
		 * package can read them without the getters.
		 */
		int walkid;
		String  vehicle_no;
		String 	driver_name;
		String 	odometer;
		String	trailer_no;
		String	notes;
		int defects;
		String walkdate,completeDate;
		String rectified,pda_imei;
		/**
		 * Signature bytes for the two BLOB columns, null unless set, as after the no-argument or
		 * the five-argument constructor.
		 */
		byte[] recsig;
		byte[] dsig;
		int damage;
		String location;
		String longitude;
		String latitude;
		String assetno;
		String address;

		/**
		 * Leaves every field at its Java default: null for strings and arrays, and 0 for walkid,
		 * defects and damage.
		 */
		public WalkaroundTable(){}
		
		/**
		 * Takes the values in the column order of CREATE_TABLE. Strings and arrays are assigned as
		 * given, not copied, so a caller that later changes a signature array changes this record
		 * too.
		 */
		public WalkaroundTable(	int walkid,
								String  vehicle_no,
								String 	driver_name,
								String 	odometer,
								String	trailer_no,
								String	notes,
								int defects,
								String walkdate,
								String completeDate,
								String rectified,
								String pda_imei,
								byte[] recsig,
								byte[] dsig,
								int damage,
								String location,
								String longitude,
								String latitude,
								String assetno,
								String address){
				this.walkid				= walkid;
				this.vehicle_no			= vehicle_no;
				this.driver_name		= driver_name;
				this.odometer			= odometer;
				this.trailer_no			= trailer_no;
				this.notes				= notes;
				this.defects 			= defects;
				this.walkdate 			= walkdate;
				this.completeDate 		= completeDate;
				this.rectified 			= rectified;
				this.pda_imei 			= pda_imei;
				this.recsig 			= recsig;
				this.dsig 				= dsig;
				this.damage 			= damage;
				this.location 			= location;
				this.longitude 			= longitude;
				this.latitude 			= latitude;
				this.assetno 			= assetno;
				this.address 			= address;
		}
		
		/**
		 * Starts a record with only its identity, driver, date and device fields; odometer, notes,
		 * signatures, location and the rest stay null, and damage stays 0 until set.
		 */
		public WalkaroundTable(	int walkid,
								String  vehicle_no,
								String 	driver_name,
								String 	walkdate,
								String pda_imei){
				this.walkid				= walkid;
				this.vehicle_no			= vehicle_no;
				this.driver_name		= driver_name;
				this.walkdate 			= walkdate;
				this.pda_imei 			= pda_imei;
				this.defects 			= 0;
		}

		public int getWalkid() {
			return walkid;
		}

		public void setWalkid(int walkid) {
			this.walkid = walkid;
		}
		
		public int getDamage() {
			return damage;
		}

		public void setDamage(int damage) {
			this.damage = damage;
		}
		
		public int getDefects() {
			return defects;
		}

		public void setDefects(int defects) {
			this.defects = defects;
		}
		
		public String getRectified() {
			return rectified;
		}

		public void setRectified(String rectified) {
			this.rectified = rectified;
		}

		public String getVehicle_no() {
			return vehicle_no;
		}

		public void setVehicle_no(String vehicle_no) {
			this.vehicle_no = vehicle_no;
		}

		public String getDriver_name() {
			return driver_name;
		}

		public void setDriver_name(String driver_name) {
			this.driver_name = driver_name;
		}

		public String getOdometer() {
			return odometer;
		}

		public void setOdometer(String odometer) {
			this.odometer = odometer;
		}

		public String getTrailer_no() {
			return trailer_no;
		}

		public void setTrailer_no(String trailer_no) {
			this.trailer_no = trailer_no;
		}

		public String getNotes() {
			return notes;
		}

		public void setNotes(String notes) {
			this.notes = notes;
		}

		public String getWalkdate() {
			return walkdate;
		}

		public void setWalkdate(String walkdate) {
			this.walkdate = walkdate;
		}

		public String getPda_imei() {
			return pda_imei;
		}

		public void setPda_imei(String pda_imei) {
			this.pda_imei = pda_imei;
		}
		
		public byte[] getRecsig() {
			return recsig;
		}

		public void setRecsig(byte[] recsig) {
			this.recsig = recsig;
		}

		public byte[] getDsig() {
			return dsig;
		}

		public void setDsig(byte[] dsig) {
			this.dsig = dsig;
		}
		
		public String getCompleteDate() {
			return completeDate;
		}

		public void setCompleteDate(String completeDate) {
			this.completeDate = completeDate;
		}
		
		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}
		
		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		
		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		
		public String getAssetno() {
			return assetno;
		}

		public void setAssetno(String assetno) {
			this.assetno = assetno;
		}
		
		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		/**
		 * Puts all 19 fields under their column keys, one for each column of CREATE_TABLE, nulls
		 * included. A row written from a five-argument instance therefore gets NULL in ODOMETER,
		 * NOTES, RECSIG and the other unset text and blob columns, and 0 in DAMAGE.
		 */
		public ContentValues getValues(){
			ContentValues values = new ContentValues();
			values.put(KEY_WALKID, getWalkid());
			values.put(KEY_VEHICLE_NO, getVehicle_no());
			values.put(KEY_DRIVER_NAME, getDriver_name());
			values.put(KEY_ODOMETER, getOdometer());
			values.put(KEY_TRAILER_NO, getTrailer_no());
			values.put(KEY_NOTES, getNotes());
			values.put(KEY_DEFECTS, getDefects());
			values.put(KEY_WALKDATE, getWalkdate());
			values.put(KEY_COMPLETEDATE, getCompleteDate());
			values.put(KEY_RECTIFIED, getRectified());
			values.put(KEY_PDA_IMEI, getPda_imei());
            values.put(KEY_RECSIG, getRecsig());
            values.put(KEY_DSIG, getDsig());
			values.put(KEY_DAMAGE, getDamage());
			values.put(KEY_LOCATION, getLocation());
			values.put(KEY_LONGITUDE, getLongitude());
			values.put(KEY_LATITUDE, getLatitude());
			values.put(KEY_ASSETNO, getAssetno());
			values.put(KEY_ADDRESS, getAddress());
			
			return values;
		}
}
