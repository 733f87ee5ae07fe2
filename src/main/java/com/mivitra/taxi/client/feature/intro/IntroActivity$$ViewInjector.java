/*
 * Finds the start button and wires its clicks to IntroActivity.onStartClick through a debouncing
 * listener, which drops quick repeat taps. No view is kept in a field, so reset has nothing to
 * clear.
 */
package com.mivitra.taxi.client.feature.intro;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class IntroActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final IntroActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnStart, "method 'onStartClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStartClick();
        }
      });
  }

  public static void reset(IntroActivity target) {
  }
}
