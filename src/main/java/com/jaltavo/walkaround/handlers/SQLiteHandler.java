/*
 * Local SQLite store for drivers, vehicles, plant, walkaround records and the two checklist item
 * tables, all in the database named by Parameters.DATABASE_NAME. Each table has a getAll that
 * reads every row in key order into table objects, a deleteAll and an add. The walkaround and the
 * two checklist tables also have an update matched on the row's id. Replacing a table's contents
 * takes deleteAll followed by one add per row, because add only appends. No method closes the
 * database; SQLiteOpenHelper caches the handle and later calls reuse it.
 */
package com.jaltavo.walkaround.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltavo.walkaround.configuration.Parameters;
import com.jaltavo.walkaround.table.DriverTable;
import com.jaltavo.walkaround.table.PlantTable;
import com.jaltavo.walkaround.table.VehicleTable;
import com.jaltavo.walkaround.table.WalkaroundChecklistItems;
import com.jaltavo.walkaround.table.WalkaroundPlantChecklistItems;
import com.jaltavo.walkaround.table.WalkaroundTable;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHandler extends SQLiteOpenHelper {

	protected DBManager db;

	public SQLiteHandler(Context context) {
		super(context, Parameters.DATABASE_NAME, null, Parameters.DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, and creates all six tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		sqLiteDatabase.execSQL(DriverTable.CREATE_TABLE);
		sqLiteDatabase.execSQL(VehicleTable.CREATE_TABLE);
		sqLiteDatabase.execSQL(PlantTable.CREATE_TABLE);
		sqLiteDatabase.execSQL(WalkaroundTable.CREATE_TABLE);
		sqLiteDatabase.execSQL(WalkaroundChecklistItems.CREATE_TABLE);
		sqLiteDatabase.execSQL(WalkaroundPlantChecklistItems.CREATE_TABLE);
	}

	/**
	 * Drops all six tables and rebuilds them empty, so stored walkarounds and checklist answers
	 * are lost whenever the version is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

		sqLiteDatabase.execSQL(DriverTable.DROP_TABLE);
		sqLiteDatabase.execSQL(VehicleTable.DROP_TABLE);
		sqLiteDatabase.execSQL(PlantTable.DROP_TABLE);
		sqLiteDatabase.execSQL(WalkaroundTable.DROP_TABLE);
		sqLiteDatabase.execSQL(WalkaroundChecklistItems.DROP_TABLE);
		sqLiteDatabase.execSQL(WalkaroundPlantChecklistItems.DROP_TABLE);

		onCreate(sqLiteDatabase);
	}

	public List<WalkaroundTable> getAllWalkaround() {
		List<WalkaroundTable> walkaroundItems = new ArrayList<WalkaroundTable>();
		// SELECT * returns columns in the table's definition order, so the indexes below must
		// match WalkaroundTable.CREATE_TABLE; an empty table gives an empty list, not null.
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", WalkaroundTable.TABLE_NAME, WalkaroundTable.KEY_WALKID);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				// Columns 0, 6 and 13 are read as integers and 11 and 12 as blobs; all the rest
				// are read as strings.
				WalkaroundTable item = new WalkaroundTable(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7), cursor.getString(8),
						cursor.getString(9), cursor.getString(10), cursor.getBlob(11), cursor.getBlob(12), cursor.getInt(13),
						cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18));
				walkaroundItems.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return walkaroundItems;
	}

	public void updateWalkaround(WalkaroundTable walkaround) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = walkaround.getValues();

		// Rows are matched on walk id; when no row has that id nothing is written and no row is
		// added.
		db.update(WalkaroundTable.TABLE_NAME, values, WalkaroundTable.KEY_WALKID + "=?", new String[] { String.valueOf(walkaround.getWalkid()) });
	}

	/**
	 * Removes every walkaround row; the table itself stays.
	 */
	public void deleteAllWalkaround() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(WalkaroundTable.TABLE_NAME, null, null);
	}

	public void addWalkaround(WalkaroundTable walkaround) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = walkaround.getValues();
		// SQLiteDatabase.insert signals failure by returning -1, and that result is ignored here.
		db.insert(WalkaroundTable.TABLE_NAME, null, v);
	}

	public void deleteAllPlantChecklistItems() {
		getReadableDatabase().delete(WalkaroundPlantChecklistItems.TABLE_NAME, null, null);
	}

	public void addPlantChecklistItem(WalkaroundPlantChecklistItems item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = item.getValues();
		db.insert(WalkaroundPlantChecklistItems.TABLE_NAME, null, v);
	}

	/**
	 * This only updates; an item whose id is not stored yet is not inserted, so
	 * addPlantChecklistItem has to come first.
	 */
	public void updatePlantChecklistItem(WalkaroundPlantChecklistItems item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = item.getValues();

		db.update(WalkaroundPlantChecklistItems.TABLE_NAME, values, WalkaroundPlantChecklistItems.KEY_ITEMID + "=?", new String[] { String.valueOf(item.getItemid()) });
	}

	public List<WalkaroundPlantChecklistItems> getAllPlantChecklistItems() {
		List<WalkaroundPlantChecklistItems> checklistItems = new ArrayList<WalkaroundPlantChecklistItems>();
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", WalkaroundPlantChecklistItems.TABLE_NAME, WalkaroundPlantChecklistItems.KEY_ITEMID);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				// Columns 0 and 1 are integers, column 5 is a blob, and the integer in column 6
				// becomes a boolean through intToBool.
				WalkaroundPlantChecklistItems item = new WalkaroundPlantChecklistItems(cursor.getInt(0), cursor.getInt(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getBlob(5), intToBool(cursor.getInt(6)),
						cursor.getString(7));
				checklistItems.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return checklistItems;
	}

	public void deleteAllChecklistItems() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(WalkaroundChecklistItems.TABLE_NAME, null, null);
	}

	public void addChecklistItem(WalkaroundChecklistItems item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = item.getValues();
		db.insert(WalkaroundChecklistItems.TABLE_NAME, null, v);
	}

	/**
	 * Same id-matched update as for plant items, applied to the general checklist table.
	 */
	public void updateChecklistItem(WalkaroundChecklistItems item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = item.getValues();

		db.update(WalkaroundChecklistItems.TABLE_NAME, values, WalkaroundChecklistItems.KEY_ITEMID + "=?", new String[] { String.valueOf(item.getItemid()) });
	}

	public List<WalkaroundChecklistItems> getAllChecklistItems() {
		List<WalkaroundChecklistItems> checklistItems = new ArrayList<WalkaroundChecklistItems>();
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", WalkaroundChecklistItems.TABLE_NAME, WalkaroundChecklistItems.KEY_ITEMID);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				// Same column layout as the plant checklist: a blob at 5 and an integer flag at 6.
				WalkaroundChecklistItems item = new WalkaroundChecklistItems(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getBlob(5), intToBool(cursor.getInt(6)), cursor.getString(7));
				checklistItems.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return checklistItems;
	}

	public List<PlantTable> getAllPlants() {
		List<PlantTable> plantList = new ArrayList<PlantTable>();
		// Rows are ordered by resource id, and only the first two columns are read, both as
		// strings.
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", PlantTable.TABLE_NAME, PlantTable.KEY_RESOURCEID);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				PlantTable plant = new PlantTable(cursor.getString(0), cursor.getString(1));
				plantList.add(plant);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return plantList;
	}

	public void deleteAllPlants() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(PlantTable.TABLE_NAME, null, null);
	}

	public void addPlant(PlantTable plant) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = plant.getValues();
		db.insert(PlantTable.TABLE_NAME, null, v);
	}

	public List<VehicleTable> getAllVehicles() {
		List<VehicleTable> vehicleList = new ArrayList<VehicleTable>();
		// Vehicles use the same two-string layout as plants, ordered by resource id.
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", VehicleTable.TABLE_NAME, VehicleTable.KEY_RESOURCEID);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				VehicleTable vehicle = new VehicleTable(cursor.getString(0), cursor.getString(1));
				vehicleList.add(vehicle);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return vehicleList;
	}

	public void deleteAllVehicles() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(VehicleTable.TABLE_NAME, null, null);
	}

	/**
	 * Appends one vehicle; to reload the whole list, call deleteAllVehicles first.
	 */
	public void addVehicle(VehicleTable vehicle) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = vehicle.getValues();
		db.insert(VehicleTable.TABLE_NAME, null, v);
	}

	public List<DriverTable> getAllDrivers() {
		List<DriverTable> driverList = new ArrayList<DriverTable>();

		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", DriverTable.TABLE_NAME, DriverTable.KEY_RESOURCEID);

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				// Unlike plants and vehicles, the driver's first column is read as an integer.
				DriverTable driver = new DriverTable(cursor.getInt(0), cursor.getString(1));
				driverList.add(driver);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return driverList;
	}

	public void deleteAllDrivers() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DriverTable.TABLE_NAME, null, null);
	}

	/**
	 * Like the other add methods, this appends and ignores insert's -1 failure result.
	 */
	public void addDriver(DriverTable driver) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues v = driver.getValues();
		db.insert(DriverTable.TABLE_NAME, null, v);
	}

	/**
	 * Any nonzero value is true: 1 and -1 both give true, and only 0 gives false.
	 */
	public boolean intToBool(int i) {
		return i != 0;
	}
}
