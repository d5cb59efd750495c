/*
 * Holds the configuration values in static fields and builds the query URL from them. loadConfig
 * fills the fields from the stored row, and saveConfig writes a row back through ConfigDBHandler.
 */
package com.jaltavo.walkaround.configuration;

import android.content.Context;

import com.jaltavo.walkaround.table.ParamsTable;

public class Parameters {

	/**
	 * There are two SQLite files: this name and version belong to ConfigDBHandler, and
	 * DATABASE_NAME and DATABASE_VERSION belong to SQLiteHandler. Raising either version drops and
	 * recreates that file's tables.
	 */
	public static final String PARAMS_DATABASE = "parameters";
	public static final int PARAMS_VERSION = 6;
	public static final String DATABASE_NAME = "localhost";
	public static final int DATABASE_VERSION = 7;

	/**
	 * These stay empty (KEY_MYSQL stays false) until loadConfig succeeds.
	 */
	private static String QUERY_PATH = "";
	private static String QUERY_SERIAL = "";
	private static String QUERY_SERVER = "";
	private static String QUERY_PORT = "";
	private static String QUERY_ENGINE = "";
	private static String QUERY_PARAM = "";
	private static String KEY_DRIVER = "";
	private static String KEY_VEHICLE = "";
	private static boolean KEY_MYSQL = false;
	private static String KEY_MYSQL_IP = "";
	private static String KEY_MYSQL_PORT = "";
	private static String KEY_MYSQL_USERNAME = "";
	private static String KEY_MYSQL_PASSWORD = "";
	private static String KEY_MYSQL_DBNAME = "";

	/**
	 * 
	 * @return URL and port to be used for query.
	 */
	public static String getQueryEngine() {
		// Joins server, port, engine and param; with the seeded row the port gives ':88/',
		// followed by the engine path and '?query='.
		return QUERY_SERVER + ":" + QUERY_PORT + "/" + QUERY_ENGINE
				+ QUERY_PARAM;
	}

	public static String getJaltavoEngine() {
		return "http://reg.server.example:88/wwwroot/android/pda/query.php";
	}

	public static String getJaltavoRegistration() {
		return "http://reg.server.example:88/wwwroot/android/pda/querySerial.php?query=";
	}

	public static boolean loadConfig(Context con) {
		ParamsTable params;
		try {
			ConfigDBHandler configDB = new ConfigDBHandler(con);
			// A null row or any exception returns false and leaves the previous values in place.
			if ((params = configDB.getConfig()) != null) {
				QUERY_PATH = params.getPath();
				QUERY_SERIAL = params.getSerial();
				QUERY_SERVER = params.getServer();
				QUERY_PORT = String.valueOf(params.getPort());
				QUERY_ENGINE = params.getEngine();
				QUERY_PARAM = params.getParam();
				KEY_DRIVER = params.getDriver();
				KEY_VEHICLE = params.getVehicle();
				KEY_MYSQL = params.isMysql();
				KEY_MYSQL_IP = params.getMysql_ip();
				KEY_MYSQL_PORT = params.getMysql_port();
				KEY_MYSQL_USERNAME = params.getMysql_username();
				KEY_MYSQL_DBNAME = params.getMysql_dbname();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Saves ParamTable to local Database.
	 */
	public static void saveConfig(Context con, ParamsTable param) {
		ConfigDBHandler configDB = new ConfigDBHandler(con);
		// The static fields are not refreshed here, so loadConfig must run again before
		// getQueryEngine reflects saved changes.
		configDB.updateConfig(param);
	}
}
