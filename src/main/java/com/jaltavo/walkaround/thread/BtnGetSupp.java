/*
 * Refreshes the device's local lists from the server on a worker thread and reports the result as
 * a Boolean in msg.obj. With a direct database link (config.isMysql), it reloads both checklists,
 * then drivers, vehicles and plants, then the stored prevent-drive message, reading each list
 * through read so that a failed query keeps the old rows. Otherwise it uses DBManager's document
 * queries: it fetches the checklist only when none is stored, and it refreshes drivers, vehicles
 * and the message but no plants. The work is split across try blocks, so a failure in one block
 * doesn't stop the next.
 */
package com.jaltavo.walkaround.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.walkaround.configuration.ConfigDBHandler;
import com.jaltavo.walkaround.handlers.DBManager;
import com.jaltavo.walkaround.handlers.MysqlManager;
import com.jaltavo.walkaround.table.DriverTable;
import com.jaltavo.walkaround.table.ParamsTable;
import com.jaltavo.walkaround.table.PlantTable;
import com.jaltavo.walkaround.table.VehicleTable;
import com.jaltavo.walkaround.table.WalkaroundChecklistItems;
import com.jaltavo.walkaround.table.WalkaroundPlantChecklistItems;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class BtnGetSupp extends Thread  {
	
	private Context context;
	private Handler handler;
	private ParamsTable config;
	private ConfigDBHandler configDB;
	private DBManager db; 
	/**
	 * Used as the reply's what when it isn't 0.
	 */
	private int message = 0;
	/**
	 * Set only by the message constructor.
	 */
	private boolean checkexists = false;
	private boolean updateDrivers = false;
	private boolean updateVehicles = false;
	private boolean updateDriverMessage = false;
	private boolean updatePlants = false;
	
	/**
	 * Every update flag starts true, so by default all lists and the message are refreshed.
	 */
	public BtnGetSupp(Context context, Handler mainHandler, ParamsTable config){
		this.context = context;
		this.handler = mainHandler;
		this.config = config;
		this.configDB = new ConfigDBHandler(context);
		this.db = new DBManager(context);
		this.updateDrivers = true;
		this.updateVehicles = true;
		this.updateDriverMessage = true;
		this.updatePlants = true;
		
	}
	
	/**
	 * Runs the three-argument constructor first, so the update flags are already true here.
	 */
	public BtnGetSupp(Context context, Handler mainHandler, ParamsTable config, int message){
		
		this(context, mainHandler, config);
		this.message = message;
		this.checkexists = true;
		
	}
	
	/**
	 * The rows of the query. It throws when the server can't be read, before the caller deletes
	 * the stored rows, so they are kept.
	 */
	private ResultSet read(MysqlManager mysqlManager, String sql) throws SQLException {
		ResultSet rs = mysqlManager.query(sql);
		if (rs == null) {
			throw new SQLException("Unable to read: " + sql);
		}
		return rs;
	}

	@Override
	public void run() {
		
		Message msg;
		boolean success = true;

		if(config.isMysql()){
			MysqlManager mysqlManager = new MysqlManager(config);
			try{
				//Get Checklist records.
				String sql = "SELECT * FROM CHECKLIST";
				ResultSet rs = read(mysqlManager, sql);
				// An empty result still leaves the stored checklist empty, because the delete runs
				// once read returns.
				db.sqlite().deleteAllChecklistItems();
	
				while(rs.next()){

					String value = rs.getString("DEFAULTVALUE");
					
					// Maps the text defaults to codes, ignoring case: BLANK -1, FAIL 0, ADVISORY
					// 1, PASS 2. Any other text is stored unchanged. A null DEFAULTVALUE throws,
					// ending this list with the rows added so far and clearing success.
					if(value.equalsIgnoreCase("BLANK")){
						value = "-1";
					}else if(value.equalsIgnoreCase("FAIL")){
						value = "0";
					}else if(value.equalsIgnoreCase("PASS")){
						value = "2";
					}else if(value.equalsIgnoreCase("ADVISORY")){
						value = "1";
					}
					
					// Only the item id, name, mapped default and PREVENTDRIVE come from the row;
					// 0, the empty string, null and false fill the other arguments.
					WalkaroundChecklistItems item = new WalkaroundChecklistItems(
							0,
							rs.getInt("ITEMID"),
							rs.getString("ITEMNAME"),
							value,
	                        "",
	                        null,
	                        false,
							rs.getString("PREVENTDRIVE"));
					
					db.sqlite().addChecklistItem(item);
				}
			}catch(Exception e){
				e.printStackTrace();
				success = false;
			}
			
			// Runs in its own try, so a failed checklist load doesn't stop the plant checklist.
			// Defaults are mapped exactly as above.
			try{
				//Get Plant Checklist records.
				String sql = "SELECT * FROM PLANTCHECK";
				ResultSet rs = read(mysqlManager, sql);
				db.sqlite().deleteAllPlantChecklistItems();

				while(rs.next()){

					String value = rs.getString("DEFAULTVALUE");
					
					if(value.equalsIgnoreCase("BLANK")){
						value = "-1";
					}else if(value.equalsIgnoreCase("FAIL")){
						value = "0";
					}else if(value.equalsIgnoreCase("PASS")){
						value = "2";
					}else if(value.equalsIgnoreCase("ADVISORY")){
						value = "1";
					}
					
					WalkaroundPlantChecklistItems item = new WalkaroundPlantChecklistItems(
							0,
							rs.getInt("ITEMID"),
							rs.getString("ITEMNAME"),
							value,
	                        "",
	                        null,
	                        false,
							rs.getString("PREVENTDRIVE"));
					
					db.sqlite().addPlantChecklistItem(item);
				}
			}catch(Exception e){
				e.printStackTrace();
				success = false;
			}
			
			try {
				
				if(checkexists){
					if (db.sqlite().getAllDrivers().size() == 0) updateDrivers = true;
					if (db.sqlite().getAllVehicles().size() == 0) updateVehicles = true;
					if (db.sqlite().getAllPlants().size() == 0) updatePlants = true;
				}
				
				// Drivers, vehicles, plants and the message share one try, so a failure in an
				// earlier list skips every later one.
				if(updateDrivers){
					ResultSet rs = read(mysqlManager, "SELECT * FROM DRIVERS");
					db.sqlite().deleteAllDrivers();
					while(rs.next()){
						// Driver ids are read as ints, while vehicle and plant ids below are kept
						// as strings.
						DriverTable dri = new DriverTable(rs.getInt("RESOURCEID"),rs.getString("DRIVERNAME"));
						db.sqlite().addDriver(dri);
					}
				}
				
				if(updateVehicles){
					ResultSet rs = read(mysqlManager, "SELECT * FROM VEHICLE");
					db.sqlite().deleteAllVehicles();
					
					while(rs.next()){
						VehicleTable veh = new VehicleTable(rs.getString("RESOURCEID"),rs.getString("RESOURCENAME"));
						db.sqlite().addVehicle(veh);
					}
				}
				
				if(updatePlants){
					ResultSet rs = read(mysqlManager, "SELECT * FROM PLANT");
					db.sqlite().deleteAllPlants();
					
					while(rs.next()){
						PlantTable plant = new PlantTable(rs.getString("RESOURCEID"),rs.getString("RESOURCENAME"));
                        System.out.println(plant.getValues());
						db.sqlite().addPlant(plant);
					}
				}
				
				if(updateDriverMessage){
					// This query doesn't go through read, so a null result throws at rs.next(),
					// and the catch below turns that into success false.
					ResultSet rs = mysqlManager.query("SELECT PREVENTDRIVEMSG FROM SETUP");
					
					while(rs.next()){
						String driverMSG = rs.getString("PREVENTDRIVEMSG");
						
						// Each non-empty message is saved and the config reloaded, so with several
						// rows the last non-empty one is kept.
						if(driverMSG != null && !driverMSG.equalsIgnoreCase("")){
							config.setPreventdrivemsg(driverMSG);
							configDB.updateConfig(config);
							config = configDB.getConfig();
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			
			// Each block above catches its own exceptions, so the connection is closed even after
			// a failed step. A failed step clears success.
			mysqlManager.close();
		}else{
			
			try{
				// Fills the checklist only when none is stored, so this branch never replaces an
				// existing checklist.
				if(db.sqlite().getAllChecklistItems().size() == 0){
					Document doc = db.query("SELECT * FROM CHECKLIST");
					
					if(doc != null){
						ArrayList<HashMap<String, String>> queryList = db.getList(doc);
						if(queryList.size() > 0){
				
							for(HashMap<String, String> o : queryList){
								String value = o.get("DEFAULTVALUE");
								// Matching here is case-sensitive, unlike in the direct branch, so
								// "pass" is stored unchanged; a row without DEFAULTVALUE throws.
								if(value.equals("BLANK")){
									value = "-1";
								}else if(value.equals("FAIL")){
									value = "0";
								}else if(value.equals("PASS")){
									value = "2";
								}else if(value.equals("ADVISORY")){
									value = "1";
								}
								
								WalkaroundChecklistItems item = new WalkaroundChecklistItems(
										0,
										db.parseInt(o.get("ITEMID")),
										o.get("ITEMNAME"),
										value,
				                        "",
				                        null,
				                        false,
										o.get("PREVENTDRIVE"));
								
								db.sqlite().addChecklistItem(item);
							}
						}
					}else{
						success = false;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				if(checkexists){
				
					if (db.sqlite().getAllDrivers().size() == 0) updateDrivers = true;
					if (db.sqlite().getAllVehicles().size() == 0) updateVehicles = true;
				}
				
				if(updateDrivers){
					Document doc = db.query("SELECT * FROM DRIVERS");
					
					// The stored drivers are kept when the server can't be read.
					if(doc != null){
						db.sqlite().deleteAllDrivers();
						ArrayList<HashMap<String, String>> queryList = db.getList(doc);
						// An empty result still clears the stored drivers, since the delete comes
						// first.
						if(queryList.size() > 0){
	
							for(HashMap<String, String> o : queryList){
								DriverTable dri = new DriverTable(db.parseInt(o.get("RESOURCEID")),o.get("DRIVERNAME"));
						
								db.sqlite().addDriver(dri);
							}
						}
					}else{
						success = false;
					}
				}
				
				if(updateVehicles){
					Document doc = db.query("SELECT * FROM VEHICLE");
					
					if(doc != null){
						db.sqlite().deleteAllVehicles();
						ArrayList<HashMap<String, String>> queryList = db.getList(doc);
						if(queryList.size() > 0){
							
							for(HashMap<String, String> o : queryList){
								// Here the vehicle name comes from VEHICLEREG, whereas the direct
								// branch reads RESOURCENAME.
								VehicleTable veh = new VehicleTable(o.get("RESOURCEID"),o.get("VEHICLEREG"));
								
								db.sqlite().addVehicle(veh);
							}
						}
					}else{
						success = false;
					}
				}
				
				if(updateDriverMessage){
					Document doc = db.query("SELECT PREVENTDRIVEMSG FROM SETUP");
					
					if(doc != null){
						ArrayList<HashMap<String, String>> queryList = db.getList(doc);
						if(queryList.size() > 0){
	
							for(HashMap<String, String> map : queryList){
								
								String driverMSG = map.get("PREVENTDRIVEMSG");
								
								// A row with no PREVENTDRIVEMSG throws here, which ends the block
								// and clears success.
								if(!driverMSG.equalsIgnoreCase("")){
									config.setPreventdrivemsg(driverMSG);
									configDB.updateConfig(config);
									config = configDB.getConfig();
								}
							}
						}
					}else{
						success = false;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Errors in the checklist block above do not clear success; a checklist that can't
				// be read does.
				success = false;
			}

		}
		
		// handler.obtainMessage() also has what 0, so in both cases the reply's what equals
		// message.
		if(message != 0){
			System.out.println("handler message set to " + message); 
			msg = handler.obtainMessage(message);
		}else{
			msg = handler.obtainMessage();
		}
		//Send the result code back to the main executable.
		msg.obj = success;
		
		handler.sendMessage(msg);
	}
	
}
