package com.mivitra.taxi.client.feature.trip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's side of the booking screen for its tests: the device location, the screen as a
 * signed-in passenger finds it, the search, dialogs and toasts.
 */
public final class Booking {
    public static final double LAT = 37.7880, LNG = -122.4075; // Union Square

    private Booking() {
    }

    /** The device's GPS on, with a fix at lat, lng. */
    public static Location deviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return here;
    }

    /**
     * Signed in at Union Square: the booking screen once the pickup is found and the closest car's
     * minutes show, and the GPS has reported the fix since.
     */
    public static NewBookFragment open() {
        Location here = deviceAt(LAT, LNG);
        NewBookFragment fragment = ready(Phone.signedIn());
        LocationManager manager = (LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);
        Phone.idle();
        return fragment;
    }

    public static NewBookFragment ready(QUpMainActivity main) {
        assertTrue(Phone.waitFor(15000, () -> text(R.id.pinView).length() > 0
                && text(R.id.tvAddFromPickUp).startsWith("333 Post St")));
        return (NewBookFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
                try {
                    java.lang.reflect.Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    if (type.getSuperclass() == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Book book(NewBookFragment fragment) {
        return field(fragment, "book");
    }

    public static View view(int id) {
        return Phone.current().findViewById(id);
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static void click(int id) {
        view(id).performClick();
        Phone.idle();
    }

    /** The toolbar's back arrow (shown in the confirmation view). */
    public static void back() {
        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Phone.idle();
    }

    /** Taps the field, types the text in the search view and waits for the list; returns the search screen. */
    public static SearchLocationActivity type(int field, String text) {
        click(field);
        assertTrue(Phone.waitFor(SearchLocationActivity.class));
        Phone.idle();
        return type(text);
    }

    public static SearchLocationActivity type(String text) {
        SearchLocationActivity search = (SearchLocationActivity) Phone.current();
        ((EditText) search.findViewById(R.id.search_src_text)).setText(text);
        Phone.run(1500);
        assertTrue(Phone.waitFor(10000, () -> list().getCount() > 0));
        return search;
    }

    public static ListView list() {
        return (ListView) view(R.id.lvSearch);
    }

    /** Picks the row and waits for the booking screen. */
    public static void pick(int row) {
        list().performItemClick(null, row, row);
        assertTrue(Phone.waitFor(QUpMainActivity.class));
        Phone.idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog that shows this message, and returns it. */
    public static AlertDialog message(String message) {
        assertTrue(message, Phone.waitFor(15000, () -> dialog() instanceof AlertDialog && dialog().isShowing()
                && dialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString())));
        return (AlertDialog) dialog();
    }

    /** Waits for a dialog that shows this view, and returns it. */
    public static AlertDialog showing(int id) {
        assertTrue(Phone.waitFor(15000, () -> dialog() instanceof AlertDialog && dialog().isShowing() && dialog().findViewById(id) != null));
        return (AlertDialog) dialog();
    }

    public static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    public static boolean toast(String message) {
        return Phone.waitFor(15000, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String string(int id, Object... args) {
        return Phone.app().getString(id, args);
    }
}
