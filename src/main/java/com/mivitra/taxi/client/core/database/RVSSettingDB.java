package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.client.core.model.revision.FleetRevision;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import java.util.List;

/**
 * Keeps the last revision settings from register, in one row, with the fleet list as Gson JSON.
 * Its inbox value is the number of unread inbox messages: the server's count at register, raised
 * by each new message and lowered when one is read.
 */
public class RVSSettingDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "rvs_setting.db";
	private static final int DATABASE_VERSION = 1;
	private static String TABLE_RVS_SETTING = "rvs_setting";

	private static RVSSettingDB instance = null;

	private String USER_INFO = "userInfo";
	private String OPERATION = "operation";
	private String INBOX = "inbox";
	private String MASKED_PHONE_NUMBER = "maskedPhoneNumber";
	private String FLEET_INFO = "fleetInfo";

	String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_RVS_SETTING + "(" + USER_INFO + " INTEGER,"
			+ OPERATION + " INTEGER," + INBOX + " INTEGER," + MASKED_PHONE_NUMBER + " INTEGER,"
			+ FLEET_INFO + " TEXT)";

	private RVSSettingDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	public static synchronized RVSSettingDB getInstance(Context context) {
		if (instance == null) {
			instance = new RVSSettingDB(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RVS_SETTING);
		onCreate(db);
	}

	/**
	 * Returns null when nothing is stored.
	 */
	public synchronized RVSSetting getRVSSetting() {
		RVSSetting rvsSetting = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RVS_SETTING, null);
		if (cursor.moveToFirst()) {
			rvsSetting = new RVSSetting();
			rvsSetting.setUserInfo(cursor.getInt(cursor.getColumnIndex(USER_INFO)));
			rvsSetting.setOperation(cursor.getInt(cursor.getColumnIndex(OPERATION)));
			rvsSetting.setInbox(cursor.getInt(cursor.getColumnIndex(INBOX)));
			rvsSetting.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex(MASKED_PHONE_NUMBER)));
			List<FleetRevision> fleetInfo = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(FLEET_INFO)),
					new TypeToken<List<FleetRevision>>() {}.getType());
			rvsSetting.setFleetInfo(fleetInfo);
		}
		cursor.close();
		return rvsSetting;
	}

	/**
	 * Replaces the stored settings; there is only ever one row.
	 */
	public synchronized void addRVSSetting(RVSSetting rvsSetting) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(USER_INFO, rvsSetting.getUserInfo());
		values.put(OPERATION, rvsSetting.getOperation());
		values.put(INBOX, rvsSetting.getInbox());
		values.put(MASKED_PHONE_NUMBER, rvsSetting.getMaskedPhoneNumber());
		values.put(FLEET_INFO, new Gson().toJson(rvsSetting.getFleetInfo()));
		int result = db.update(TABLE_RVS_SETTING, values, null, null);
		if (result == 0)
			db.insert(TABLE_RVS_SETTING, null, values);
	}

	/**
	 * Raises the unread inbox count by one for a new message, or lowers it by one (not below 0)
	 * for a message read.
	 */
	public synchronized void updateInboxNumber(boolean isNew) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (isNew) {
			db.execSQL("UPDATE " + TABLE_RVS_SETTING + " SET " + INBOX + "=" + INBOX + "+1");
		} else {
			db.execSQL("UPDATE " + TABLE_RVS_SETTING + " SET " + INBOX + "=" + INBOX + "-1 WHERE " + INBOX + ">0");
		}
	}

	/**
	 * The unread inbox count, 0 when nothing is stored.
	 */
	public synchronized int getInboxNumber() {
		int inbox = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + INBOX + " FROM " + TABLE_RVS_SETTING, null);
		if (cursor.moveToFirst()) {
			inbox = cursor.getInt(0);
		}
		cursor.close();
		return inbox;
	}

	public synchronized void clear() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RVS_SETTING, "1", null);
	}
}
