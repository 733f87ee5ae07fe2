/*
 * Drives the new-booking screen under Robolectric through booking now, reserving a later pickup,
 * checks made before sending, the server's refusals and an inactive account. Most tests start from
 * open() and press the request button twice: the first press shows the confirmation step and the
 * second sends, as the first test checks through the action bar title and the button label.
 * Successful requests are checked by waiting for the bookings fragment in the content frame, then
 * reading the stored booking back from BookDB. Helpers such as click, ok, message and toast come
 * from the statically imported Booking class.
 */
package com.mivitra.taxi.client.feature.trip;

import static com.mivitra.taxi.client.feature.trip.Booking.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.DateUtil;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Calendar;

/** B6 reserve for later, B10 request and its refusals, B11 clear the destination. */
@RunWith(RobolectricTestRunner.class)
public class BookingRequestTest {

    /** Sets the time in the dialog the view opens; returns the latest date it allowed. */
    private static long reserveAt(int from, Calendar at) {
        // Clicks the given view, which must open the date and time dialog, then fills both pickers
        // from at before confirming.
        click(from);
        AlertDialog dialog = (AlertDialog) dialog();
        DatePicker date = (DatePicker) dialog.findViewById(R.id.datePicker);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the month passes
        // through unchanged; HOUR_OF_DAY gives the 0 to 23 hour that the time picker takes.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        ok(dialog);
        return date.getMaxDate();
    }

    /**
     * Now moved by amount units of field. A negative amount goes back, and Calendar.add carries
     * into larger fields, so in(HOUR_OF_DAY, 2) at 23:30 gives 01:30 the next day.
     */
    private static Calendar in(int field, int amount) {
        Calendar at = Calendar.getInstance();
        at.add(field, amount);
        return at;
    }

