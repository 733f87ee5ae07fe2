/*
 * Binds a FleetCodeActivity's views by id: inject stores the fleet-code EditText in the activity's
 * field and sends continue-button clicks to OnContinueClick. reset nulls that field afterwards.
 */
package com.mivitra.taxi.client.feature.signin;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class FleetCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FleetCodeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtFleetCode, "field 'edtFleetCode'");
    target.edtFleetCode = (EditText) view;
    // The description string only names the binding in the finder's error when source has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.btnContinue, "method 'OnContinueClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnContinueClick();
        }
      });
  }

  public static void reset(FleetCodeActivity target) {
    target.edtFleetCode = null;
  }
}
