/*
 * Shows one booking, taken from BookDB under the id in the "book" extra, and keeps it current
 * through bus events. A matching UpdateBookEvent replaces the booking and redraws it, or closes
 * the screen when its status is -1. An UpdateLocationEvent for the same id updates only the driver
 * position, and a FinishEvent for it closes the screen. Cancelling asks for confirmation, then
 * sends a cancel request over the socket while a progress dialog shows. The CancelResponseEvent
 * either publishes the booking as removed and closes the screen, or shows a failure toast.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtil;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Detail of one booking, read from BookDB by the "book" extra. It follows the booking's updates
 * and the driver's position, cancels the booking and opens the chat with the driver.
 */
public class MyBookDetailActivity extends PsgActivity {

    @InjectView(R.id.tvStatusDetail)
    TextView tvStatus;
    @InjectView(R.id.tvPickUpDetail)
    TextView tvPickUp;
    @InjectView(R.id.tvDestinationDetail)
    TextView tvDestination;
    @InjectView(R.id.tvTimeDetail)
    TextView tvTime;
    @InjectView(R.id.ivDriverAvatar)
    ImageView ivDriverAvatar;
    @InjectView(R.id.tvDriverName)
    TextView tvDriverName;
    @InjectView(R.id.tvCarDetail)
    TextView tvCar;
    @InjectView(R.id.tvDriverLocation)
    TextView tvDriverLocation;
    @InjectView(R.id.btnChat)
    Button btnChat;
    @InjectView(R.id.btnCancelBook)
    Button btnCancelBook;

    @Inject
    ActionBar mActionBar;

    @Inject
    Picasso mPicasso;

