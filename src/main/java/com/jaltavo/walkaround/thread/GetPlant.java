/*
 * Loads plant items from local SQLite and posts them to the handler as a list of maps keyed
 * "NAME". A blank entry is put first.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.table.PlantTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetPlant extends Thread {

	DBManager db;
	Context context;
	Handler handler;
	/**
	 * The what code for the posted message, chosen by the caller.
	 */
	int message;

	public GetPlant(Context context, Handler handler, int message) {
		this.context = context;
		this.handler = handler;
		this.message = message;
		this.db = new DBManager(context);
	}

	public void run() {

		ArrayList<HashMap<String, String>> val = new ArrayList<HashMap<String, String>>();
		List<PlantTable> plants = db.sqlite().getAllPlants();
		for (PlantTable plant : plants) {


			HashMap<String, String> map = new HashMap<String, String>();
			map.put("NAME", plant.getResourcename());
			val.add(map);
		}
		// The blank entry goes in at index 0, so the list is never empty. Plants P1 and P2 give
		// "", "P1", "P2".
		HashMap<String, String> n = new HashMap<String, String>();
		n.put("NAME", "");
		val.add(0, n);
		Message msg = handler.obtainMessage(message);
		msg.obj = val;
		handler.sendMessage(msg);

	}
}
