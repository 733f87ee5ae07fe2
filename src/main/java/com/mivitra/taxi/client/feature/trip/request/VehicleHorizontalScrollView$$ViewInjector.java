/*
 * Binds the vehicle RadioGroup of a VehicleHorizontalScrollView. inject looks up R.id.vehicle in
 * source and stores it as mRadioGroup, and reset nulls that field.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class VehicleHorizontalScrollView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView target, Object source) {
    View view;
    // The finder reports an error naming mRadioGroup when source has no such view.
    view = finder.findRequiredView(source, R.id.vehicle, "field 'mRadioGroup'");
    target.mRadioGroup = (RadioGroup) view;
  }

  public static void reset(com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView target) {
    target.mRadioGroup = null;
  }
}
