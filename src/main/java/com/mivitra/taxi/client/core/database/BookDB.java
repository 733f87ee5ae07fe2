package com.mivitra.taxi.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the passenger's bookings and of the chat with their drivers. A booking is kept
 * whole as Gson JSON, one row per bookId, next to its status: status PRE (4) and CONFIRM_PRE (5)
 * are the reservations, every other status a booking. Rows keep the order they first came in.
 * Called from socket and push threads too, hence synchronized.
 */
public class BookDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "book.db";
	private static final int DATABASE_VERSION = 1;
	private static String TABLE_BOOK = "book";
	private static String TABLE_MESSAGE = "message";

	private static BookDB instance = null;

	private String BOOK_ID = "bookId";
	private String STATUS = "status";
	private String DATA = "data";
	private String M_ID = "id";
	private String M_IS_SENDER = "isSender";
	private String M_BODY = "body";
	private String M_TIME = "time";

	String CREATE_TABLE_BOOK = "CREATE TABLE " + TABLE_BOOK + "(" + BOOK_ID + " TEXT PRIMARY KEY,"
			+ STATUS + " INTEGER," + DATA + " TEXT)";
	String CREATE_TABLE_MESSAGE = "CREATE TABLE " + TABLE_MESSAGE + "(" + M_ID + " TEXT PRIMARY KEY,"
			+ BOOK_ID + " TEXT," + M_IS_SENDER + " INTEGER," + M_BODY + " TEXT," + M_TIME + " TEXT,"
			+ STATUS + " INTEGER)";

	private Gson gson = new Gson();

	private BookDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}

	public static synchronized BookDB getInstance(Context context) {
		if (instance == null) {
			instance = new BookDB(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_BOOK);
		db.execSQL(CREATE_TABLE_MESSAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		onCreate(db);
	}

	private ContentValues getContentValues(Book book) {
		ContentValues values = new ContentValues();
		values.put(BOOK_ID, book.getBookId());
		values.put(STATUS, book.getStatus());
		values.put(DATA, gson.toJson(book));
		return values;
	}

	/**
	 * Replaces the stored booking with the same bookId, or adds it.
	 */
	public synchronized void addBook(Book book) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(book);
		int result = db.update(TABLE_BOOK, values, BOOK_ID + "=?", new String[]{book.getBookId()});
		if (result == 0)
			db.insert(TABLE_BOOK, null, values);
	}

	public synchronized void addListBooking(List<Book> books) {
		for (Book book : books) {
			addBook(book);
		}
	}

	/**
	 * Returns null when the booking is not stored.
	 */
	public synchronized Book getBooking(String bookId) {
		Book book = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + DATA + " FROM " + TABLE_BOOK + " WHERE " + BOOK_ID + "=?",
				new String[]{bookId});
		if (cursor.moveToFirst()) {
			book = gson.fromJson(cursor.getString(0), Book.class);
		}
		cursor.close();
		return book;
	}

	/**
	 * One page of the bookings or of the reservations. Returns null, not an empty list, when none
	 * of that page is stored, so the caller asks the server for it.
	 */
	public synchronized List<Book> getListBooking(int skip, int limit, boolean isReservation) {
		List<Book> books = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String rawQuery = "SELECT " + DATA + " FROM " + TABLE_BOOK + " WHERE " + STATUS
				+ (isReservation ? " IN (?,?)" : " NOT IN (?,?)") + " ORDER BY rowid LIMIT ? OFFSET ?";
		Cursor cursor = db.rawQuery(rawQuery, new String[]{String.valueOf(Book.PRE),
				String.valueOf(Book.CONFIRM_PRE), String.valueOf(limit), String.valueOf(skip)});
		if (cursor.moveToFirst()) {
			books = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				books.add(gson.fromJson(cursor.getString(0), Book.class));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return books;
	}

	/**
	 * Writes the whole booking as given (the caller read it from here and merged the change into
	 * it). A booking no longer stored is not added back.
	 */
	public synchronized void updateBook(Book book) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(TABLE_BOOK, getContentValues(book), BOOK_ID + "=?", new String[]{book.getBookId()});
	}

	/**
	 * Same as updateBook; used when a driver took the booking (driver, status, currency, policies).
	 */
	public synchronized void updateBookRequest(Book book) {
		updateBook(book);
	}

	public synchronized void updateStatus(String bookId, int status) {
		Book book = getBooking(bookId);
		if (book != null) {
			book.setStatus(status);
			updateBook(book);
		}
	}

	/**
	 * The passenger was dropped off at this destination.
	 */
	public synchronized void updateStatusDropOff(String bookId, BookingLocation destination) {
		Book book = getBooking(bookId);
		if (book != null) {
			book.setStatus(Book.DROP_OFF);
			book.setDestination(destination);
			updateBook(book);
		}
	}

	public synchronized void updateDestination(String bookId, BookingLocation destination) {
		Book book = getBooking(bookId);
		if (book != null) {
			book.setDestination(destination);
			updateBook(book);
		}
	}

	public synchronized void updateDriverLocation(double lat, double lon, String bookId) {
		Book book = getBooking(bookId);
		if (book != null) {
			book.setDriverLat(lat);
			book.setDriverLon(lon);
			updateBook(book);
		}
	}

	/**
	 * Removes the booking and its chat.
	 */
	public synchronized void deleteBooking(String bookId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BOOK, BOOK_ID + "=?", new String[]{bookId});
		db.delete(TABLE_MESSAGE, BOOK_ID + "=?", new String[]{bookId});
	}

	/**
	 * Removes every booking. The chat stays, because the bookings are cleared and loaded again on
	 * each refresh from the server.
	 */
	public synchronized void clear() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BOOK, "1", null);
	}

	private void addMessage(Message message, String bookId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(M_ID, message.getId());
		values.put(BOOK_ID, bookId);
		values.put(M_IS_SENDER, message.isSender() ? 1 : 0);
		values.put(M_BODY, message.getMessage());
		values.put(M_TIME, message.getTime());
		values.put(STATUS, message.getStatus());
		// A message the server delivers twice is kept once.
		db.insertWithOnConflict(TABLE_MESSAGE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public synchronized void addMessageSend(Message message, String bookId) {
		addMessage(message, bookId);
	}

	public synchronized void addMessageReceiver(Message message, String bookId) {
		addMessage(message, bookId);
	}

	/**
	 * The chat of a booking, oldest first.
	 */
	public synchronized ArrayList<Message> getMessages(String bookId) {
		ArrayList<Message> messages = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " + BOOK_ID + "=? ORDER BY rowid",
				new String[]{bookId});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			messages.add(new Message(cursor.getString(cursor.getColumnIndex(M_ID)),
					cursor.getInt(cursor.getColumnIndex(M_IS_SENDER)) != 0,
					cursor.getString(cursor.getColumnIndex(M_BODY)),
					cursor.getString(cursor.getColumnIndex(M_TIME)),
					cursor.getInt(cursor.getColumnIndex(STATUS))));
			cursor.moveToNext();
		}
		cursor.close();
		return messages;
	}

	public synchronized void updateMessageStatus(String messageId, int status) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(STATUS, status);
		db.update(TABLE_MESSAGE, values, M_ID + "=?", new String[]{messageId});
	}
}
