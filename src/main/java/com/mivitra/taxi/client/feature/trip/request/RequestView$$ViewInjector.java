/*
 * Binds RequestView's annotated fields to views found by id in a given source, and clears them
 * again. inject looks up each id through the ButterKnife Finder and casts the view to the field's
 * type. The quoted field name in each lookup is the description ButterKnife uses when a required
 * view is missing. reset sets the same nine fields to null.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class RequestView$$ViewInjector {
  /**
   * Every lookup is required, so the layout must hold all nine ids. A view whose class differs
   * from the cast type fails with a ClassCastException here.
   */
  public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.trip.request.RequestView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.containerVehicleRadio, "field 'mContainerVehicleRadio'");
    target.mContainerVehicleRadio = (HorizontalScrollView) view;
    view = finder.findRequiredView(source, R.id.vDivider, "field 'mDividerView'");
    target.mDividerView = view;
    view = finder.findRequiredView(source, R.id.containerSlider, "field 'mContainerSlider'");
    target.mContainerSlider = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.containerConfirmation, "field 'mContainerConfirmation'");
    target.mContainerConfirmation = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.vehicleRadioGroup, "field 'mVehicleRadioGroup'");
    target.mVehicleRadioGroup = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.containerVHSV, "field 'mContainerVehicleHorizontalScrollView'");
    target.mContainerVehicleHorizontalScrollView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.vehicleLabel, "field 'mVehicleLabel'");
    target.mVehicleLabel = (VehicleLabel) view;
    view = finder.findRequiredView(source, R.id.vehSeekBar, "field 'mVehSeekBar'");
    target.mVehSeekBar = (VehSeekBar) view;
    view = finder.findRequiredView(source, R.id.tvCreditCard, "field 'mTextViewCreditCard'");
    target.mTextViewCreditCard = (TextView) view;
  }

  /**
   * Clears exactly the fields that inject sets, so the target stops holding the views; the two
   * lists must be changed together.
   */
  public static void reset(com.mivitra.taxi.client.feature.trip.request.RequestView target) {
    target.mContainerVehicleRadio = null;
    target.mDividerView = null;
    target.mContainerSlider = null;
    target.mContainerConfirmation = null;
    target.mVehicleRadioGroup = null;
    target.mContainerVehicleHorizontalScrollView = null;
    target.mVehicleLabel = null;
    target.mVehSeekBar = null;
    target.mTextViewCreditCard = null;
  }
}
