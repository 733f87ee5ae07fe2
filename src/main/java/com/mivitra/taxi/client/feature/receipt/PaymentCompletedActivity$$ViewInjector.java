/*
 * Binds PaymentCompletedActivity's fare, total, payment method and taxi labels, its comment box
 * and its like radio group, and routes the Done button to onDoneClick. reset releases the six
 * stored fields.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class PaymentCompletedActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PaymentCompletedActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvFareDetail, "field 'tvFareDetail'");
    target.tvFareDetail = (TextView) view;
    // The field is named tvTotal although its id is tvTotalPaid; the quoted text uses the field
    // name.
    view = finder.findRequiredView(source, R.id.tvTotalPaid, "field 'tvTotal'");
    target.tvTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'");
    target.tvPaymentMethod = (TextView) view;
    view = finder.findRequiredView(source, R.id.edtComment, "field 'edtComment'");
    target.edtComment = (EditText) view;
    // The cast needs a RadioGroup at rgLike, since the field is declared with that type.
    view = finder.findRequiredView(source, R.id.rgLike, "field 'mRadioGroup'");
    target.mRadioGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.tvIsTaxi, "field 'tvIsTaxi'");
    target.tvIsTaxi = (TextView) view;
    // Done is given a listener but is not stored as a field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // DebouncingOnClickListener ignores a tap right after another, so a fast double tap
          // reaches onDoneClick once.
          target.onDoneClick();
        }
      });
  }

  /**
   * Nulls the six view fields so the activity releases its views.
   */
  public static void reset(PaymentCompletedActivity target) {
    target.tvFareDetail = null;
    target.tvTotal = null;
    target.tvPaymentMethod = null;
    target.edtComment = null;
    target.mRadioGroup = null;
    target.tvIsTaxi = null;
  }
}
