/*
 * Holds the schema, the starting values and one in-memory row of the PARAMS settings table.
 * CREATE_TABLE, DROP_TABLE, EMPTY_TABLE and INSERT_DEFAULTS are SQL strings built from the same
 * KEY_ constants, so renaming a key changes every statement at once. An instance is filled through
 * the long constructor or the setters, and getValues maps each field back onto its column. The
 * table declares no key, so nothing in the schema limits it to a single row.
 */
package com.jaltavo.walkaround.table;

import android.content.ContentValues;

public class ParamsTable {
	
	public static final String TABLE_NAME = "PARAMS";
	public static final String KEY_QUERYSERIAL = "QUERYSERIAL";
	public static final String KEY_QUERYPATH = "QUERYPATH";
	public static final String KEY_QUERYSERVER = "QUERYSERVER";
	public static final String KEY_QUERYPORT = "QUERYPORT";
	public static final String KEY_QUERYENGINE = "QUERYENGINE";
	public static final String KEY_QUERYPARAM = "QUERYPARAM";
	public static final String KEY_DRIVER = "DRIVER";
	public static final String KEY_VEHICLE = "VEHICLE";
	public static final String KEY_MYSQL = "MYSQL";
	public static final String KEY_MYSQL_IP = "MYSQL_IP";
	public static final String KEY_MYSQL_PORT = "MYSQL_PORT";
	public static final String KEY_MYSQL_USERNAME = "MYSQL_USERNAME";
	public static final String KEY_MYSQL_PASSWORD = "MYSQL_PASSWORD";
	public static final String KEY_MYSQL_DBNAME = "MYSQL_DBNAME";
	public static final String KEY_PREVENTDRIVEMSG = "PREVENTDRIVEMSG";
	/**
	 * The declared types set SQLite column affinities: QUERYPORT is INTEGER while MYSQL_PORT is
	 * TEXT, and BOOLEAN gets NUMERIC affinity, so MYSQL holds 0 or 1.
	 */
	public static final String CREATE_TABLE  = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_QUERYSERIAL + " TEXT," +
			KEY_QUERYPATH + " TEXT," +
			KEY_QUERYSERVER + " TEXT," +
			KEY_QUERYPORT + " INTEGER," +
			KEY_QUERYENGINE + " TEXT," +
			KEY_QUERYPARAM + " TEXT," + 
			KEY_DRIVER + " TEXT," +
			KEY_VEHICLE + " TEXT," +
			KEY_MYSQL + " BOOLEAN," +
			KEY_MYSQL_IP + " TEXT," +
			KEY_MYSQL_PORT + " TEXT," +
			KEY_MYSQL_USERNAME + " TEXT," +
			KEY_MYSQL_PASSWORD + " TEXT," +
			KEY_MYSQL_DBNAME + " TEXT," +
			KEY_PREVENTDRIVEMSG + " TEXT" +
			")";
	/**
	 * IF EXISTS lets this run without error even when the table was never created.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	/**
	 * Removes every row but keeps the table and its columns, unlike DROP_TABLE.
	 */
	public static final String EMPTY_TABLE = "DELETE FROM " + TABLE_NAME;
	
	private String serial;

	private String path;

	private String server;

	private String engine;

	private String param;

	/**
	 * Only the query port is an int; the MYSQL port is kept as a String, matching the types of
	 * their columns.
	 */
	private int port;
	
	private String driver;
	
	private String vehicle;
	
	private String mysql_ip;
	private String mysql_port;
	private String mysql_username;
	private String mysql_password;
	private String mysql_dbname;
	/**
	 * A default-constructed instance has false here and null in every String field, and getValues
	 * writes those values as they are.
	 */
	private boolean mysql;
	
	private String preventdrivemsg;
	
	public ParamsTable() {
		
	}
	
