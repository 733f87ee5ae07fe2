/*
 * Binds MessagesActivity's message list, input field and send button, and wires two callbacks.
 * Every text change in the input passes the new text to onTextChanged. A click on the send button
 * calls onSendClick, debounced against quick repeats. reset nulls all three fields.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class MessagesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessagesActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvMessage, "field 'mListViewMessage'");
    target.mListViewMessage = (ListView) view;
    // The one EditText is both stored in the field and used as the text-change source, so a layout
    // without it fails here before either is set.
    view = finder.findRequiredView(source, R.id.edtContentMessage, "field 'edtContentMessage' and method 'onTextChanged'");
    target.edtContentMessage = (EditText) view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          target.onTextChanged(p0);
        }
        // TextWatcher requires all three methods, but only onTextChanged is bound, so this method
        // and afterTextChanged do nothing.
        @Override public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void afterTextChanged(
          Editable p0
        ) {
        }
      });
    view = finder.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onSendClick'");
    target.btnSendMessage = (ImageButton) view;
    // DebouncingOnClickListener ignores a click that arrives while a previous one is still being
    // handled, so one tap sends a message once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSendClick();
        }
      });
  }

  public static void reset(MessagesActivity target) {
    target.mListViewMessage = null;
    target.edtContentMessage = null;
    target.btnSendMessage = null;
  }
}
