/*
 * Applies booking events pushed by the server to the locally stored bookings and turns each into a
 * user notification. Each public handler reads the booking id from the payload and loads the
 * stored Book from BookDB. It then updates or deletes that row and hands the Book or a Receipt to
 * QUpNotificationManager together with a localized message. The handlers share calendar helpers:
 * addRemind creates a reminder event for a pre-booked ride, and deleteRemind finds that event
 * again by its title. A JSONException from a missing or mistyped key stops the handler, and the
 * stack trace is printed.
 */
package com.mivitra.taxi.client.core.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.util.DateUtil;
import com.mivitra.taxi.client.core.util.NumberUtil;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleServerAction {
    /**
     * Merges the driver, cancellation policy, currency and driver location data from an accept
     * message into the stored booking, persists it, and notifies. An unknown bookId does nothing.
     * Every key read with getString inside drvInfo is required: if one is missing, the handler
     * stops before updateBookRequest and nothing is saved.
     */
    public static void onAcceptJob(JSONObject mData, int minutesToShowRemind, Context context, QUpNotificationManager mNotificationManager) {
        String msg;
        try {
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                msg = context.getString(R.string.booking_accepted);
                // A booking already in CONFIRM or CONFIRM_PRE is being accepted again, so the user
                // sees the re-accepted text instead.
                if (book.getStatus() == Book.CONFIRM || book.getStatus() == Book.CONFIRM_PRE) {
                    msg = context.getString(R.string.booking_re_accepted);
                }
                if (mData.has("drvInfo")) {
                    JSONObject drvInfo = mData.getJSONObject("drvInfo");
                    book.setVehicleType(drvInfo.getString("vehicleType"));
                    book.setLiked(drvInfo.getString("liked"));
                    book.setPlateNumber(drvInfo.getString("plateNumber"));
                    book.setDriverFirstName(drvInfo.getString("firstName"));
                    book.setDriverLastName(drvInfo.getString("lastName"));
                    // A current-millis value is appended to the avatar address, so the stored URL
                    // differs on every acceptance even when the image path is the same.
                    book.setDriverAvatar(drvInfo.getString("avatar") + "?&amp;" + System.currentTimeMillis());
                    book.setDriverPhone(drvInfo.getString("phone"));
                    if (drvInfo.has("fleetId")) {
                        book.setFleetId(drvInfo.getString("fleetId"));
                    }
                }
                if (mData.has("cancelInfo")) {
                    JSONObject cancelInfo = mData.getJSONObject("cancelInfo");
                    if (cancelInfo.has("policies")) {
                        JSONObject policies = cancelInfo.getJSONObject("policies");
                        if (policies.has("value")) {
                            book.setPolicies(policies.getString("value"));
                        }
                    }
                }
                if (mData.has("currencySymbol")) {
                    book.setCurrencySymbol(mData.getString("currencySymbol"));
                }
                if (mData.has("currencyISO")) {
                    book.setCurrencyISO(mData.getString("currencyISO"));
                }
                if (mData.has("offeredInfo")) {
                    JSONObject offeredInfo = mData.getJSONObject("offeredInfo");
                    if (offeredInfo.has("location")) {
                        JSONObject jsonLocation = offeredInfo.getJSONObject("location");
                        if (jsonLocation.has("lat")) {
                            book.setDriverLat(jsonLocation.getDouble("lat"));
                        }
                        if (jsonLocation.has("lon")) {
                            book.setDriverLon(jsonLocation.getDouble("lon"));
                        }
                    }
                }

                // This check uses the status from before the server status is applied below, so a
                // reminder is added only for a booking that was still PRE when this message
                // arrived.
                if (book.getStatus() == Book.PRE) {
                    addRemind(context, minutesToShowRemind, book);
                }

                //check status to update UI
                boolean isChanged = (book.getStatus() == Book.CONFIRM);
                // update book in bookDB ...
                book.setStatus(mData.getString("status"));
                // The status comparison above has to come before this line, because setStatus
                // overwrites the old value.
                BookDB.getInstance(context).updateBookRequest(book);

                // The -2 update flag is set on the in-memory copy after saving. It only travels
                // with the notification, and only when a CONFIRM booking becomes CONFIRM_PRE.
                if (isChanged && book.getStatus() == Book.CONFIRM_PRE) {
                    book.setUpdateStatus(-2);
                }

                mNotificationManager.pushNotificationBook(book, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a booking the driver reported as a no-show and notifies with a receipt built from
     * ticketDetail. The message names the formatted total only when charge is true.
     */
    public static void onNoShowJob(JSONObject mData, Context context, QUpNotificationManager mNotificationManager) {
        String msg = context.getString(R.string.inform_no_show);
        try {
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                // The row is deleted before ticketDetail and charge are read. If either key is
                // missing, the booking is gone but no notification is sent.
                BookDB.getInstance(context).deleteBooking(bookId);
                Receipt ticket = new Gson().fromJson(mData.getJSONObject("ticketDetail").toString(), Receipt.class);
                if (mData.getBoolean("charge")) {
                    String formattedPrice = NumberUtil.roundNumber(ticket.getCurrencyISO(), ticket.getTotal());
                    msg = context.getString(R.string.inform_no_show_charged, formattedPrice);
                }

                ticket.setTransactionStatus(Receipt.NOSHOW);
                ticket.setPaidBy("No show");
                mNotificationManager.pushNotificationReceipt(ticket, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only notifies that the driver has arrived. The stored booking is not changed.
     */
    public static void onArrived(JSONObject mData, Context context, QUpNotificationManager mNotificationManager) {
        String msg;
        try{
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                msg = context.getString(R.string.booking_arrived);
                mNotificationManager.pushNotificationBook(book, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server found no driver. A PRE booking is reset to PENDING and saved, while other
     * statuses are left as they are. The try-dispatch message is sent in both cases.
     */
    public static void onNoDriver(JSONObject mData, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                if (book.getStatus() == Book.PRE) {
                    book.setStatus(Book.PENDING);
                    BookDB.getInstance(context).updateBook(book);
                    // The -2 flag is set after updateBook, so it reaches the notification but is
                    // not written to the database.
                    book.setUpdateStatus(-2);
                }
                mNotificationManager.pushNotificationBook(book, context.getString(R.string.try_dispatch));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a completion receipt only from the payload and passes its fields one by one to the
     * notification manager. BookDB is not touched. The booking id comes from ticket, not from the
     * top level.
     */
    public static void onCompleteJob(JSONObject mData, Context context, QUpNotificationManager mNotificationManager, boolean isFromNotification) {
        String msg;
        try {
            msg = context.getString(R.string.success_payment);
            // This paymentBy only picks the message text. The value sent with the receipt is
            // worked out again below from payment.type.
            if (mData.has("paymentBy")) {
                int paymentBy = mData.getInt("paymentBy");
                // 0 means the ride was paid by credit card
                if (paymentBy == 0) {
                    msg = context.getString(R.string.success_payment_cc);
                }
            }

            JSONObject ticket = mData.getJSONObject("ticket");
            String bookId = ticket.getString("bookId");
            String currencyISO = ticket.getString("currencyISO");
            // total, fare and subTotal are rounded to two decimals by NumberUtil before narrowing
            // to float. The other amounts are passed unrounded as doubles.
            float total = (float) NumberUtil.round(ticket.getDouble("total"),2);
            String type = mData.getJSONObject("payment").getString("type");
            // Any payment type other than exactly "cash" maps to 1. "cash" maps to 0, so "card" or
            // "Cash" both give 1.
            int paymentBy = !type.equals("cash")? 1:0;
            double tip = ticket.getDouble("tip");
            double promoAmount = ticket.getDouble("promoAmount");
            double airportSurcharge = ticket.getDouble("airportSurcharge");
            float fare = (float) NumberUtil.round(ticket.getDouble("fare"),2);
            float subTotal = (float) NumberUtil.round(ticket.getDouble("subTotal"),2);
            double techFee = ticket.getDouble("techFee");
            double heavyTraffic = ticket.getDouble("heavyTraffic");
            boolean techFeeActive =  ticket.getBoolean("techFeeActive");
            mNotificationManager.pushNotificationReceiptComplete(bookId,currencyISO,total,paymentBy,tip,promoAmount,airportSurcharge,fare,subTotal,techFee,heavyTraffic,msg,isFromNotification,techFeeActive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a job cancelled by the operator or the driver. It deletes the booking, builds a
     * receipt from the whole payload plus addresses and driver name from the stored booking,
     * removes the calendar reminder, and notifies. canceller is required, so a payload without it
     * stops before any deletion.
     */
    public static void onCancelJob(JSONObject mData, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = mData.getString("bookId");
            String canceller = mData.getString("canceller");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                BookDB.getInstance(context).deleteBooking(bookId);
                String msg ;
                // The entire payload is mapped onto Receipt, so its top-level keys fill matching
                // Receipt fields. The lines below then override the location, status and payer
                // values.
                Receipt ticket = new Gson().fromJson(mData.toString(), Receipt.class);
                ticket.setPickup(book.getPickup().getAddress());
                // The destination is optional on a booking, so the receipt destination stays as
                // deserialized when the booking has none.
                if (book.getDestination()!= null)
                    ticket.setDestination(book.getDestination().getAddress());
                ticket.setTransactionStatus(canceller);

                // Joins whichever driver names are non-empty. "Ann" and "Lee" give "Ann Lee", a
                // last name alone gives "Lee", and when both are empty the driver name is set to
                // null.
                String fullName = null;
                if (!TextUtils.isEmpty(book.getDriverFirstName())) {
                    fullName = book.getDriverFirstName();
                }
                if (!TextUtils.isEmpty(book.getDriverLastName())) {
                    fullName = fullName == null ? book.getDriverLastName() : fullName + " " + book.getDriverLastName();
                }
                ticket.setDriverName(fullName);

                // Only the exact value "CC" counts as an operator cancellation. Every other
                // canceller value takes the driver branch.
                if (canceller != null && canceller.equals("CC")) {
                    // CC canceled the job
                    ticket.setPaidBy("Canceled by CC");
                    msg = context.getString(R.string.operator_cancel_request);
                } else {
                    ticket.setPaidBy("Canceled by driver");
                    // Driver canceled the job
                    boolean charge = mData.getBoolean("charge");
                    // With a charge, the tech fee is split out of the total. For example, total 20
                    // and techFee 1.5 give subTotal 18.5 and fare 18.5, and the message shows the
                    // formatted total of 20.
                    if (charge) {
                        double techFee = mData.getDouble("techFee");
                        ticket.setTechFee(techFee);
                        ticket.setSubTotal(ticket.getTotal() - ticket.getTechFee());
                        ticket.setFare(ticket.getTotal() - ticket.getTechFee());
                        msg = context.getString(R.string.confirm_cancel_book_charge, NumberUtil.roundNumber(ticket.getCurrencyISO(), ticket.getTotal()));
                    } else {
                        msg = context.getString(R.string.inform_job_cancel);
                    }
                }

                // The reminder is looked up by the booking id, so it must be deleted before the
                // notification so it cannot fire later for a cancelled ride.
                deleteRemind(context, bookId);
                mNotificationManager.pushNotificationReceipt(ticket, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the booking and sends the user to the home screen with a completed-without-payment
     * message. No receipt is built.
     */
    public static void onIncident(JSONObject mData, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                BookDB.getInstance(context).deleteBooking(bookId);
                String msg = context.getString(R.string.receipt_complete_without_payment);
                mNotificationManager.pushNotificationToHome(book, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies an operator edit to the stored booking. dt is required, while request, time and each
     * key inside them are optional. Only keys that are present overwrite the booking, so absent
     * fields keep their stored values. The booking is saved and then the user is notified.
     */
    public static void onEditBookCC(JSONObject mData, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                JSONObject dt = mData.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject jsonRequest = dt.getJSONObject("request");
                    if (jsonRequest.has("destination")) {
                        // Pickup and destination are replaced as whole objects decoded by Gson,
                        // not merged field by field with the old location.
                        BookingLocation destination = new Gson().fromJson(jsonRequest.getJSONObject("destination").toString(), BookingLocation.class);
                        book.setDestination(destination);
                    }
                    if (jsonRequest.has("pickup")) {
                        BookingLocation pickup = new Gson().fromJson(jsonRequest.getJSONObject("pickup").toString(), BookingLocation.class);
                        book.setPickup(pickup);
                    }
                    if (jsonRequest.has("vehicleTypeRequest")) {
                        book.setVehicleTypeRequest(jsonRequest.getString("vehicleTypeRequest"));
                    }
                    if (jsonRequest.has("note")) {
                        book.setNote(jsonRequest.getString("note"));
                    }
                }

                if (dt.has("time")) {
                    JSONObject jsonTime = dt.getJSONObject("time");
                    if (jsonTime.has("pickUpTime")) {
                        book.setPickUpTime(jsonTime.getString("pickUpTime"));
                    }
                }
                BookDB.getInstance(context).updateBook(book);
                String msg = context.getString(R.string.edit_booking_by_cc);
                mNotificationManager.pushNotificationBook(book, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same merge rules as onEditBookCC but only saves the booking. No notification is
     * sent, so the change appears only where the database is read again.
     */
    public static void onUpdateBookReservation(JSONObject mData, Context context) {
        try {
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                JSONObject dt = mData.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject jsonRequest = dt.getJSONObject("request");
                    if (jsonRequest.has("destination")) {
                        BookingLocation destination = new Gson().fromJson(jsonRequest.getJSONObject("destination").toString(), BookingLocation.class);
                        book.setDestination(destination);
                    }
                    if (jsonRequest.has("pickup")) {
                        BookingLocation pickup = new Gson().fromJson(jsonRequest.getJSONObject("pickup").toString(), BookingLocation.class);
                        book.setPickup(pickup);
                    }
                    if (jsonRequest.has("vehicleTypeRequest")) {
                        book.setVehicleTypeRequest(jsonRequest.getString("vehicleTypeRequest"));
                    }
                    if (jsonRequest.has("note")) {
                        book.setNote(jsonRequest.getString("note"));
                    }
                }

                if (dt.has("time")) {
                    JSONObject jsonTime = dt.getJSONObject("time");
                    if (jsonTime.has("pickUpTime")) {
                        book.setPickUpTime(jsonTime.getString("pickUpTime"));
                    }
                }
                BookDB.getInstance(context).updateBook(book);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a trip as started. It sets CONFIRM in the database, stores the driver location,
     * removes the reminder and notifies.
     */
    public static void onStartTrips(JSONObject mData, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = mData.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                String msg = context.getString(R.string.booking_started);
                // This writes only the status column by id. The loaded book object is set to
                // CONFIRM separately below, so the notification carries the new status.
                BookDB.getInstance(context).updateStatus(book.getBookId(), Book.CONFIRM);
                if (mData.has("offeredInfo")) {
                    JSONObject offeredInfo = mData.getJSONObject("offeredInfo");
                    if (offeredInfo.has("location")) {
                        JSONObject jsonLocation = offeredInfo.getJSONObject("location");
                        // A missing lat or lon is stored as 0, so a location with only "lat": 12.5
                        // is saved as (12.5, 0).
                        double lat = 0;
                        double lon = 0;
                        if (jsonLocation.has("lat")) {
                            lat = jsonLocation.getDouble("lat");
                        }
                        if (jsonLocation.has("lon")) {
                            lon = jsonLocation.getDouble("lon");
                        }
                        BookDB.getInstance(context).updateDriverLocation(lat, lon, book.getBookId());
                    }
                }
                book.setStatus(Book.CONFIRM);
                // Once the trip has started the reminder is no longer needed, so it is deleted by
                // booking id.
                deleteRemind(context, book.getBookId());
                book.setUpdateStatus(-2);
                mNotificationManager.pushNotificationBook(book, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a calendar event at the booking's pickup time and attaches an alert reminder that
     * fires the given number of minutes before it. The event title carries the booking id, and
     * deleteRemind later finds the event by that exact title.
     */
    public static void addRemind(Context context, int minutes, Book mBook) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The pickup time string is parsed by DateUtil.parseDateGTM, and the event start is stored
        // as epoch milliseconds.
        values.put(CalendarContract.Events.DTSTART, DateUtil.parseDateGTM(mBook.getPickUpTime()).getTime());
        values.put(CalendarContract.Events.TITLE, context.getString(R.string.title_reminder, mBook.getBookId()));
        values.put(CalendarContract.Events.DESCRIPTION, mBook.getNote());
        values.put(CalendarContract.Events.EVENT_LOCATION, mBook.getPickup().getAddress());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // The duration evaluates to "+P0H", so the event has zero length at the pickup time.
        values.put(CalendarContract.Events.DURATION, "+P" + (0) + "H");
        values.put(CalendarContract.Events.HAS_ALARM, true);

        // insert returns the new event's URI, or null when nothing was inserted. In that case no
        // reminder row is added.
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri != null) {
            try {
                // The event id is the last path segment of the returned URI. A parse or
                // reminder-insert failure is caught and ignored, which leaves the event without an
                // alarm.
                long eventID = Long.parseLong(uri.getLastPathSegment());

                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                reminders.put(CalendarContract.Reminders.MINUTES, minutes);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Removes the reminder event whose title matches the one addRemind builds for this bookId.
     * Only the first matching event is deleted, so a second event with the same title would stay.
     */
    public static void deleteRemind(Context context,String bookId) {
        final String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Events._ID,                           // 0
        };
        ContentResolver cr = context.getContentResolver();
        // The title is passed as a selection argument rather than concatenated, so characters in
        // the booking id cannot change the query.
        Cursor cur = cr.query(CalendarContract.Events.CONTENT_URI,
                EVENT_PROJECTION,
                "((" + CalendarContract.Events.TITLE + " = ?))",
                new String[]{context.getString(R.string.title_reminder, bookId)},
                null);

        if (cur.moveToFirst()) {

            // The id column is looked up by name and turned into an event URI for the delete call.
            long id = cur.getLong(cur.getColumnIndex(CalendarContract.Events._ID));
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            context.getContentResolver().delete(deleteUri, null, null);
        }
        // The cursor is closed whether or not a row matched.
        cur.close();

    }
}