    private static MyBookActivity myBookings() {
        return (MyBookActivity) ((QUpMainActivity) Phone.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void bookNowStoresTheBookingAndOpensMyBookings() {
        open();
        click(R.id.btnRequestCab);
        // The first press only moves to the confirmation step: the title changes, and the button
        // names the selected vehicle type, Sedan.
        assertEquals(string(R.string.confirmation), ((QUpMainActivity) Phone.current()).getSupportActionBar().getTitle());
        assertEquals(string(R.string.re_cab, "Sedan"), text(R.id.btnRequestCab));
        click(R.id.btnRequestCab);
        ok(message(string(R.string.request_success)));
        // Waits up to 5 seconds. While the content frame holds no fragment, the cast passes null
        // and instanceof gives false.
        assertTrue(Phone.waitFor(5000, () -> myBookings() instanceof MyBookActivity));
        // Type 0 marks a booking for now; the reservation test expects 1.
        assertEquals(0, myBookings().getArguments().getInt("type"));
        // The server gives the new booking the id 1003 in each test that reads it. Instant.parse
        // throws unless the stored pickup time is ISO-8601 with a zone, so the assertion below
        // also checks that format.
        Book stored = BookDB.getInstance(Phone.app()).getBooking("1003");
        assertEquals("333 Post St, San Francisco, CA 94108, USA", stored.getPickup().getAddress());
        // The server's pickup time reads back to the second.
        assertEquals(Instant.parse(stored.getPickUpTime()).getEpochSecond(), DateUtil.parseDateGTM(stored.getPickUpTime()).getTime() / 1000);
    }

    @Test
    public void reserveForLaterSendsTheChosenTime() {
        open();
        Calendar at = in(Calendar.HOUR_OF_DAY, 2);
        // 30L makes the product a long. Thirty days is 2,592,000,000 ms, which is above
        // Integer.MAX_VALUE, so int arithmetic would overflow. The assertion allows one minute
        // either way.
        long max = reserveAt(R.id.btnPreBook, at);
        // The fleet takes bookings up to 30 days ahead.
        assertEquals(System.currentTimeMillis() + 30L * 24 * 3600 * 1000, max, 60000);
        assertEquals(View.VISIBLE, view(R.id.llTime).getVisibility());
        // The expected label is built from the chosen time with the same DateUtil calls, so the
        // time is checked and the format is not.
        assertEquals(DateUtil.formatDateN(DateUtil.formatDatePickUpTimeN(at.getTime())), text(R.id.tvTimePickup));
        click(R.id.btnRequestCab);
        ok(message(string(R.string.request_reservation_success)));
        assertTrue(Phone.waitFor(5000, () -> myBookings() instanceof MyBookActivity));
        assertEquals(1, myBookings().getArguments().getInt("type"));
        // The server booked it for the chosen minute.
        String time = BookDB.getInstance(Phone.app()).getBooking("1003").getPickUpTime();
        // Integer division by 60000 truncates both values to whole minutes, since the pickers
        // carry no seconds: a chosen 10:15:42 and a stored 10:15:00 give the same count.
        assertEquals(at.getTimeInMillis() / 60000, Instant.parse(time).toEpochMilli() / 60000);
    }

    @Test
    public void requestIsCheckedBeforeItIsSent() {
        NewBookFragment f = open();
        // The destination field. Its first suggestion must resolve to the pickup's place for the
        // same-place refusal below.
        type(R.id.tvAddToPickUp, "union square");
        pick(0);
        click(R.id.btnRequestCab);
        click(R.id.btnRequestCab);
        // The refusal is expected only after the second, sending press.
        assertTrue(toast(string(R.string.error_pickup_location_same_destination)));
        // B11: clearing the destination.
        back();
        click(R.id.imClearDestination);
        assertEquals("", text(R.id.tvAddToPickUp));
        assertEquals(View.GONE, view(R.id.imClearDestination).getVisibility());
        // Clearing leaves the destination null, not an empty address.
        assertEquals(null, book(f).getDestination());
        // From the airport the fleet asks for the flight, sent even when it has no meet and greet.
        FleetInfoDB.getInstance(Phone.app()).updateAdditionService("{isActive:true,toAirport:true,hourly:{isActive:false},"
                + "fromAirport:{isActive:true,flightInfo:true,meetDriver:{isActive:false}}}");
        click(R.id.rbFromAirport);
        click(R.id.btnRequestCab);
        // Two presses again: the first reaches the confirmation with its flight fields, and the
        // second is refused while they are empty.
        click(R.id.btnRequestCab);
        assertTrue(toast(string(R.string.empty_flight_info)));
        ((EditText) view(R.id.edtAirline)).setText("UA");
        ((EditText) view(R.id.edtFlight)).setText("UA 90");
        // One press is enough now, since the screen is still at the confirmation step.
        click(R.id.btnRequestCab);
        message(string(R.string.request_success));
        // meetDriver is inactive in the fleet settings above, so the meet and greet choice stays
        // hidden.
        assertEquals(View.GONE, view(R.id.containMeetGreet).getVisibility());
        // Type mode 1 is from the airport and type 0 is a booking for now. The flight number still
        // goes out without meet and greet.
        assertEquals(1, book(f).getTypeMode());
        assertEquals(0, book(f).getType());
        assertEquals("UA 90", book(f).getFlightNumber());
    }

    @Test
    public void serverRefusalsEachShowTheirMessage() {
        open();
        click(R.id.btnRequestCab);
        // A time one hour in the past is refused with the argument 0.
        reserveAt(R.id.tvTimePickup, in(Calendar.HOUR_OF_DAY, -1));
        click(R.id.btnRequestCab);
        assertTrue(toast(string(R.string.error_request_invalid_time, "0")));
        // A time ten minutes ahead is refused with the argument 30.
        reserveAt(R.id.tvTimePickup, in(Calendar.MINUTE, 10));
        click(R.id.btnRequestCab);
        assertTrue(toast(string(R.string.error_request_overtime, "30")));
        // Thirty days ahead, pushed to 23:59, is refused as over a month.
        Calendar far = in(Calendar.DAY_OF_MONTH, 30);
        far.set(Calendar.HOUR_OF_DAY, 23);
        far.set(Calendar.MINUTE, 59);
        reserveAt(R.id.tvTimePickup, far);
        click(R.id.btnRequestCab);
        assertTrue(toast(string(R.string.error_request_over_month, 1)));
        // The expired card ct-3 is refused its pre-authorisation of the Sedan's minimum fare.
        reserveAt(R.id.tvTimePickup, in(Calendar.HOUR_OF_DAY, 2));
        // Opens the card list; the row at position 1, the second, is chosen and confirmed.
        click(R.id.tvCreditCard);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        ok((AlertDialog) dialog());
        click(R.id.btnRequestCab);
        message(string(R.string.error_request_pre_authorized, "$8.00"));
        // A pickup outside the area.
        type(R.id.tvAddFromPickUp, "sacramento airport");
        pick(0);
        // The unserved-area notice appears once the new pickup has been looked up, which may take
        // up to 10 seconds.
        assertTrue(Phone.waitFor(10000, () -> view(R.id.tvNoSupArea).getVisibility() == View.VISIBLE));
        click(R.id.btnRequestCab);
        click(R.id.btnRequestCab);
        assertTrue(toast(string(R.string.error_request_un_support)));
        // No card chosen: the message leads to the card choice.
        UserInfoDB.getInstance(Phone.app()).updateCreditCardDefault("none");
        back();
        click(R.id.btnRequestCab);
        // With no default card, the confirmation shows the no-card label.
        assertEquals(string(R.string.no_credit_card), text(R.id.tvCreditCard));
        click(R.id.btnRequestCab);
        ok(message(string(R.string.error_credit_card_require)));
        // Confirming the message opens the card choice, which lists the passenger's two cards.
        assertEquals(2, ((AlertDialog) dialog()).getListView().getCount());
    }

    @Test
    public void anInactiveAccountIsRefused() {
        deviceAt(LAT, LNG);
        // The stored passenger is copied with another phone and user id, then written back after
        // clear so that it is the only passenger. The refusal at the end is expected for this
        // passenger.
        Phone.storePassenger();
        UserInfo ben = UserInfoDB.getInstance(Phone.app()).getPassengerInfo();
        ben.setPhone("+14155550777");
        ben.setUserId("u1002");
        UserInfoDB.getInstance(Phone.app()).clear();
        UserInfoDB.getInstance(Phone.app()).addPassengerInfo(ben);
        // Starts from the splash screen and waits for the main activity before marking it ready.
        Phone.launch(SplashActivity.class);
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        ready((QUpMainActivity) Phone.current());
        click(R.id.btnRequestCab);
        click(R.id.btnRequestCab);
        message(string(R.string.error_account_inactive));
    }
}
