/*
 * Loads vehicles from local SQLite and posts them to the handler as a list of maps keyed "NAME". A
 * blank entry is put first.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.table.VehicleTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetVehicles extends Thread {

	DBManager db;
	Context context;
	Handler handler;
	/**
	 * The what code for the posted message, chosen by the caller.
	 */
	int message;

	public GetVehicles(Context context, Handler handler, int message) {
		this.context = context;
		this.handler = handler;
		this.message = message;
		this.db = new DBManager(context);
	}

	public void run() {
		ArrayList<HashMap<String, String>> val = new ArrayList<HashMap<String, String>>();
		List<VehicleTable> vehicles = db.sqlite().getAllVehicles();
		for (VehicleTable vehicle : vehicles) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("NAME", vehicle.getResourcename());
			val.add(map);
		}
		// The blank entry goes in at index 0, so the list is never empty. Vehicles V1 and V2 give
		// "", "V1", "V2".
		HashMap<String, String> n = new HashMap<String, String>();
		n.put("NAME", "");
		val.add(0, n);
		Message msg = handler.obtainMessage(message);
		msg.obj = val;
		handler.sendMessage(msg);
	}
}
