/*
 * Keeps one row of device settings in a local SQLite table: fleet id, server address, image url,
 * last location, update-reminder flag, IMEI, phone number, country and push token. Each add or set
 * method reads the table, updates every row when one exists and otherwise inserts a new row, so
 * the table holds a single row as long as only these methods write to it. Each getter reads the
 * first row and falls back to null or a fixed default when the table is empty. One shared helper
 * is handed out by getInstance, and an upgrade drops the table, so stored settings are lost
 * whenever the version number rises.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

public class DeviceDB extends SQLiteOpenHelper {
	 
    // Database Version
    private static final int DATABASE_VERSION = 8; 
    
    // Database Name
    private static final String DATABASE_NAME = "device.db";
   
 // Device table name
    private static final String DEVICE_TABLE_NAME = "device";
    
    private final String FLEET_ID = "fleetId";
    
    private final String SERVER_IMAGE = "server_image";
    
    private final String SERVER = "server";
    
    private final String LAST_LOCATION_LAT = "lat";
    
    private final String LAST_LOCATION_LNG = "lng";
    
    private final String REMINDED = "remided";
    
    private final String APP_REVISION_REMIND = "app_rv_rm";
    
	private final String DEVICE_IMEI = "device_imei";
	
	private final String PHONE_NUMBER = "phone_number";
	
	private final String COUNTRY = "country";

	private final String DEVICE_TOKEN = "device_token";
    
    String CREATE_TABLE = "create table " + DEVICE_TABLE_NAME + "(" + FLEET_ID + " TEXT,"
    		+ SERVER + " TEXT, " + LAST_LOCATION_LAT + " DOUBLE, "
    		+ LAST_LOCATION_LNG + " DOUBLE, " + SERVER_IMAGE + " TEXT, "
    		+ REMINDED + " INTEGER, " + APP_REVISION_REMIND + " TEXT, " + DEVICE_IMEI + " TEXT, " + PHONE_NUMBER + " TEXT, "
			+ COUNTRY + " TEXT, " + DEVICE_TOKEN + " TEXT)";
    
	/**
	 * Shared helper; every constructor call also overwrites it, so the latest constructed object
	 * becomes the one getInstance returns.
	 */
	private static DeviceDB instance;
	Context mContext;
    
    public DeviceDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        instance = this;
    }
    
    /**
     * Synchronized so two threads cannot both see null and create separate helpers; the first
     * Context passed is the one kept.
     */
    public static synchronized DeviceDB getInstance(Context context) {
    	if (instance == null) {
    		instance = new DeviceDB(context);
		}
		return instance;   	
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }
    
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + DEVICE_TABLE_NAME);
        // Create tables again
        onCreate(db);
    }
    
    /**
     * Returns the helper's writable handle, reopening the same file path directly if that handle
     * reports itself closed; synchronized on this helper.
     */
    private synchronized SQLiteDatabase getWritableSQLDatabase() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	if (!db.isOpen()) {
    		db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
    	return db;
    }
    
    /**
     * Works the same way as getWritableSQLDatabase; the getters and the reminder methods go
     * through it, and it opens the database in writable mode.
     */
    private synchronized SQLiteDatabase getReadTableSQLDatabase() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	if (!db.isOpen()) {
    		db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
    	return db;
    }
    
 	/**
 	 * Stores server and fleet id together in the single row; an existing row keeps its other
 	 * columns because update only touches the keys present in values.
 	 */
 	public void addTestingInfo(String server,String fleetId){
 		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		values.put(SERVER,server);
		values.put(FLEET_ID, fleetId );
		// Any row at all means update, and update with a null where clause changes every row,
		// which keeps the table at one row.
		if (cursor.moveToFirst()){
			db.update(DEVICE_TABLE_NAME, values, null, null);
		}
		else{
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		
		cursor.close();
 	}
 	
 	public void addImageUrl(String imageUlr){
 		SQLiteDatabase db = this.getWritableSQLDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		values.put(SERVER_IMAGE,imageUlr);
		if (cursor.moveToFirst()){
			db.update(DEVICE_TABLE_NAME, values, null, null);
		}
		else{
			// A freshly inserted row is seeded with the default server and fleet id, so the
			// getters see them even though only the image url was given.
			values.put(SERVER,"https://dispatch.fleet.example:443");
			values.put(FLEET_ID, "royal" );
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		cursor.close();
 	}
 	
 	/**
 	 * add last known phone location
 	 * @param currentLocation
 	 */
 	public void addLastKnowLocation(Location currentLocation){
 		SQLiteDatabase db = this.getWritableSQLDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		// Latitude and longitude are stored as doubles; getLastKnowLocation later treats a stored
		// 0.0, 0.0 as no location.
		values.put(LAST_LOCATION_LAT,currentLocation.getLatitude());
		values.put(LAST_LOCATION_LNG,currentLocation.getLongitude());
		if (cursor.moveToFirst()) {
			db.update(DEVICE_TABLE_NAME, values, null, null);
		} else {
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		cursor.close();
 	}
 	
 	public void addFleetCode(String fleetCode){
 		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		values.put(FLEET_ID, fleetCode);
		if (cursor.moveToFirst()) {
			db.update(DEVICE_TABLE_NAME, values, null, null);
		} else {
			// The default server is seeded when the row is created.
			values.put(SERVER,"https://dispatch.fleet.example:443");
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		cursor.close();
 	}
 	
 	/**
 	 * Marks the update reminder as shown for one fixed revision string; isUpdateAppReminded
 	 * compares against the same literal, so both must change together.
 	 */
 	public void setAppUpdateReminded() {
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select " + REMINDED + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		values.put(REMINDED, 1);
		values.put(APP_REVISION_REMIND, "2.15.0");
		if (cursor.moveToFirst()){
			db.update(DEVICE_TABLE_NAME, values, null, null);
		} else {
			values.put(SERVER,"https://dispatch.fleet.example:443");
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		cursor.close();
 	}
 	
 	/**
 	 * True only when the row has flag 1 and the stored revision equals the fixed string; for
 	 * example, flag 1 with a revision saved by an earlier release gives false.
 	 */
 	public boolean isUpdateAppReminded() {
 		boolean isUpdateAppReminded = false;
 		Cursor cursor = null;
 		try {
 			SQLiteDatabase db = this.getReadTableSQLDatabase();
			String selectQuery = "select "+ REMINDED + ", " + APP_REVISION_REMIND +" from " + DEVICE_TABLE_NAME;
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) == 1) {
					// A NULL revision makes getString return null here, and the resulting
					// exception is caught below, so the method returns false.
					if (cursor.getString(1).equals("2.15.0")) {
						isUpdateAppReminded = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
 		return isUpdateAppReminded;
 	}

 	public void addPhoneNumberAndCountry(String phoneNumber, String country) {
 		SQLiteDatabase db = this.getWritableSQLDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		values.put(PHONE_NUMBER, phoneNumber);
		values.put(COUNTRY, country);
		if (cursor.moveToFirst()) {
			db.update(DEVICE_TABLE_NAME, values, null, null);
		} else {
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		cursor.close();
 	}

 	public void addDeviceToken(String deviceToken) {
 		SQLiteDatabase db = this.getWritableSQLDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		values.put(DEVICE_TOKEN, deviceToken);
		if (cursor.moveToFirst()) {
			db.update(DEVICE_TABLE_NAME, values, null, null);
		} else {
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		cursor.close();
 	}
	
 	public void addDeviceIMEI(String imei) {
 		SQLiteDatabase db = this.getWritableSQLDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
		ContentValues values = new ContentValues();
		values.put(DEVICE_IMEI, imei);
		if (cursor.moveToFirst()) {
			db.update(DEVICE_TABLE_NAME, values, null, null);
		} else {
			db.insert(DEVICE_TABLE_NAME, null, values);
		}
		cursor.close();
 	}
 	
 	/**
 	 * Returns null on an empty table; otherwise a three-slot array with the phone number at index
 	 * 0 and the country at 1, the last slot left null.
 	 */
 	public String[] getPhoneNumberAndCountry() {
 		String[] phoneCountry = null;
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select " + PHONE_NUMBER + "," + COUNTRY + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
        	phoneCountry = new String[3];
        	phoneCountry[0] = cursor.getString(0);
        	phoneCountry[1] = cursor.getString(1);
		}
        cursor.close();
 		return phoneCountry;
 	}

 	public String getDeviceToken() {
 		String deviceToken = null;
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select " + DEVICE_TOKEN + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
        	deviceToken = cursor.getString(0);
		}
        cursor.close();
 		return deviceToken;
 	}

 	public String getDeviceIMEI() {
 		String imei = null;
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select " + DEVICE_IMEI + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
        	imei = cursor.getString(0);
		}
        cursor.close();
 		return imei;
 	}
 	
 	public String getServer(){
 		// The default is returned when no server is stored.
 		String server = "https://dispatch.fleet.example:443";
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select " + SERVER + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The isNull check also sends a row with a NULL server column to the default, for example
        // a row first created by addLastKnowLocation.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
    		server = cursor.getString(0);
		}
        cursor.close();
 		return server;
 	}
 	
 	/**
 	 * Falls back to the fixed default fleet id only on an empty table; a row whose fleet id column
 	 * is NULL, such as one first created by addLastKnowLocation, yields null.
 	 */
 	public String getFleetId(){
 		String fleet = "royal";
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select " + FLEET_ID + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
    		fleet = cursor.getString(0);
		}
        cursor.close();
 		return fleet;
 	}
 	
 	/**
 	 * Uses the server default as its fallback on an empty table; an existing row with no image url
 	 * yields null.
 	 */
 	public synchronized String getImageUrl(){
 		String server = "https://dispatch.fleet.example:443";
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select " + SERVER_IMAGE + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
    		server = cursor.getString(0);
		}
        cursor.close();
 		return server;
 	}
 	
 	/**
 	 * Index 0 is the server and index 1 the fleet id; the defaults apply only when the table is
 	 * empty, and an existing row's NULL columns replace them with null.
 	 */
 	public String[] getTestingInfo(){
 		String[]servers = { "https://dispatch.fleet.example:443", "royal" };
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select * from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
        	servers[0] =  cursor.getString(cursor.getColumnIndex(SERVER));
    		servers[1] = cursor.getString(cursor.getColumnIndex(FLEET_ID));
		}
        cursor.close();
 		return servers;
 	}
 	
 	public Location getLastKnowLocation(){
 		Location location = null;
 		SQLiteDatabase db = this.getReadTableSQLDatabase();
		String selectQuery = "select lat,lng from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // A NULL coordinate reads as 0.0, so a row without a stored location and one stored at
        // exactly 0, 0 both return null; lat 0.0 with lng 5.0 still counts as a location.
        if (cursor.moveToFirst() && (cursor.getDouble(0) != 0.0 || cursor.getDouble(1) != 0.0)) {
        	// The provider name is empty because the location is rebuilt from stored numbers, not
        	// taken from a provider.
        	location = new Location("");
        	location.setLatitude(cursor.getDouble(0));
        	location.setLongitude(cursor.getDouble(1));
        	cursor.close();
		}
        else{
        	cursor.close();
        }
 		return location;
 	}
}
