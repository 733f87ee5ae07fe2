/*
 * Caches a fleet's fixed-fare location entries in their own SQLite file: addFareLocation appends
 * one row per entry tagged with a fleet id, getFareLocation rebuilds a FareLocation from the first
 * row only, and clear empties the table. Adding never replaces old rows, so replacing the stored
 * set means calling clear first. An upgrade drops the table and its rows.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.FareLocation;

import java.util.List;

public class FareLocationDB extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "fare_location.db";

	// Fare location table name
	private static String TABLE_FARE_LOCATION = "fare_location";

	private String FARE = "fare";
	private String FARE_FLAT_ID = "fareFlatId";
	private String ROUTES = "routes";
	private String FROM_ZIP_CODE = "fromZipCode";
	private String TO_ZIP_CODE = "toZipCode";
    private String FLEET_ID = "fleetId";

	private static FareLocationDB instance = null;

	/**
	 * Lazy, synchronized singleton; the constructor is private, so this is the only way to get a
	 * helper, and the first Context passed is kept.
	 */
	public static synchronized FareLocationDB getInstance(Context context) {
		if (instance == null) {
			instance = new FareLocationDB(context);
		}
		return instance;
	}

	// Creating Tables
	String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FARE_LOCATION + "("
			+ FARE + " TEXT," + FARE_FLAT_ID + " TEXT," + ROUTES + " TEXT,"
			+ FROM_ZIP_CODE + " TEXT," + TO_ZIP_CODE + " TEXT,"  + FLEET_ID + " TEXT)";

	private FareLocationDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FARE_LOCATION);

		// Create tables again
		onCreate(db);

	}

	/**
	 * This method is getting local FareLocation on device
	 * 
	 * @return FareLocation
	 */
	public FareLocation getFareLocation() {
		FareLocation fareLocation = null; 
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_FARE_LOCATION;
		if (!db.isOpen()) {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Only the first row returned is read, and the fleet id column is stored but not copied
		// into the result; an empty table gives null.
		if (cursor.moveToFirst()) {
			fareLocation = new FareLocation();
			fareLocation.setFare(cursor.getFloat(cursor.getColumnIndex(FARE)));
			fareLocation.setRoutes(cursor.getString(cursor.getColumnIndex(ROUTES)));
			fareLocation.setFareFlatId(cursor.getString(cursor.getColumnIndex(FARE_FLAT_ID)));
			fareLocation.setFromZipCode(cursor.getString(cursor.getColumnIndex(FROM_ZIP_CODE)));
			fareLocation.setToZipCode(cursor.getString(cursor.getColumnIndex(TO_ZIP_CODE)));
		}

		cursor.close();
		// Closes the helper's shared handle; the next call on this helper opens it again through
		// getReadableDatabase or getWritableDatabase.
		db.close();
		return fareLocation;
	}

	/**
	 * Each entry becomes its own row carrying the same fleetId; an empty list inserts nothing but
	 * still opens and closes the database.
	 */
	public void addFareLocation(List<FareLocation> fareLocationList, String fleetId) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (FareLocation fl : fareLocationList) {
			ContentValues values = new ContentValues();
			values.put(FARE, fl.getFare());
			values.put(ROUTES, fl.getRoutes());
			values.put(FARE_FLAT_ID, fl.getFareFlatId());
			values.put(FROM_ZIP_CODE, fl.getFromZipCode());
			values.put(TO_ZIP_CODE, fl.getToZipCode());
            values.put(FLEET_ID, fleetId);
			db.insert(TABLE_FARE_LOCATION, null, values);
		}
		db.close();
	}

	public void clear() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A where clause of "1" matches every row and also makes delete report how many rows it
		// removed.
		db.delete(TABLE_FARE_LOCATION, "1", null);
	}
}
