/*
 * Stores normal fare rules for a fleet in a separate SQLite file, one row per FareNormal with its
 * minimums, starting fees and distance, waiting and overtime fees. addFareNormal appends rows
 * tagged with a fleet id, getFareNormal rebuilds one FareNormal from the first row the query
 * returns, and clear deletes them all. Adding never removes earlier rows, so the set is replaced
 * by calling clear before addFareNormal. Bumping the version drops the table and everything in it.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.fleet.FareNormal;

import java.util.List;

public class FareNormalDB extends SQLiteOpenHelper {
	
	// All Static variables
		// Database Version
		private static final int DATABASE_VERSION = 2;

		// Database Name
		private static final String DATABASE_NAME = "fare_normal.db";

		// Fare normal table name
		private static String TABLE_FARE_NORMAL = "fare_normal";
		
		/**
		 * Stored as TEXT and copied through set_id and get_id unchanged; it is not a SQLite
		 * primary key, so duplicate ids are accepted.
		 */
		private String _ID = "_id";
		private String MIN_PRE_BOOK = "minPreBook";
		private String FEE_AFTER_FIRST_DISTANCE = "feeAfterFirstDistance";
		private String STARTING_ASAP = "startingASAP";
		private String NAME = "name";
		private String FEE_TIME_OVER = "feeTimeOver";
		private String STARTING_PRE_BOOK = "startingPreBook";
		private String TIME_OVER = "timeOver";
		private String FEE_WAITING = "feeWaiting";
		private String FEE_FIRST_DISTANCE = "feeFirstDistance";
		private String MIN_ASAP = "minASAP";
        private String FLEET_ID = "fleetId";

		private static FareNormalDB instance = null;

		/**
		 * Lazy, synchronized singleton around the private constructor; the first Context passed is
		 * the one kept.
		 */
		public static synchronized FareNormalDB getInstance(Context context) {
			if (instance == null) {
				instance = new FareNormalDB(context);
			}
			return instance;
		}

		// Creating Tables
		String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FARE_NORMAL + "("
				+ _ID + " TEXT," + MIN_PRE_BOOK + " INTEGER,"
				+ FEE_AFTER_FIRST_DISTANCE + " FLOAT," + STARTING_ASAP
				+ " INTEGER," + NAME + " TEXT," + FEE_TIME_OVER + " FLOAT,"
				+ STARTING_PRE_BOOK + " INTEGER," + TIME_OVER + " INTEGER,"
				+ FEE_WAITING + " FLOAT," + FEE_FIRST_DISTANCE + " FLOAT,"
                + MIN_ASAP + " INTEGER," + FLEET_ID + " TEXT)";

		private FareNormalDB(Context context) {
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
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FARE_NORMAL);

			// Create tables again
			onCreate(db);

		}

		/**
		 * This method is getting local FareNormal on device
		 * 
		 * @return FareNormal
		 */
		public FareNormal getFareNormal() {
			FareNormal fareNormal = null;
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "SELECT * FROM " + TABLE_FARE_NORMAL;
			if (!db.isOpen()) {
				SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
			}

			Cursor cursor = db.rawQuery(selectQuery, null);
			// Only the first row becomes a FareNormal, even when rows for several fleets are
			// stored, and the fleet id column is not read back; an empty table gives null.
			if (cursor.moveToFirst()) {
				fareNormal = new FareNormal();
				// Columns are looked up by name, so the order of the columns in CREATE TABLE does
				// not matter to this mapping.
				fareNormal.set_id(cursor.getString(cursor.getColumnIndex(_ID)));
				fareNormal.setFeeAfterFirstDistance(cursor.getFloat(cursor
						.getColumnIndex(FEE_AFTER_FIRST_DISTANCE)));
				fareNormal.setMinPreBook(cursor.getInt(cursor
						.getColumnIndex(MIN_PRE_BOOK)));
				fareNormal.setName(cursor
						.getString(cursor.getColumnIndex(NAME)));
				fareNormal.setStartingASAP(cursor.getInt(cursor
						.getColumnIndex(STARTING_ASAP)));
				fareNormal.setFeeTimeOver(cursor.getFloat(cursor
						.getColumnIndex(FEE_TIME_OVER)));
				fareNormal.setStartingPreBook(cursor.getInt(cursor
						.getColumnIndex(STARTING_PRE_BOOK)));
				fareNormal.setTimeOver(cursor.getInt(cursor
						.getColumnIndex(TIME_OVER)));
				fareNormal.setFeeWaiting(cursor.getFloat(cursor
						.getColumnIndex(FEE_WAITING)));
				fareNormal.setFeeFirstDistance(cursor.getFloat(cursor
						.getColumnIndex(FEE_FIRST_DISTANCE)));
				fareNormal.setMinASAP(cursor.getInt(cursor
						.getColumnIndex(MIN_ASAP)));
			}
			cursor.close();
			// Closes the shared handle; later calls reopen it through the helper's get methods.
			db.close();
			return fareNormal;
		}

		public void addFareNormal(List<FareNormal> fareNormalList, String fleetId) {
			SQLiteDatabase db = this.getWritableDatabase();
			// One insert per list item, each tagged with the same fleetId; an empty list writes
			// nothing.
			for (FareNormal fn : fareNormalList) {
				ContentValues values = new ContentValues();
				values.put(_ID, fn.get_id());
				values.put(FEE_AFTER_FIRST_DISTANCE,
						fn.getFeeAfterFirstDistance());
				values.put(MIN_PRE_BOOK, fn.getMinPreBook());
				values.put(NAME, fn.getName());
				values.put(STARTING_ASAP, fn.getStartingASAP());
				values.put(FEE_TIME_OVER, fn.getFeeTimeOver());
				values.put(STARTING_PRE_BOOK, fn.getStartingPreBook());
				values.put(TIME_OVER, fn.getTimeOver());
				values.put(FEE_WAITING, fn.getFeeWaiting());
				values.put(FEE_FIRST_DISTANCE, fn.getFeeFirstDistance());
				values.put(MIN_ASAP, fn.getMinASAP());
                values.put(FLEET_ID, fleetId);
				db.insert(TABLE_FARE_NORMAL, null, values);
			}
			db.close();
		}

		public void clear() {
			SQLiteDatabase db = this.getWritableDatabase();
			// The "1" where clause deletes every row and makes delete return the number of rows
			// removed.
			db.delete(TABLE_FARE_NORMAL, "1", null);
		}

}
