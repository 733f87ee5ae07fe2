/*
 * Binds ReferFragment's friend name and email fields and sends Send button clicks to onSendClick;
 * reset clears the two fields.
 */
package com.mivitra.taxi.client.feature.refer;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class ReferFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReferFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtFriendName, "field 'edtFriendName'");
    target.edtFriendName = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtFriendEmail, "field 'edtFriendEmail'");
    target.edtFriendEmail = (EditText) view;
    // Send is not kept as a field; it only receives a listener that ignores a click coming right
    // after another.
    view = finder.findRequiredView(source, R.id.btnSend, "method 'onSendClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSendClick();
        }
      });
  }

  /**
   * Nulls both edit fields so the fragment releases its views.
   */
  public static void reset(ReferFragment target) {
    target.edtFriendName = null;
    target.edtFriendEmail = null;
  }
}
