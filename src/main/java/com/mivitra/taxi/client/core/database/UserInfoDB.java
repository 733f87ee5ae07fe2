/*
 * Keeps the signed-in passenger's profile and saved payment cards in a local SQLite database
 * reached through one shared helper instance. The passenger table is treated as holding a single
 * row: each passenger reader looks only at the first row, and each passenger write updates every
 * row, inserting only when nothing was updated. The card table is either rewritten wholesale by
 * addCreditCards or changed one card at a time, keyed by the local token column, and a
 * C_IS_DEFAULT value of 1 marks the default card. The methods that add cards then call
 * getCreditCardDefault and flag one card if none is flagged. A schema version change drops both
 * tables and rebuilds them, so stored data does not survive an upgrade.
 */
package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "passenger_info.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 10;	
	/**
	 * Set both by getInstance and by the constructor, and shared by every caller of getInstance.
	 */
	private static UserInfoDB instance = null;
	private static String TABLE_PASSENGER_INFO = "passenger_info";
	private static String TABLE_CREDIT_CARD = "credit_card";
	/**
	 * Column names of the passenger table, also used as keys for ContentValues and getColumnIndex;
	 * renaming one needs a DATABASE_VERSION bump so existing tables are rebuilt with the new name.
	 */
	private String USER_ID = "userId";
	private String FIST_NAME = "firstName";
	private String LAST_NAME = "lastName";
	private String PHONE = "phone";
	private String EMAIL = "email";
	private String DATA_ENCODE = "dataObjEncode";
	private String DEVICE_TOKEN = "deviceToken";
	private String FLEET_ID = "fleetId";
	private String TIPS = "tips";
	private String EDITED_PROFILE = "editedProfile";
	/**
	 * Built from the name fields above when the instance is created; Java runs field initializers
	 * in textual order, so those fields must stay declared before this one or their names would be
	 * concatenated as null.
	 */
	String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_PASSENGER_INFO + "(" + USER_ID + " TEXT," + FIST_NAME + " TEXT,"
			+ LAST_NAME + " TEXT," + PHONE + " TEXT," + EMAIL + " TEXT," + DATA_ENCODE + " TEXT,"
			+ DEVICE_TOKEN + " TEXT," + FLEET_ID + " TEXT,"
			+ TIPS + " INTEGER,"
			+ EDITED_PROFILE + " INTEGER)";
	/**
	 * Column names of the card table; C_LOCAL_TOKEN is the key that the per-card update, delete
	 * and default methods match on.
	 */
	private String C_CARD_HOLDER = "c_cardHolder";
	private String C_CARD_MASK = "c_cardMask";
	private String C_EXPIRED_DATE = "c_expireddate";
	private String C_CVV = "c_cvv";
	private String C_POSTAL_CODE = "c_postalcode";
	private String C_QR_CODE_IMAGE_URL = "c_qrcodeImageUrl";
	private String C_ID = "c_braintreeId";
	private String C_CROSS_TOKEN = "c_braintreeCrossToken";
	private String C_LOCAL_FLEET_ID = "c_localFleetId";
	private String C_LOCAL_TOKEN = "c_braintreeLocalToken";
	private String C_CARD_TYPE = "c_cardType";
	private String C_PRIVATE_KEYS = "c_privateKeys";
	private String C_IS_DEFAULT = "c_default";
	/**
	 * Same ordering rule as the passenger table; the column order here differs from the field
	 * order, which is harmless because readers look columns up by name.
	 */
	String CREATE_TABLE_CREDIT_CARD = "CREATE TABLE " + TABLE_CREDIT_CARD + "(" + 
                                          C_CARD_MASK + " TEXT," + C_CARD_HOLDER + " TEXT," + C_EXPIRED_DATE
                                          + " TEXT," + C_CVV + " TEXT," + C_POSTAL_CODE + " TEXT," +C_QR_CODE_IMAGE_URL + " TEXT," +
				C_ID + " TEXT," + C_CROSS_TOKEN + " TEXT,"  + C_LOCAL_FLEET_ID + " TEXT," + C_LOCAL_TOKEN + " TEXT," +
				C_CARD_TYPE + " TEXT," + C_PRIVATE_KEYS + " TEXT," + C_IS_DEFAULT + " INTEGER)";
	
	/**
	 * Private so that instances come only from getInstance; the context passed on the first call
	 * is the one kept.
	 */
	private UserInfoDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one helper; later calls ignore their
	 * context argument.
	 */
	public synchronized static UserInfoDB getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfoDB(context);
		}
		return instance;
	}

	/**
	 * Run by the framework on the first getReadableDatabase or getWritableDatabase call when the
	 * database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_INFO);
		db.execSQL(CREATE_TABLE_CREDIT_CARD);
	}

	/**
	 * Drops both tables on a version change, so the profile and cards are lost and must be written
	 * again by the caller.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSENGER_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDIT_CARD);
		onCreate(db);
	}
	
	/**
	 * Returns null when the table is empty; otherwise maps the first row, turning the stored
	 * EDITED_PROFILE 0 or 1 back into a boolean.
	 */
	public UserInfo getPassengerInfo(){
		UserInfo userInfo = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String rawQuery = "SELECT * FROM " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(rawQuery, null);
		if (cursor.moveToFirst()){
			userInfo = new UserInfo();
			userInfo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
			userInfo.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
			userInfo.setLastName(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
			userInfo.setFirstName(cursor.getString(cursor.getColumnIndex(FIST_NAME)));
			userInfo.setAvatar(cursor.getString(cursor.getColumnIndex(DATA_ENCODE)));
			userInfo.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
			userInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(DEVICE_TOKEN)));
			userInfo.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
			userInfo.setTips(cursor.getInt(cursor.getColumnIndex(TIPS)));
			userInfo.setEditedProfile(cursor.getInt(cursor.getColumnIndex(EDITED_PROFILE))!=0);
		}
		cursor.close();
		return userInfo;
	}
	
	/**
	 * True when at least one passenger row exists, whatever it holds; a row with a null userId
	 * still counts.
	 */
	public boolean isHaveUserData(){
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String rawQuery = "SELECT " + USER_ID + " FROM " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(rawQuery, null);
		if (cursor.moveToFirst()){
			result = true;
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the first row's userId, or null both when no row exists and when the stored value is
	 * null.
	 */
	public synchronized String getUserId() {
		String userId = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + USER_ID + " from " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())  {
			userId = cursor.getString(0);
		}
		cursor.close();
		return userId;
	}

	public synchronized String getPhone() {
		String phoneNumber = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + PHONE + " from " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())  {
			phoneNumber = cursor.getString(0);
		}
		cursor.close();
		return phoneNumber;
	}
	
	/**
	 * Falls back to 0 when no row exists, so a caller cannot tell an empty table from a stored tip
	 * of 0.
	 */
	public synchronized int getTip() {
		int tips = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + TIPS + " from " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())  {
			tips = cursor.getInt(cursor.getColumnIndex(TIPS));
		}
		cursor.close();
		return tips;
	}
	
	/**
	 * Returns null both for an empty table and for a stored null fleetId.
	 */
	public synchronized String getFleetId() {
		String fleetId = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + FLEET_ID + " from " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())  {
			fleetId = cursor.getString(cursor.getColumnIndex(FLEET_ID));
		}
		cursor.close();
		return fleetId;
	}
	
	/**
	 * The avatar is kept in the DATA_ENCODE column, the same one addPassengerInfo and
	 * updatePassengerInfo write it to.
	 */
	public synchronized String getAvatar() {
		String avatar = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + DATA_ENCODE + " from " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())  {
			avatar = cursor.getString(cursor.getColumnIndex(DATA_ENCODE));
		}
		cursor.close();
		return avatar;
	}

	public synchronized String getEmail() {
		String email = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + EMAIL + " from " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())  {
			email = cursor.getString(cursor.getColumnIndex(EMAIL));
		}
		cursor.close();
		return email;
	}
	
	/**
	 * Map keys are the literal texts "userId" and "fleetId"; the method returns null, not an empty
	 * map, when the table has no row.
	 */
	public synchronized HashMap<String, String> getUserIdAndFleetId() {
		HashMap<String, String> userIdAndFleetId = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + USER_ID + "," + FLEET_ID + " from " + TABLE_PASSENGER_INFO;
		if(!db.isOpen())
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())  {
			userIdAndFleetId = new HashMap<>();
			userIdAndFleetId.put("userId", cursor.getString(cursor.getColumnIndex(USER_ID)));
			userIdAndFleetId.put("fleetId", cursor.getString(cursor.getColumnIndex(FLEET_ID)));
		}
		else {
			db.close();
		}
		cursor.close();
		return userIdAndFleetId;
	}
	
	/**
	 * Upsert for the single passenger row: update touches every row, and only when it changed none
	 * is a row inserted. The card table is then replaced with the user's card list, so a user
	 * whose credits are null or empty leaves no saved cards.
	 */
	public void addPassengerInfo(UserInfo userInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PHONE, userInfo.getPhone());
		values.put(USER_ID, userInfo.getUserId());
		values.put(LAST_NAME, userInfo.getLastName());
		values.put(FIST_NAME, userInfo.getFirstName());
		values.put(DATA_ENCODE, userInfo.getAvatar());
		values.put(EMAIL, userInfo.getEmail());
		values.put(DEVICE_TOKEN, userInfo.getDeviceToken());
		values.put(FLEET_ID, userInfo.getFleetId());
		values.put(TIPS, userInfo.getTips());
		values.put(EDITED_PROFILE, userInfo.isEditedProfile()?1:0);
		int result = db.update(TABLE_PASSENGER_INFO, values, null, null);
		if (result == 0)
			db.insert(TABLE_PASSENGER_INFO, null, values);
		addCreditCards(userInfo.getCredits());
	}
	
	/**
	 * Writes only the listed profile fields; userId, phone, deviceToken and fleetId keep their
	 * stored values. Since there is no insert fallback, nothing is stored when the table is empty.
	 */
	public void updatePassengerInfo(UserInfo userInfo) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(EMAIL, userInfo.getEmail());
		values.put(FIST_NAME, userInfo.getFirstName());
		values.put(DATA_ENCODE, userInfo.getAvatar());
		values.put(LAST_NAME, userInfo.getLastName());
		values.put(TIPS, userInfo.getTips());
		values.put(EDITED_PROFILE, userInfo.isEditedProfile()?1:0);
		database.update(TABLE_PASSENGER_INFO, values, null, null);
	}

	/**
	 * The where clause "1" matches every row, so all cards are removed before the given list is
	 * inserted; a null or empty list leaves the table empty.
	 */
	public void addCreditCards(List<CreditCard> creditCards){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CREDIT_CARD, "1", null);
		if (creditCards != null && !creditCards.isEmpty()) {
			for (CreditCard card : creditCards) {
				ContentValues values = getContentValues(card);
				db.insert(TABLE_CREDIT_CARD, null, values);
			}
			// Make the first card the default when none is flagged
			if (getCreditCardDefault() == null) {
				// Example: cards A and B both unflagged, so getCreditCardDefault returns null and
				// A's token makes A the default and clears B; if B arrived already flagged,
				// nothing changes.
				updateCreditCardDefault(creditCards.get(0).getLocalToken());
			}
		}
	}
	
	/**
	 * Returns true only when no card was flagged after this insert, in which case the new card
	 * becomes the default and every other card is cleared.
	 */
	public boolean addCreditCard(CreditCard card){
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(card);
		db.insert(TABLE_CREDIT_CARD, null, values);
		if (getCreditCardDefault() == null){
			updateCreditCardDefault(card.getLocalToken());
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Maps a card to a row, including C_LOCAL_TOKEN so later edits and deletes can find it; the
	 * default flag is stored as 1 or 0.
	 */
	private ContentValues getContentValues(CreditCard card){
		ContentValues values = new ContentValues();
		values.put(C_CARD_MASK, card.getCardMask());
		values.put(C_CARD_HOLDER, card.getCardHolder());
		values.put(C_EXPIRED_DATE, card.getExpiredDate());
        // The security code and private keys are not kept on the phone.
        values.putNull(C_CVV);
        values.put(C_POSTAL_CODE, card.getPostalCode());
        values.put(C_QR_CODE_IMAGE_URL, card.getQrcodeImageUrl());
        values.put(C_ID, card.getId());
        values.put(C_CROSS_TOKEN, card.getCrossToken());
		values.put(C_LOCAL_FLEET_ID, card.getLocalFleetId());
		values.put(C_LOCAL_TOKEN, card.getLocalToken());
		values.put(C_CARD_TYPE, card.getCardType());
		values.putNull(C_PRIVATE_KEYS);
		values.put(C_IS_DEFAULT, card.isDefault()?1:0);
		return values;
	}
    
	/**
	 * Returns every card row, or an empty list; on an empty cursor moveToFirst fails and
	 * isAfterLast is true, so the loop body never runs.
	 */
	public List<CreditCard> getCreditCards() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_CREDIT_CARD;
        if(!db.isOpen())
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        List<CreditCard> creditCards = new ArrayList<>();
        while (!cursor.isAfterLast()) {
        	CreditCard card = getCreditCardFromCursor(cursor);
            creditCards.add(card);
            cursor.moveToNext();
        }
		cursor.close();
		return creditCards;
	}
	
	/**
	 * Reads the cursor's current row by column name; the CVV and private-key columns are written
	 * as null by this class, so those fields come back null.
	 */
	private CreditCard getCreditCardFromCursor(Cursor cursor){
    	CreditCard cc = new CreditCard();
        cc.setCardMask(cursor.getString(cursor.getColumnIndex(C_CARD_MASK)));
        cc.setCardHolder(cursor.getString(cursor.getColumnIndex(C_CARD_HOLDER)));
        cc.setExpiredDate(cursor.getString(cursor.getColumnIndex(C_EXPIRED_DATE)));
        cc.setCvv(cursor.getString(cursor.getColumnIndex(C_CVV)));
        cc.setPostalCode(cursor.getString(cursor.getColumnIndex(C_POSTAL_CODE)));
        cc.setQrcodeImageUrl(cursor.getString(cursor.getColumnIndex(C_QR_CODE_IMAGE_URL)));
        cc.setId(cursor.getString(cursor.getColumnIndex(C_ID)));
        cc.setCrossToken(cursor.getString(cursor.getColumnIndex(C_CROSS_TOKEN)));
		cc.setLocalFleetId(cursor.getString(cursor.getColumnIndex(C_LOCAL_FLEET_ID)));
		cc.setLocalToken(cursor.getString(cursor.getColumnIndex(C_LOCAL_TOKEN)));
		cc.setCardType(cursor.getString(cursor.getColumnIndex(C_CARD_TYPE)));
		cc.setPrivateKeys(cursor.getString(cursor.getColumnIndex(C_PRIVATE_KEYS)));
		cc.setDefault(cursor.getInt(cursor.getColumnIndex(C_IS_DEFAULT))!=0);
    	return cc;
	}
	
	/**
	 * Returns the first card with the flag set to 1, or null; the query has no ORDER BY, so if
	 * several are flagged, which one is returned is not fixed.
	 */
	public CreditCard getCreditCardDefault(){
		CreditCard creditCard = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String rawQuery = "select * from " + TABLE_CREDIT_CARD + " where " + C_IS_DEFAULT + "=1";
		if(!db.isOpen())
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		Cursor cursor = db.rawQuery(rawQuery, null);
		if (cursor.moveToFirst()) {
			creditCard = getCreditCardFromCursor(cursor);
			cursor.close();
		}
		else
			cursor.close();
		return creditCard;
	}
	
	/**
	 * Overwrites the fields of the row whose local token matches, leaving the default flag and the
	 * token unchanged; when no row matches, nothing happens.
	 */
	public void editCreditCard(CreditCard creditCard){
		SQLiteDatabase database = this.getWritableDatabase();		
		ContentValues values = new ContentValues();
		values.put(C_CARD_MASK, creditCard.getCardMask());
		values.put(C_CARD_HOLDER, creditCard.getCardHolder());
		values.put(C_EXPIRED_DATE, creditCard.getExpiredDate());
        values.putNull(C_CVV);
        values.put(C_POSTAL_CODE, creditCard.getPostalCode());
        values.put(C_QR_CODE_IMAGE_URL, creditCard.getQrcodeImageUrl());
        values.put(C_ID, creditCard.getId());
        values.put(C_CROSS_TOKEN, creditCard.getCrossToken());
		values.put(C_LOCAL_FLEET_ID, creditCard.getLocalFleetId());
		values.put(C_CARD_TYPE, creditCard.getCardType());
		values.putNull(C_PRIVATE_KEYS);
		database.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(creditCard.getLocalToken())});
	}
	
	/**
	 * Deletes the matching row, then, if the passed card object says it was the default, flags the
	 * row matching topLocalToken so a default remains. It checks the object's isDefault, not the
	 * stored flag, and leaves the other rows' flags as they are.
	 */
	public void deleteCreditCard(CreditCard creditCard, String topLocalToken){
		SQLiteDatabase database = this.getWritableDatabase();		
		database.delete(TABLE_CREDIT_CARD, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(creditCard.getLocalToken())});
		if (creditCard.isDefault()){
			ContentValues values = new ContentValues();
			values.put(C_IS_DEFAULT, 1);
			database.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(topLocalToken)});
		}
	}
	
	/**
	 * Two updates reuse one ContentValues whose value is replaced between them. Example with
	 * tokens a, b and c and a call for b: the first update sets b to 1, the second sets a and c to
	 * 0.
	 */
	public void updateCreditCardDefault(String localToken){
		SQLiteDatabase db = this.getWritableDatabase();		
		ContentValues values = new ContentValues();
		values.put(C_IS_DEFAULT, 1);
		db.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "=?", new String[]{String.valueOf(localToken)});
		values.put(C_IS_DEFAULT, 0);
		db.update(TABLE_CREDIT_CARD, values, C_LOCAL_TOKEN + "!=?", new String[]{String.valueOf(localToken)});
	}

	/**
	 * Empties both tables but keeps the schema, so isHaveUserData returns false afterwards.
	 */
	public void clear(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PASSENGER_INFO, "1", null);
		db.delete(TABLE_CREDIT_CARD, "1", null);
	}
}
