/*
 * Turns booking, receipt, inbox and chat events into system notifications and, for booking
 * changes, also posts Otto events on the shared bus so screens already open can update or close.
 * Each public push method builds an Intent for the screen the user should land on, then hands it
 * to pushNotification, which wraps it in a PendingIntent, clears the app's existing notifications
 * and posts a new one. Notification ids are the booking id parsed as an int, except inbox
 * messages, which use the current time. The context used throughout is the running PsgActivity
 * when one exists, otherwise the one given at construction.
 */
package com.mivitra.taxi.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.AndroidRuntimeException;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateReceiptEvent;
import com.mivitra.taxi.library.util.DeviceUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

public class QUpNotificationManager {

	//  direct tag
	public static final String TAG = "direct_tag";
	private NotificationManager nm;
	/**
	 * Assigned by pushNotificationReceiptComplete, outside a notification-originated call, with
	 * the payment-screen intent whenever it is not started directly.
	 */
	public static Intent currentIntent;

	private Bus mBus;

	/**
	 * Extra that pushNotification sets to true on every intent it wraps, so the opened screen can
	 * tell it was launched from a notification.
	 */
	public static final String IS_FROM_NOTIFICATION = "is_from_notification";

	private Context mContext;
	public QUpNotificationManager(Context context, NotificationManager nm, Bus bus) {
		this.mBus = bus;
		this.nm = nm ;
		mContext = context;
	}

	/**
	 * Re-evaluated on every call, so two calls within one method can return different contexts if
	 * the current activity changes in between.
	 */
	public Context getContext() {
		if(PsgActivity.getInstance() != null) {
			return PsgActivity.getInstance();
		}
		else {
			return this.mContext;
		}
	}

	public void pushNotificationBook(Book book, String message) {

		Intent intent = new Intent();
		// The update event is posted before the notification is built; parseInt below throws
		// NumberFormatException for a non-numeric booking id, after the event has already gone
		// out.
		mBus.post(new UpdateBookEvent(book));
		intent.setClass(getContext(), MyBookDetailActivity.class);
		intent.putExtra("book", book.getBookId());
		pushNotification(Integer.parseInt(book.getBookId()), message, intent);
	}

	public void pushNotificationToHome(Book book, String message) {
		Intent intent = new Intent();
		// Marking the book REMOVE and posting FinishEvent tells listeners to drop the booking and
		// close its screens; tapping this notification opens the main screen rather than the
		// booking detail.
		book.setUpdateStatus(Book.REMOVE);
		mBus.post(new UpdateBookEvent(book));
		mBus.post(new FinishEvent(book.getBookId()));
		intent.setClass(getContext(), QUpMainActivity.class);

		pushNotification(Integer.parseInt(book.getBookId()), message, intent);
	}

	public void pushNotificationReceipt(Receipt receipt, String message) {
		// Only the booking id is known here, so a bare Book is built just to carry the REMOVE
		// update.
		Book book = new Book(receipt.getBookId());
		book.setUpdateStatus(Book.REMOVE);
		mBus.post(new UpdateBookEvent(book));
		mBus.post(new UpdateReceiptEvent(receipt, message));

		Intent intent = new Intent(getContext(), ReceiptDetailActivity.class).putExtra("receipt", receipt);

		pushNotification(Integer.parseInt(receipt.getBookId()), message, intent);
	}

	public void pushNotificationNewInbox(Inbox inbox, String message){
		Intent intent = new Intent(getContext(), QUpMainActivity.class);
		FragmentEvent fragmentEvent = new FragmentEvent(6, inbox);
		intent.putExtra("event", fragmentEvent);
		// Casting the millisecond clock to int keeps its low 32 bits, giving a fresh id for each
		// inbox notification; the id can be negative.
		pushNotification((int) System.currentTimeMillis(), message, intent);
	}

	public void pushNotificationReceiptComplete(String bookCode, String currencyISO
			, double totalAmount, int paymentType, double tipAmount
			, double promoAmount, double airportSurcharge, double fare , double subTotal
			, double techFee, double heavyTraffic, String message, boolean isFromNotification,
												boolean isLimo){

		Book book = new Book(bookCode);
		book.setUpdateStatus(Book.REMOVE);
		mBus.post(new UpdateBookEvent(book));
		Intent intent = new Intent(getContext(), PaymentCompletedActivity.class);

		intent.putExtra("receipt_symbol", currencyISO);
		intent.putExtra("receipt_total", totalAmount);
		intent.putExtra("receipt_payment_type", paymentType);
		intent.putExtra("receipt_tip", tipAmount);
		intent.putExtra("receipt_promo", promoAmount);
		intent.putExtra("receipt_bookId", bookCode);

		intent.putExtra("fare", fare);
		intent.putExtra("subTotal", subTotal);
		intent.putExtra("techFeeActive", isLimo);

		// When the app is visible the payment screen opens at once instead of a notification;
		// NEW_TASK allows starting from a non-activity context and CLEAR_TOP removes activities
		// above an existing instance.
		try{
			// if app visible, receive notification in-app
			if(DeviceUtil.isAppVisible(getContext())) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intent);
			}
			else {

				// The intent is stored only when this call did not itself come from a
				// notification.
				if(!isFromNotification) {
					QUpNotificationManager.currentIntent = intent;
				}
				pushNotification(Integer.parseInt(bookCode), message, intent);
			}
		}
		catch (AndroidRuntimeException ex){
			if(!isFromNotification ) {
				QUpNotificationManager.currentIntent = intent;
			}
			pushNotification(Integer.parseInt(bookCode), message, intent);
			ex.printStackTrace();
		}

		//delete booking
		BookDB.getInstance(getContext()).deleteBooking(bookCode);
	}

	public void pushNotificationMessage(String bookId, String message) {
		// Skipped only when this booking's messages screen is the current context and the app is visible.
		if((!(getContext() instanceof MessagesActivity)) || !DeviceUtil.isAppVisible(getContext())
				|| !bookId.equals(((MessagesActivity) getContext()).getIntent().getStringExtra("book"))) {
			Intent intent = new Intent(getContext(), MessagesActivity.class);
			intent.putExtra("book", bookId);
			pushNotification(Integer.parseInt(bookId), message, intent);
		}
	}

	/**
	 * Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent that matches this
	 * one and creates a new one, so the newest extras are delivered.
	 */
	private void pushNotification(int id, String message, Intent intent) {
		intent.putExtra(IS_FROM_NOTIFICATION, true);
		PendingIntent pi;
		pi = PendingIntent.getActivity(getContext(), 0 , intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.BigTextStyle bigTextStyle=new NotificationCompat.BigTextStyle()
				.setBigContentTitle(getContext().getString(R.string.app_name))
				.bigText(message);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
				.setTicker(message)
				.setContentTitle(getContext().getString(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_notification)
				.setAutoCancel(true)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setLights(Color.RED, 3000, 3000)
				.setSound(alarmSound)
				.setStyle(bigTextStyle)
				.setContentIntent(pi);
		// cancelAll clears every notification the app has posted, so each new notification
		// replaces all earlier ones rather than stacking.
		nm.cancelAll();
		nm.notify(TAG, id, builder.build());
		Log.d(TAG + " notification", String.valueOf(id));
	}

}
