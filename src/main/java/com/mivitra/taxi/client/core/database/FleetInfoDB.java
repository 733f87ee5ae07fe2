/*
 * Caches the current fleet's profile and its payment methods in two SQLite tables behind one
 * shared helper obtained from getInstance. addFleetInfo keeps a single profile row by updating in
 * place and inserting only when nothing was updated. It then replaces the whole payment method
 * table from the same FleetInfo. The single-column getters read the first profile row and return
 * null or 0 when there is none. The additional service is held as Gson JSON text and parsed back
 * on read. Payment methods can also be replaced on their own and queried by active flag or by
 * type.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class FleetInfoDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "fleet_info.db";
	/**
	 * Any change to this number makes onUpgrade run, which drops both tables instead of migrating
	 * them, so cached fleet data is gone until it is written again.
	 */
	private static final int DATABASE_VERSION = 8;
	private static String TABLE_FLEET_INFO = "fleet_info";
	private static String TABLE_PAYMENT_METHOD = "payment_methods";

	private static FleetInfoDB instance = null;

	private String FLEET_ID = "fleetId";
	private String NAME = "name";
	private String PHONE = "phone";
	private String UNIT_DISTANCE ="unitDistance";
	private String C_SYMBOL ="C_symbol";
	private String C_ISO ="C_iso";
	private String ADDITIONAL_SERVICE = "additionalService";
	private String MAXIMUM_BOOK_AHEAD = "maximumBookAhead";
	private String P_IS_ACTIVE ="P_isActive";
	private String P_TYPE ="p_type";
	private String P_GATEWAY ="p_gateway";

	private FleetInfoDB(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; later calls ignore ctx
	 * and return the existing instance.
	 */
	public static synchronized FleetInfoDB getInstance(Context ctx) {
		if (instance == null) {
			instance = new FleetInfoDB(ctx);
		}
		return instance;
	}

	/**
	 * additionalService is a single TEXT column holding the Gson JSON of
	 * FleetInfo.AdditionalService; no column is a key.
	 */
	String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FLEET_INFO + "(" + FLEET_ID + " TEXT," +
			NAME + " TEXT," + PHONE + " TEXT," + UNIT_DISTANCE + " INTEGER," + C_SYMBOL + " TEXT," + C_ISO + " TEXT,"
			+ MAXIMUM_BOOK_AHEAD + " INTEGER," + ADDITIONAL_SERVICE + " TEXT" + ")";

	/**
	 * P_isActive holds 1 or 0, as written by addFleetInfo and addPaymentMethods, and the
	 * active-method queries compare it to 1.
	 */
	String CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE = "CREATE TABLE " + TABLE_PAYMENT_METHOD + "(" + P_TYPE + " TEXT,"
			+ P_GATEWAY + " TEXT," + P_IS_ACTIVE + " INTEGER" + ")";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
		db.execSQL(CREATE_TABLE_PAYMENT_CLEARANCE_HOUSE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_METHOD);
		onCreate(db);
	}

	/**
	 * Returns null when no profile row exists; otherwise it returns the first row's ISO code.
	 */
	public String getCurrencyISO()
	{
		String currency = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + C_ISO + " FROM " + TABLE_FLEET_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
		{
			currency = cursor.getString(cursor.getColumnIndex(C_ISO));
		}
		cursor.close();
		return currency;
	}
	
	/**
	 * The value is read with getInt and widened to long; the method returns 0 when no profile row
	 * exists.
	 */
	public long getMaximumBookAhead() {
		long maximumBookAhead = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + MAXIMUM_BOOK_AHEAD + " FROM " + TABLE_FLEET_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
		{
			maximumBookAhead = cursor.getInt(cursor.getColumnIndex(MAXIMUM_BOOK_AHEAD));
		}
		cursor.close();
		return maximumBookAhead;
	}
	/**
	 * Returns null when no profile row exists.
	 */
	public String getPhone()
	{
		String phone = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + PHONE + " FROM " + TABLE_FLEET_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
		{
			phone = cursor.getString(cursor.getColumnIndex(PHONE));
		}
		cursor.close();
		return phone;
	}
	/**
	 * Returns null when no profile row exists.
	 */
	public String getName()
	{
		String name = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + NAME + " FROM " + TABLE_FLEET_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
		{
			name = cursor.getString(cursor.getColumnIndex(NAME));
		}
		cursor.close();
		return name;
	}

	/**
	 * The currency must be non-null, since its getters are called directly. The additional service
	 * column is written only when the FleetInfo has one. So updating an existing row keeps the
	 * previous JSON, while a fresh insert leaves the column NULL.
	 */
	public void addFleetInfo(FleetInfo fleetInfo)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(C_SYMBOL, fleetInfo.getCurrency().getSymbol());
		values.put(C_ISO, fleetInfo.getCurrency().getIso());

		values.put(NAME, fleetInfo.getName());
		values.put(PHONE, fleetInfo.getPhone());
		values.put(MAXIMUM_BOOK_AHEAD,fleetInfo.getMaximumBookAhead());
		if (fleetInfo.getAdditionalService() != null) {
			String additionalService = new Gson().toJson(fleetInfo.getAdditionalService());
			values.put(ADDITIONAL_SERVICE, additionalService);
		}

		//	we always have only one FleetInfo info in database
		int result = db.update(TABLE_FLEET_INFO, values, null, null);
		// The update has no where clause, so it touches every row and returns how many it changed.
		// A result of 0 means the table is empty, so the same values are inserted instead. For
		// example, the first call inserts and every later call updates, leaving one row.
		if(result == 0)
			db.insert(TABLE_FLEET_INFO, null, values);

		// clear & save payment method
		db.delete(TABLE_PAYMENT_METHOD, "1", null);
		// One ContentValues is reused in the loop, and each pass overwrites all three keys, so no
		// value carries over from the previous method. A null list leaves the table empty after
		// the delete above.
		ContentValues paymentValues = new ContentValues();
		if (fleetInfo.getPaymentClearanceHouses() != null) {
			for (PaymentMethod method : fleetInfo.getPaymentClearanceHouses()) {
				paymentValues.put(P_TYPE, method.getType());
				paymentValues.put(P_IS_ACTIVE, method.isActive() ? 1 : 0);
				paymentValues.put(P_GATEWAY, method.getGateway());
				db.insert(TABLE_PAYMENT_METHOD, null, paymentValues);
			}
		}
		db.close();
	}

	/**
	 * Reads the stored additional service config.
	 */
	public FleetInfo.AdditionalService getAdditionalService() {
		FleetInfo.AdditionalService additionalService = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + ADDITIONAL_SERVICE + " FROM " + TABLE_FLEET_INFO;

		if (!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			String additionalServiceJson = cursor.getString(cursor.getColumnIndex(ADDITIONAL_SERVICE));
			// An empty or NULL column, as left by an insert without a service, yields null instead
			// of being parsed.
			if (!TextUtils.isEmpty(additionalServiceJson)) {
				additionalService = new Gson().fromJson(additionalServiceJson, FleetInfo.AdditionalService.class);
			}
		}
		cursor.close();
		return additionalService;
	}

	/**
	 * Scans only active methods and stops at the first whose type equals credit. Returns false
	 * when no active method is stored.
	 */
	public boolean isRequireCreditCardBooking()
	{
		boolean isCreditEnable = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_IS_ACTIVE + " = 1";
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
		{
			while (!cursor.isAfterLast()) {
				if (cursor.getString(cursor.getColumnIndex(P_TYPE)).equals("credit")) {
					isCreditEnable = true;
					break;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return isCreditEnable;
	}

	/**
	 * Deletes every stored method first, so the list replaces the old ones rather than adding to
	 * them. Unlike addFleetInfo, this method needs a non-null list and does not close the
	 * database.
	 */
	public void addPaymentMethods(List<PaymentMethod> listPayments)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PAYMENT_METHOD, "1", null);
		ContentValues values = new ContentValues();
		for(PaymentMethod payment:listPayments)
		{
			values.put(P_TYPE, payment.getType());
			values.put(P_IS_ACTIVE, payment.isActive()?1:0);
			values.put(P_GATEWAY, payment.getGateway());
			db.insert(TABLE_PAYMENT_METHOD, null, values);
		}
	}

	/**
	 * Returns null, not an empty list, when no active method is stored. The active flag is set to
	 * true without reading the column.
	 */
	public List<PaymentMethod> getListPaymentMethod()
	{
		List<PaymentMethod> listPayments = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_IS_ACTIVE + " = 1";
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, null);
		if(cursor.moveToFirst())
		{
			listPayments = new ArrayList<PaymentMethod>();
			while (!cursor.isAfterLast()) {
				PaymentMethod payment = new PaymentMethod();
				payment.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
				payment.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
				//yes, the query had only isActive = 1
				payment.setActive(true);
				listPayments.add(payment);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return listPayments;
	}

	/**
	 * The type is passed as a bound argument, and String.valueOf turns a null type into the text
	 * "null". The first matching row is returned, inactive ones included with active set to false,
	 * or null if none matches.
	 */
	public PaymentMethod getPaymentMethods(String type)
	{
		PaymentMethod payment = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_TYPE
				+ " = ?";
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor   cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
		if(cursor.moveToFirst())
		{
			payment = new PaymentMethod();
			payment.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
			payment.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
			payment.setActive(cursor.getInt(cursor.getColumnIndex(P_IS_ACTIVE)) == 1);
			cursor.close();
		}
		else
			cursor.close();
		return payment;
	}

	/**
	 * Empties both tables with the always-true clause "1"; the schemas remain, so later adds need
	 * no re-creation.
	 */
	public void clear()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FLEET_INFO, "1", null);
		db.delete(TABLE_PAYMENT_METHOD, "1", null);
	}

	/**
	 * Update additional service field
	 * @return true if update success
	 */
	public boolean updateAdditionService(String additionalService) {
		// getAdditionalService later parses this text with Gson, so it needs to be JSON for
		// FleetInfo.AdditionalService. The text is written to every profile row, and the result is
		// false only when no row exists to update.
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ADDITIONAL_SERVICE, additionalService);
		//	we always have only one FleetInfo info in database
		int rowAffected = db.update(TABLE_FLEET_INFO, values, null, null);
		if(rowAffected != 0) result = true;
		return result;
	}
}
