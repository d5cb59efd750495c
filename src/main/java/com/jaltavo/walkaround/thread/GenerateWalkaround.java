/*
 * Finds or creates the current walkaround on a worker thread and posts it to the handler. If local
 * SQLite already holds a walkaround, the first one is reused. Otherwise a new one is built from an
 * id, the configured vehicle and driver, the current time and the given device id. Its asset
 * number is looked up in the VEHICLE table, and the new walkaround is saved locally. The caller
 * picks the message code, and obj carries the walkaround.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.handlers.MysqlManager;
import com.jaltavo.walkaround.table.ParamsTable;
import com.jaltavo.walkaround.table.WalkaroundTable;

import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.w3c.dom.Document;

public class GenerateWalkaround extends Thread{
	private Context context;
	private Handler handler;
	private String imei;
	private ParamsTable config;
	private DBManager db;
	/**
	 * The what code posted with the result, chosen by the caller.
	 */
	private int message;
	public GenerateWalkaround(Context context, Handler handler, ParamsTable config, String imei, int message){
		this.context = context;
		this.handler = handler;
		this.config = config;
		this.message = message;
		this.imei = imei;
		db = new DBManager(context);
	}

	@Override
	public void run() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		WalkaroundTable walkaround;
		List<WalkaroundTable> walkaroundList = db.sqlite().getAllWalkaround();
		System.out.println("Size of table - " + walkaroundList.size());
		// Reusing the stored row means an unfinished walkaround survives restarts instead of a new
		// one being made.
		if (walkaroundList.size() > 0) {
			walkaround = walkaroundList.get(0);
		} else {
			// On the MySQL path the id is a random int, which may be negative. The DBManager path
			// asks for the next WALKID instead.
			int id = new Random().nextInt();
			if (!config.isMysql()) {
				id = db.getNextID("WALKID");
			}
			walkaround = new WalkaroundTable(id, config.getVehicle(), config.getDriver(), dateFormat.format(new Date()), imei);

			if (config.isMysql()) {
				// This local shadows the DBManager field for the MySQL lookup, and the finally
				// block closes it.
				MysqlManager db = new MysqlManager(config);
				try {
					ResultSet rs = db.query("SELECT ASSETNO FROM VEHICLE WHERE RESOURCENAME = ?", config.getVehicle());
					// If several vehicles match, the last ASSETNO wins; none leaves the asset
					// number unset.
					while (rs.next()) {
						walkaround.setAssetno(rs.getString("ASSETNO"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			} else {

				// This path matches on VEHICLEREG, while the MySQL path matches on RESOURCENAME.
				String sql = "SELECT ASSETNO FROM VEHICLE WHERE VEHICLEREG = '" + DBManager.escape(config.getVehicle()) + "'";
				Document result = db.query(sql);
				if (result != null) {
					ArrayList<HashMap<String, String>> val = db.getList(result);
					if (val.size() > 0) {
						for (HashMap<String, String> o : val) {
							walkaround.setAssetno(o.get("ASSETNO"));
						}
					}
				}
			}


			System.out.println(walkaround.getValues());
			// Saving here makes the next run reuse this walkaround through the branch above.
			db.sqlite().addWalkaround(walkaround);
		}
		Message msg = handler.obtainMessage(message);
		msg.obj = walkaround;
		handler.sendMessage(msg);
	}



}
