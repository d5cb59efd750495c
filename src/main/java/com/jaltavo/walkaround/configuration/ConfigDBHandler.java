/*
 * Keeps the app's single configuration row in its own SQLite database and reports the device's
 * network type. getConfig reads that row; when the table is empty it seeds a default row and sets
 * the static freshInstall flag. updateConfig writes changes back over every row.
 * Parameters.loadConfig and saveConfig call these two methods.
 */
package com.jaltavo.walkaround.configuration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltavo.walkaround.table.ParamsTable;

public class ConfigDBHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising Parameters.PARAMS_VERSION runs onUpgrade, which drops the table, so the next
	 * getConfig seeds defaults again and flags a fresh install.
	 */
	public ConfigDBHandler(Context context) {
		super(context, Parameters.PARAMS_DATABASE, null, Parameters.PARAMS_VERSION);
	}
	
	/**
	 * getConfig sets this to true when it seeds defaults and never sets it back to false.
	 */
	public static boolean freshInstall = false;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ParamsTable.CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(ParamsTable.DROP_TABLE);
		onCreate(db);
	}
	
	public ParamsTable getConfig(){
		ParamsTable param;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(ParamsTable.TABLE_NAME, paramTable(), null, null, null, null, null);
		
		/* if no config found populate table with default values */
		if(!cursor.moveToFirst()){
			cursor.close();
			freshInstall = true;
			// Clearing first leaves exactly one seeded row; its port is the text '88', which
			// getInt(3) reads back as 88.
			db.execSQL(ParamsTable.EMPTY_TABLE);
			db.execSQL("INSERT INTO PARAMS(QUERYSERIAL, QUERYPATH, QUERYSERVER, QUERYPORT, QUERYENGINE, QUERYPARAM, DRIVER, VEHICLE, MYSQL, MYSQL_IP, MYSQL_PORT, MYSQL_USERNAME, MYSQL_PASSWORD, MYSQL_DBNAME, PREVENTDRIVEMSG) VALUES ('', '', 'http://dev.server.example', '88', 'wwwroot/android/fleetserve/query.php', '?query=', '', '', 0, '', '', '', '', '', 'Do not drive vehicle. Return to base.')");
			cursor = db.query(ParamsTable.TABLE_NAME, paramTable(), null, null, null, null, null);
			// If even the seeded table gives no row, null is returned, which loadConfig treats as
			// failure.
			if(!cursor.moveToFirst())
				return null;
		}
		// Indexes follow the column order of paramTable(); column 8 holds an integer that becomes
		// a boolean.
		param = new ParamsTable(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getInt(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7), intToBool(cursor.getInt(8)),cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getString(12),cursor.getString(13),cursor.getString(14));
		cursor.close();
		db.close();
		return param;
	}
	
	private String[] paramTable(){
		return new String[]{"QUERYSERIAL","QUERYPATH","QUERYSERVER","QUERYPORT","QUERYENGINE","QUERYPARAM","DRIVER","VEHICLE","MYSQL","MYSQL_IP","MYSQL_PORT","MYSQL_USERNAME","MYSQL_PASSWORD","MYSQL_DBNAME","PREVENTDRIVEMSG"};
	}
	
	public int updateConfig(ParamsTable param){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = param.getValues();
		// A null where clause updates every row, which relies on the table holding one row; the
		// result is 0 when getConfig has not yet seeded it.
		int rows = db.update(ParamsTable.TABLE_NAME, values, null, null);
		db.close();
		return rows;
	}
	
	private boolean intToBool(int i){
		return i!=0;
	}
	
	public int haveNetworkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
		// The first connected network in the array decides the result, so with Wi-Fi and mobile
		// both up the answer depends on array order.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					return 1;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					return 2;
		}
		return 0;
	}
	
}
