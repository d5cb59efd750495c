/*
 * Runs on its own thread to turn a serial into connection settings. run asks the registration
 * server for the serial's PDAURL, then parses each returned value into the config loaded at
 * construction, saves it and sends one message back. A value starting with IP is read as
 * comma-separated KEY=VALUE pairs for a direct database link; any other value is read as a URL
 * giving server, port and engine.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.configuration.Parameters;
import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.handlers.UIHandler;
import com.jaltavo.walkaround.table.ParamsTable;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Looks up the serial on the registration server and stores the returned connection details in the
 * config. It always posts what=1 to handler when done, with a failure's message in obj, which
 * Options hands to uiHandler as what=0.
 */
public class BtnFindSerial extends Thread{
	
	private Handler handler;
	private UIHandler uiHandler;
	private Context context;
	private String serial;
	private ParamsTable config;
	private DBManager db; 
	private ConfigDBHandler configDB;
	
	public BtnFindSerial(Context context, Handler handler, UIHandler uiHandler, String serial){
		
		this.handler = handler;
		this.uiHandler = uiHandler;
		// Uppercased once here, so the query and the stored serial use the same form; a null
		// serial throws before the thread starts.
		this.serial = serial.toUpperCase();
		this.context = context;
		this.db = new DBManager(context);
		this.configDB = new ConfigDBHandler(context);
		// The config is read when the thread is built, so run edits and saves that snapshot.
		this.config = this.configDB.getConfig();
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(1);
		
		// The serial is escaped so that it stays one SQL string literal, e.g. O'B becomes O''B.
		Document doc = db.getSerialNo("SELECT PDAURL FROM SERIALNUM WHERE SERIALNUM = '"+DBManager.escape(serial)+"'", Parameters.getJaltavoRegistration());
		
		if(doc != null){
		
			ArrayList<HashMap<String, String>> queryList = db.getList(doc);
			if(queryList.size() > 0){
				
				// Each row is applied in turn, so a later row overwrites settings from an earlier
				// one, and a later success doesn't clear an earlier failure message.
				for(HashMap<String, String> map : queryList){
					
					String path = map.get("PDAURL");
					
					if(path == null || path.equals("")){
						msg.obj = "Details not set please contact Northwind Systems to establish this.";
					}else{
						
						try {
							
							if(path.startsWith("IP")){
								
								// For example, IP=h,PORT=p,DBNAME=d sets three values and unknown
								// keys are skipped; a pair with no '=' throws on key_val[1], which
								// the catch below reports.
								String[] host_array = path.split(",");
								for(String parm : host_array){
									String[] key_val = parm.split("=");
									switch(key_val[0]){
										case "IP":
											config.setMysql_ip(key_val[1]);
											break;
										case "USERNAME":
											config.setMysql_username(key_val[1]);
											break;
										case "PASSWORD":
											config.setMysql_password(key_val[1]);
											break;
										case "PORT":
											config.setMysql_port(key_val[1]);
											break;
										case "DBNAME":
											config.setMysql_dbname(key_val[1]);
											break;
										default:
											break;
									}
									
									System.out.println(key_val[0]);
									// The password value is masked in the console output.
									System.out.println("PASSWORD".equals(key_val[0]) ? "****" : key_val[1]);
								}
								
								config.setMysql(true);
								config.setSerial(serial);
								
								Parameters.saveConfig(context, config);
								Parameters.loadConfig(context);
								
							}else{
								String[] host_array = path.split(":");
								String[] port_array = host_array[2].split("/", 2);
								// Without a '/' after the port, the engine becomes the empty
								// string.
								String[] engine_array = (port_array.length > 1 ? port_array[1] : "").split("\\?");
								
								config.setSerial(serial);
								config.setServer(host_array[0]+":"+host_array[1]);
								config.setPort(Integer.parseInt(port_array[0]));
								config.setEngine(engine_array[0]);
								config.setPath(path);
								
								System.out.println(host_array[0]+" - "+host_array[1]+" - "+port_array[0]+" - "+engine_array[0]);
								
								Parameters.saveConfig(context, config);
								Parameters.loadConfig(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = "Server details not valid.";
						}
					}
				}	
				
			}else{
				msg.obj = "Serial Not found.";
			}
		}else{
			msg.obj = "Error connecting to registration server.";
		}
		handler.sendMessage(msg);
	}
	
	
}
