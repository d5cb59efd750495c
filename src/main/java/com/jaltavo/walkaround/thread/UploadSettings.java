/*
 * Writes the config values to a text file named after the device's Settings.Secure.ANDROID_ID, in
 * a SkipTrakMobile folder under the app's external files directory. It then uploads the given path
 * and that file through DBManager.uploadSettings. Message code 4 carries a Boolean outcome as obj.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.table.ParamsTable;

import java.io.File;
import java.io.FileWriter;

public class UploadSettings extends Thread {

	private String path;
	private String company;
	private Context context;
	private ParamsTable config;
	private DBManager db;
	/**
	 * Holds the Settings.Secure.ANDROID_ID value read in the constructor; it names the settings
	 * file.
	 */
	private String IMEI;
	private Handler handler;
	public UploadSettings(String path, String company, Context context, ParamsTable config, Handler handler) {
		this.path = path;
		this.company = company;
		this.config = config;
		this.db = new DBManager(context);
		this.handler = handler;
		this.context = context;
		this.IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void run() {
		boolean uploaded = false;
		try {
			//Create folder and settings text file
			File file = new File(context.getExternalFilesDir(null).getAbsolutePath()  + "/SkipTrakMobile/");
			// mkdirs also creates any missing parent folders.
			if(!file.exists()){
				file.mkdirs();
			}
			file = new File(file, IMEI + ".txt");

			// FileWriter without append truncates, so each run replaces the file, and
			// try-with-resources closes it.
			try (FileWriter fw = new FileWriter(file)) {
				fw.append(config.getValues().toString());
				fw.flush();
			}

			uploaded = db.uploadSettings(path,company);
			// The &= does not short-circuit, so the second upload runs even if the first failed.
			// uploaded ends true only if both calls return true.
			uploaded &= db.uploadSettings(file.toString(), company);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// obj tells whether both files reached the server.
		Message message = handler.obtainMessage(4, uploaded);
		handler.sendMessage(message);
	}

}