    private Book mBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceNotRunning();
        super.onCreate(savedInstanceState);
        // The extra holds the booking id, and a booking that cannot be found leads to the early
        // finish below.
        mBook = BookDB.getInstance(this).getBooking(getIntent().getStringExtra("book"));
        // A booking already gone from the store (finished or cancelled) has nothing to show.
        if (mBook == null) {
            finish();
            return;
        }
        // The label string and the booking id are joined by a colon with no space.
        mActionBar.setTitle(getString(R.string.bookId) + ":" + mBook.getBookId());
        showBook();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mybook_detail_activity;
    }

    public Book getBook() {
        return mBook;
    }

    private void showBook() {
        // Every text field is set on each call, with both branches of each condition writing a
        // value, so a redraw after an update overwrites what the earlier booking showed.
        tvStatus.setText(mBook.getStatusString());
        tvPickUp.setText(mBook.getPickup().getAddress());
        // The text is left empty when the booking has no destination.
        tvDestination.setText(mBook.getDestination() != null ? mBook.getDestination().getAddress() : "");
        // "Now" marks a booking for now rather than a time.
        tvTime.setText(Book.BOOK_NOW.equals(mBook.getPickUpTime()) ? getString(R.string.now) : DateUtil.formatDate(mBook.getPickUpTime()));
        tvCar.setText(mBook.getVehicleTypeAndPlat());

        // Driver rows stay empty until a driver accepts the booking.
        boolean hasDriver = !TextUtils.isEmpty(mBook.getDriverFirstName());
        // First and last name are joined by a single space.
        tvDriverName.setText(hasDriver ? String.format("%s %s", mBook.getDriverFirstName(), mBook.getDriverLastName()) : "");
        if (hasDriver && !TextUtils.isEmpty(mBook.getDriverAvatar())) {
            // The avatar value is appended to the image base URL from DeviceDB. When there is no
            // driver or no avatar, the image keeps whatever it showed before.
            mPicasso.load(DeviceDB.getInstance(this).getImageUrl() + mBook.getDriverAvatar()).into(ivDriverAvatar);
        }
        // Uses the coordinates stored on the booking, so after an update it shows whatever
        // position the new booking carries.
        showDriverLocation(mBook.getDriverLat(), mBook.getDriverLon());
        btnChat.setVisibility(hasDriver ? View.VISIBLE : View.GONE);
        // Once the passenger is in the car the booking can no longer be cancelled.
        boolean canCancel = mBook.getStatus() != Book.IN_CAR && mBook.getStatus() != Book.DROP_OFF;
        btnCancelBook.setVisibility(canCancel ? View.VISIBLE : View.GONE);
    }

    /**
     * 0, 0 means no position has been received yet.
     */
    private void showDriverLocation(double lat, double lon) {
        // Both coordinates must be exactly zero to hide the text, so lat 0 with lon 10 is still
        // shown. The two values are the format arguments of driver_location.
        tvDriverLocation.setText(lat == 0 && lon == 0 ? "" : getString(R.string.driver_location, lat, lon));
    }

    @Subscribe
    public void onUpdateBook(UpdateBookEvent event) {
        Book book = event.getBook();
        // Matching relies on Book.equals, and events for other bookings are ignored. mBook is null
        // only when onCreate finished early.
        if (mBook != null && mBook.equals(book)) {
            // -1 means the booking left the store.
            if (book.getUpdateStatus() == -1) {
                finish();
            } else {
                // The event's booking replaces the held one as a whole, including its driver
                // position.
                mBook = book;
                showBook();
            }
        }
    }

    @Subscribe
    public void onUpdateLocation(UpdateLocationEvent event) {
        // Location events for other bookings are dropped by comparing booking ids.
        if (mBook != null && mBook.getBookId().equals(event.getBookId())) {
            // mBook is updated in place so that a later showBook keeps the new position.
            mBook.setDriverLat(event.getLat());
            mBook.setDriverLon(event.getLng());
            showDriverLocation(event.getLat(), event.getLng());
        }
    }

    @Subscribe
    public void onCancelResponse(CancelResponseEvent event) {
        Messages.closeMessage();
        // optInt returns 0 when code is missing or not a number, so either case counts as a
        // failure.
        if (event.getResponse().optInt("code") == 1) {
            // The service has deleted the booking; the list drops it on -1.
            mBook.setUpdateStatus(-1);
            // Posting the booking with status -1 tells the other UpdateBookEvent subscribers that
            // it is gone.
            mBus.post(new UpdateBookEvent(mBook));
            finish();
        } else {
            Messages.showToast(this, R.string.cancel_book_fail, false);
        }
    }

    @Subscribe
    public void onFinish(FinishEvent event) {
        if (mBook != null && mBook.getBookId().equals(event.getBookId())) {
            finish();
        }
    }

    @OnClick(R.id.btnChat)
    void onChatClick() {
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("book", mBook.getBookId());
        startActivity(intent);
    }

    @OnClick(R.id.btnCancelBook)
    void onCancelClick() {
        Messages.getBuilder(this)
                .setMessage(R.string.confirm_cancel_book)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Messages.showProgress(MyBookDetailActivity.this);
                        // Built when the user confirms, from the booking held at that moment, so a
                        // booking updated while the dialog was open is the one cancelled.
                        JSONObject obj = ServiceUtil.getJSONCancelJob(mBook.getFleetId(), mBook.getBookId());
                        // Mode 1 leaves the service's own "cancel" listener in place; the answer
                        // comes back as a CancelResponseEvent.
                        RequestEvent event = new RequestEvent(obj, "cancel", MyBookDetailActivity.this);
                        event.setMode(1);
                        callSocket(event);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onRequestNetworkError() {
        // Closes the progress dialog that a cancel may have opened, before the base handling runs.
        Messages.closeMessage();
        super.onRequestNetworkError();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Opened from a notification there is no caller, so the main screen is opened
                // first.
                if (getCallingActivity() == null) {
                    startActivity(QUpMainActivity.class);
                }
                // finish runs in both cases; when the main screen was just started, it is left
                // showing underneath.
                finish();
                break;
            default:
                // Any other item goes to the base handling, and its result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
