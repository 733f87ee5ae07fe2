/*
 * Binds CardEditActivity's five EditText fields to the views with matching ids found in source,
 * and clears them again in reset.
 */
package com.mivitra.taxi.client.feature.payment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class CardEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CardEditActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.edtCardHolder, "field 'edtCardHolder'");
    target.edtCardHolder = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtCardNumber, "field 'edtCardNumber'");
    target.edtCardNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtExpiredDate, "field 'edtExpiredDate'");
    target.edtExpiredDate = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtCvv, "field 'edtCvv'");
    target.edtCvv = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtPostalCode, "field 'edtPostalCode'");
    target.edtPostalCode = (EditText) view;
  }

  /**
   * Nulls each bound field so the activity stops holding its views once it is done with them.
   */
  public static void reset(CardEditActivity target) {
    target.edtCardHolder = null;
    target.edtCardNumber = null;
    target.edtExpiredDate = null;
    target.edtCvv = null;
    target.edtPostalCode = null;
  }
}
