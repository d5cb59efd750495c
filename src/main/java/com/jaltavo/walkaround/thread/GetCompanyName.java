/*
 * Reads the company name from the SETUP table, either through MysqlManager or through DBManager as
 * config.isMysql() picks. It posts message code 3 with the name as obj.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.handlers.MysqlManager;
import com.jaltavo.walkaround.table.ParamsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class GetCompanyName extends Thread {

	private Handler handler;
	private ParamsTable config;
	private DBManager db;

	public GetCompanyName(Context context, Handler handler, ParamsTable config) {
		this.handler = handler;
		this.config = config;
		this.db = new DBManager(context);
	}

	public void run() {
		// Sent whether or not the name could be read: obj stays null then.
		Message message = handler.obtainMessage(3);
		// Declared outside the try so the finally block can close a connection that was opened
		// before a failure.
		MysqlManager manager = null;
		try {

			if (config.isMysql()){
				manager = new MysqlManager(config);
				ResultSet rs = manager.query("SELECT COMPANY FROM SETUP");
				// With several SETUP rows, the last COMPANY read is the one sent.
				while (rs.next()) {
					message.obj = rs.getString("COMPANY");
				}
				System.out.println(message.obj);
			} else{

				String sql = "SELECT COMPANY FROM SETUP";

				Document result = db.query(sql);
				// A null Document or an empty list leaves obj unset.
				if (result != null) {
					ArrayList<HashMap<String, String>> val = db.getList(result);
					if (val.size() > 0) {
						for (HashMap<String, String> o : val) {
							message.obj = o.get("COMPANY");
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (manager != null) {
				manager.close();
			}
		}
		handler.sendMessage(message);
	}
}
