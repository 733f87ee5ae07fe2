/*
 * Binds the views of a NewBookFragment layout to the fragment's fields and wires click handlers to
 * its methods. inject looks up each id in source, casts the view to the field's declared type and
 * stores it; nine views also get a debounced listener that calls a no-argument fragment method.
 * Two of those, the credit card and ETA fare views, get only a listener and no field. reset clears
 * the 22 fields that inject sets, so inject must run before any of them is read, and reset once
 * the views are no longer in use.
 */
package com.mivitra.taxi.client.feature.trip;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.trip.request.RequestView;

public class NewBookFragment$$ViewInjector {
  /**
   * Every lookup is required: if the layout lacks an id, findRequiredView fails, and its message
   * names the field or method given in the description string.
   */
  public static void inject(ButterKnife.Finder finder, final NewBookFragment target, Object source) {
    // One local is reused for every lookup; each view is used only until the next lookup replaces
    // it.
    View view;
    view = finder.findRequiredView(source, R.id.tvNoSupArea, "field 'tvNoSupArea'");
    target.tvNoSupArea = (TextView) view;
    view = finder.findRequiredView(source, R.id.requestView, "field 'mRequestView'");
    target.mRequestView = (RequestView) view;
    view = finder.findRequiredView(source, R.id.headerConfirm, "field 'mHeaderConfirm'");
    target.mHeaderConfirm = (LinearLayout) view;
    // This view is both stored and given a click handler, so the description names the field and
    // the method.
    view = finder.findRequiredView(source, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
    target.mTextViewPickUpLocation = (TextView) view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap calls
    // onSearchFromClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSearchFromClick();
        }
      });
    // The id and the field name differ here; the binding follows the id, whatever the field is
    // called.
    view = finder.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
    target.mTextViewDestination = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSearchToClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvPromoCode, "field 'mTextViewPromo' and method 'onPromoCodeClick'");
    target.mTextViewPromo = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPromoCodeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
    target.mTextViewTimePickup = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTimePickupClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edtNote, "field 'edtNote'");
    target.edtNote = (EditText) view;
    // The cast must match the widget type in the layout, here a RelativeLayout, or inject throws
    // ClassCastException.
    view = finder.findRequiredView(source, R.id.llTime, "field 'mContainTimePickup'");
    target.mContainTimePickup = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.llHour, "field 'mContainHourly'");
    target.mContainHourly = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.edtAirline, "field 'edtAirline'");
    target.edtAirline = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtFlight, "field 'edtFlight'");
    target.edtFlight = (EditText) view;
    // Binding the field and its listener on the same view lets the fragment change the button and
    // still have taps reach onPreBookClick.
    view = finder.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
    target.btnPreBook = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPreBookClick();
        }
      });
    view = finder.findRequiredView(source, R.id.llFlightInfo, "field 'mContainFlight'");
    target.mContainFlight = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.containMeetGreet, "field 'containMeetGreet'");
    target.containMeetGreet = (LinearLayout) view;
    // The request-cab tap goes through the same debouncing, so one quick double tap does not send
    // two requests.
    view = finder.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
    target.mButtonRequestCab = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRequestCabClick();
        }
      });
    view = finder.findRequiredView(source, R.id.imClearDestination, "field 'mImClearDestination' and method 'onClearDestinationClick'");
    target.mImClearDestination = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClearDestinationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.pinView, "field 'mPinView'");
    target.mPinView = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
    // Stored as a plain View with no cast, so any widget type under this id is accepted.
    target.mETAProgressView = view;
    view = finder.findRequiredView(source, R.id.rgMode, "field 'mModeView'");
    target.mModeView = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'");
    target.mSpinnerMeetGreet = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spnHourly, "field 'mSpinnerHourly'");
    target.mSpinnerHourly = (Spinner) view;
    // Only a listener is attached; no field holds this view, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditCardClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCreditCardClick();
        }
      });
    // Like the credit card view, this one is reached only through its click handler.
    view = finder.findRequiredView(source, R.id.tvETAFare, "method 'onETAFareClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onETAFareClick();
        }
      });
  }

  /**
   * Only fields are nulled; the listeners stay on the views and keep their reference to the
   * fragment for as long as those views exist.
   */
  public static void reset(NewBookFragment target) {
    target.tvNoSupArea = null;
    target.mRequestView = null;
    target.mHeaderConfirm = null;
    target.mTextViewPickUpLocation = null;
    target.mTextViewDestination = null;
    target.mTextViewPromo = null;
    target.mTextViewTimePickup = null;
    target.edtNote = null;
    target.mContainTimePickup = null;
    target.mContainHourly = null;
    target.edtAirline = null;
    target.edtFlight = null;
    target.btnPreBook = null;
    target.mContainFlight = null;
    target.containMeetGreet = null;
    target.mButtonRequestCab = null;
    target.mImClearDestination = null;
    target.mPinView = null;
    target.mETAProgressView = null;
    target.mModeView = null;
    target.mSpinnerMeetGreet = null;
    target.mSpinnerHourly = null;
  }
}
