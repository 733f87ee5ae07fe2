/*
 * Keeps a fleet's fare settings in a single-table SQLite file through one shared helper obtained
 * from getInstance. addFleetFare inserts a row built from a FleetFare, its CancellationPolicy and
 * a fleet id. getFleetFare rebuilds a FleetFare from the first row the query returns, or returns
 * null when the table is empty. updateTips and getTips work on the tips column alone, and
 * updateTips rewrites it on every row; clear deletes all rows.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.CancellationPolicy;
import com.mivitra.taxi.client.core.model.fleet.FleetFare;

public class FleetFareDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "fleet_fare.db";
	/**
	 * Any change to this number makes onUpgrade run, which drops the stored fares rather than
	 * migrating them.
	 */
	private static final int DATABASE_VERSION = 3;
	private static String TABLE_FLEET_FARE = "fleet_fare";

	/**
	 * Set both by getInstance and by the constructor and never reset, so the Context passed on the
	 * first call is the one the helper keeps.
	 */
	private static FleetFareDB instance = null;

	private String AIRPORT_SURCHARGE ="airportSurcharge";
	private String HEAVY_TRAFFIC_SURCHARGE ="heavyTrafficSurcharge";
	private String TIPS ="tips";
	private String RUSH_HOUR ="rushHour";
	private String RUSH_HOUR_SURCHARGE ="rushHourSurcharge";
	private String FLEET_ID = "fleetId";
	private String CP_VALUE = "cp_value";
	private String CP_TIME = "cp_time";
	private String CP_DURATION = "cp_duration";

	private FleetFareDB(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build a helper; after the first
	 * call, ctx is ignored and the same instance is returned.
	 */
	public static synchronized FleetFareDB getInstance(Context ctx) {
		if (instance == null) {
			instance = new FleetFareDB(ctx);
		}
		return instance;
	}

	/**
	 * Nine columns, all INTEGER except the TEXT fleet id. There is no key or unique constraint, so
	 * each addFleetFare call adds another row.
	 */
	String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FLEET_FARE + "(" 
			+ AIRPORT_SURCHARGE + " INTEGER," + HEAVY_TRAFFIC_SURCHARGE + " INTEGER," 
			+ TIPS + " INTEGER," + RUSH_HOUR + " INTEGER,"
			+ RUSH_HOUR_SURCHARGE + " INTEGER," + CP_VALUE + " INTEGER,"
			+ CP_TIME + " INTEGER," + CP_DURATION + " INTEGER," + FLEET_ID + " TEXT" + ")";


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_FARE);
		onCreate(db);
	}

	/**
	 * Returns null if the table has no rows; otherwise only the first row is read, and the fleet
	 * id is not copied into the result. The cancellation policy is rebuilt from the three cp_
	 * columns, passed in value, time, duration order. The database is closed before returning.
	 */
	public FleetFare getFleetFare()
	{
		FleetFare fleetFare = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_FLEET_FARE;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
		{
			fleetFare = new FleetFare();
			fleetFare.setRushHour(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR)));
			fleetFare.setAirportSurcharge(cursor.getInt(cursor.getColumnIndex(AIRPORT_SURCHARGE)));
			fleetFare.setTips(cursor.getInt(cursor.getColumnIndex(TIPS)));
			fleetFare.setHeavyTrafficSurcharge(cursor.getInt(cursor.getColumnIndex(HEAVY_TRAFFIC_SURCHARGE)));
			fleetFare.setRushHourSurcharge(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR_SURCHARGE)));
			CancellationPolicy cancellationPolicy = new CancellationPolicy(
					cursor.getInt(cursor.getColumnIndex(CP_VALUE)),
					cursor.getInt(cursor.getColumnIndex(CP_TIME)),
					cursor.getInt(cursor.getColumnIndex(CP_DURATION))
					);
			fleetFare.setCancellationPolicy(cancellationPolicy);
		}
		cursor.close();
		db.close();
		return fleetFare;
	}

	/**
	 * Inserts without removing earlier rows, so after two calls getFleetFare reads whichever row
	 * the unordered SELECT returns first. The fare needs a non-null CancellationPolicy, since
	 * three of its getters are called on it directly.
	 */
	public void addFleetFare(FleetFare fleetFare,String fleetId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(RUSH_HOUR, fleetFare.getRushHour());
		values.put(AIRPORT_SURCHARGE, fleetFare.getAirportSurcharge());
		values.put(TIPS, fleetFare.getTips());
		values.put(HEAVY_TRAFFIC_SURCHARGE, fleetFare.getHeavyTrafficSurcharge());
		values.put(RUSH_HOUR_SURCHARGE, fleetFare.getRushHourSurcharge());
		values.put(CP_VALUE, fleetFare.getCancellationPolicy().getValue());
		values.put(CP_TIME, fleetFare.getCancellationPolicy().getTimes());
		values.put(CP_DURATION, fleetFare.getCancellationPolicy().getDuration());
		values.put(FLEET_ID, fleetId);

		db.insert(TABLE_FLEET_FARE, null, values);	
		db.close();
	}
	
	/**
	 * The update has no where clause, so the tips column is overwritten on every row. The string
	 * is stored as given in an INTEGER column and is subject to SQLite's type affinity.
	 */
	public void updateTips(String tip) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TIPS, tip);
		database.update(TABLE_FLEET_FARE, values, null, null);
	}
	
	/**
	 * Returns 0 when the table is empty; otherwise it returns the tips value of the first row
	 * returned.
	 */
	public int getTips() {
		SQLiteDatabase db = this.getReadableDatabase();
		int tips = 0;
		
		String selectQuery = "SELECT " + TIPS + " from " + TABLE_FLEET_FARE;
		
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			tips = cursor.getInt(cursor.getColumnIndex(TIPS));
		}
		cursor.close();
		
		return tips;
	}

	public void clear()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// A where clause of "1" is true for every row, so the whole table is emptied while its
		// schema stays.
		db.delete(TABLE_FLEET_FARE, "1", null);
	}
}
