/*
 * Binds ProfileEditActivity's avatar image, name label, four edit fields and avatar progress view
 * to their layout ids, and wires avatar taps to onAvatarClick. reset nulls all seven fields.
 */
package com.mivitra.taxi.client.feature.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.control.RoundedImageView;

public class ProfileEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileEditActivity target, Object source) {
    View view;
    // One view is both a field and the click target, which is why the description names both.
    view = finder.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile' and method 'onAvatarClick'");
    target.mAvatarProfile = (RoundedImageView) view;
    // DebouncingOnClickListener ignores a tap that comes right after another, so a quick double
    // tap reaches onAvatarClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAvatarClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvFullName, "field 'tvFullName'");
    target.tvFullName = (TextView) view;
    // The id carries a tv prefix, but the cast needs an EditText, or a subclass of it, at this id
    // in the layout.
    view = finder.findRequiredView(source, R.id.tvEmailProfile, "field 'mEditTextEmail'");
    target.mEditTextEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.tvFirstName, "field 'mEditTextFirstName'");
    target.mEditTextFirstName = (EditText) view;
    view = finder.findRequiredView(source, R.id.tvLastName, "field 'mEditTextLastName'");
    target.mEditTextLastName = (EditText) view;
    // The default tip is bound as an editable field like the name and email fields.
    view = finder.findRequiredView(source, R.id.tvTipDefault, "field 'mEditTextTip'");
    target.mEditTextTip = (EditText) view;
    view = finder.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    // Kept as a plain View, so any widget type in the layout fits without a cast.
    target.mProgressAvatar = view;
  }

  /**
   * Nulls all seven fields; the avatar's click listener stays on its view.
   */
  public static void reset(ProfileEditActivity target) {
    target.mAvatarProfile = null;
    target.tvFullName = null;
    target.mEditTextEmail = null;
    target.mEditTextFirstName = null;
    target.mEditTextLastName = null;
    target.mEditTextTip = null;
    target.mProgressAvatar = null;
  }
}
