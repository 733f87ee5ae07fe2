/*
 * Binds a SignInActivity's views by id. inject looks up both EditTexts in source and stores them
 * in the activity. It wires the sign-in button to onSignInClick and the terms-of-use text to
 * onTermOfUseClick. The debouncing listeners drop rapid repeat clicks. reset nulls the two fields
 * again.
 */
package com.mivitra.taxi.client.feature.signin;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class SignInActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SignInActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtCountry, "field 'edtCountry'");
    target.edtCountry = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtPhone, "field 'edtPhone'");
    target.edtPhone = (EditText) view;
    view = finder.findRequiredView(source, R.id.btnSignIn, "method 'onSignInClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSignInClick();
        }
      });
    // The same local variable is reused for each lookup, so each listener must be attached before
    // the next findRequiredView call replaces it.
    view = finder.findRequiredView(source, R.id.tvTermOfUse, "method 'onTermOfUseClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTermOfUseClick();
        }
      });
  }

  /**
   * Only the two fields are cleared. The click listeners stay attached to their views.
   */
  public static void reset(SignInActivity target) {
    target.edtCountry = null;
    target.edtPhone = null;
  }
}
