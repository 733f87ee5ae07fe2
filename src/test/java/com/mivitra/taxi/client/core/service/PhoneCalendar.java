/*
 * A small calendar content provider backed by an in-memory SQLite database, with an events table
 * and a reminders table. The first path segment of each URI names the table, so insert, query and
 * delete go straight to it. reminders() joins the two tables into one comparable string.
 */
package com.mivitra.taxi.client.core.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The phone's calendar, as far as reminders use it (events and their reminders). */
public class PhoneCalendar extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) opens an in-memory database that lives as long as this provider
     * object.
     */
    public final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Override public boolean onCreate() {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, eventLocation,"
                + " eventTimezone, dtstart, duration, availability, hasAlarm)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, method, minutes)");
        return true;
    }
    @Override public Uri insert(Uri uri, ContentValues values) {
        // Returns the given URI with the new row id appended; the caller can later pass that URI
        // to delete the same row.
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }
    @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        return db.query(uri.getPathSegments().get(0), columns, where, args, null, null, order);
    }
    @Override public int delete(Uri uri, String where, String[] args) {
        // Only the row whose _id equals the URI's last path segment is deleted, so the count
        // returned is 0 or 1.
        return db.delete(uri.getPathSegments().get(0), "_id=?", new String[]{uri.getLastPathSegment()});
    }
    /**
     * Updates change nothing and report 0 rows.
     */
    @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    @Override public String getType(Uri uri) { return null; }

    /** "title minutes start(s)" of each reminder. */
    public String reminders() {
        // The SQL divides dtstart in milliseconds by 1000 to get seconds. For example,
        // 1797502830000 prints as 1797502830. One entry is made per joined event and reminder
        // pair.
        Cursor c = db.rawQuery("SELECT title || ' ' || minutes || ' ' || (dtstart / 1000) FROM events JOIN reminders ON event_id = events._id", null);
        StringBuilder all = new StringBuilder();
        while (c.moveToNext()) all.append(c.getString(0)).append(';');
        c.close();
        return all.toString();
    }
}