	/**
	 * Names every column, so it does not depend on the column order in CREATE_TABLE, and values
	 * pair up by position. The third value goes to QUERYSERVER, the quoted '88' goes to QUERYPORT
	 * and INTEGER affinity stores it as the integer 88, MYSQL gets 0, and the last string fills
	 * PREVENTDRIVEMSG. Running it again adds a second row, because no column is unique.
	 */
	public static final String INSERT_DEFAULTS = "INSERT INTO " + TABLE_NAME + "(" + KEY_QUERYSERIAL + ", "
			+ KEY_QUERYPATH + ", " + KEY_QUERYSERVER + ", " + KEY_QUERYPORT + ", " + KEY_QUERYENGINE + ", "
			+ KEY_QUERYPARAM + ", " + KEY_DRIVER + ", " + KEY_VEHICLE + ", " + KEY_MYSQL + ", " + KEY_MYSQL_IP
			+ ", " + KEY_MYSQL_PORT + ", " + KEY_MYSQL_USERNAME + ", " + KEY_MYSQL_PASSWORD + ", "
			+ KEY_MYSQL_DBNAME + ", " + KEY_PREVENTDRIVEMSG
			+ ") VALUES ('', '', 'http://server.example', '88', 'wwwroot/android/fleetserve/query.php', '?query=', '', '', 0, '', '', '', '', '', 'Do not drive vehicle. Return to base.')";
	
	
	/**
	 * The arguments come in a different order from the fields and from CREATE_TABLE (port is
	 * fourth, mysql is ninth), so callers must follow this parameter list.
	 */
	public ParamsTable(String serial, String path, String server, int port, String engine, String param, String driver, String vehicle,
			boolean mysql, String mysql_ip, String mysql_port, String mysql_username, String mysql_password, String mysql_dbname, String preventdrivemsg) {
		this.serial = serial;
		this.path = path;
		this.server = server;
		this.engine = engine;
		this.param = param;
		this.port = port;
		this.driver = driver;
		this.vehicle = vehicle;
		this.mysql = mysql;
		this.mysql_ip = mysql_ip;
		this.mysql_port = mysql_port;
		this.mysql_username = mysql_username;
		this.mysql_password = mysql_password;
		this.mysql_dbname = mysql_dbname;
		this.preventdrivemsg = preventdrivemsg;
	}
	
	
	
	public String getSerial() {
		return serial;
	}


	public void setSerial(String serial) {
		this.serial = serial;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public String getServer() {
		return server;
	}


	public void setServer(String server) {
		this.server = server;
	}


	public String getEngine() {
		return engine;
	}


	public void setEngine(String engine) {
		this.engine = engine;
	}


	public String getParam() {
		return param;
	}


	public void setParam(String param) {
		this.param = param;
	}


	public int getPort() {
		return port;
	}


	public void setPort(int port) {
		this.port = port;
	}
	
	public String getDriver() {
		return driver;
	}
	
	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public String getMysql_ip() {
		return mysql_ip;
	}

	public void setMysql_ip(String mysql_ip) {
		this.mysql_ip = mysql_ip;
	}

	public String getMysql_port() {
		return mysql_port;
	}

	public void setMysql_port(String mysql_port) {
		this.mysql_port = mysql_port;
	}

	public String getMysql_username() {
		return mysql_username;
	}

	public void setMysql_username(String mysql_username) {
		this.mysql_username = mysql_username;
	}

	public String getMysql_password() {
		return mysql_password;
	}

	public void setMysql_password(String mysql_password) {
		this.mysql_password = mysql_password;
	}

	public String getMysql_dbname() {
		return mysql_dbname;
	}

	public void setMysql_dbname(String mysql_dbname) {
		this.mysql_dbname = mysql_dbname;
	}

	public boolean isMysql() {
		return mysql;
	}

	public void setMysql(boolean mysql) {
		this.mysql = mysql;
	}

	public String getPreventdrivemsg() {
		return preventdrivemsg;
	}

	public void setPreventdrivemsg(String preventdrivemsg) {
		this.preventdrivemsg = preventdrivemsg;
	}



	/**
	 * Builds one row keyed by the column constants. Port goes in as an Integer and the mysql flag
	 * as a Boolean, which SQLite stores as 1 or 0, and any null String field becomes SQL NULL.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		
		values.put(KEY_QUERYSERIAL, getSerial());
		values.put(KEY_QUERYPATH, getPath());
		values.put(KEY_QUERYSERVER, getServer());
		values.put(KEY_QUERYPORT, getPort());
		values.put(KEY_QUERYENGINE, getEngine());
		values.put(KEY_QUERYPARAM, getParam());
		values.put(KEY_DRIVER, getDriver());
		values.put(KEY_VEHICLE, getVehicle());
		values.put(KEY_MYSQL, isMysql());
		values.put(KEY_MYSQL_IP, getMysql_ip());
		values.put(KEY_MYSQL_PORT, getMysql_port());
		values.put(KEY_MYSQL_USERNAME, getMysql_username());
		values.put(KEY_MYSQL_PASSWORD, getMysql_password());
		values.put(KEY_MYSQL_DBNAME, getMysql_dbname());
		values.put(KEY_PREVENTDRIVEMSG, getPreventdrivemsg());
		
		return values;
	}
	
	

}
