/*
 * Binds AboutFragment's views from a root source: three TextViews go into the fragment's fields,
 * and the terms-of-use view gets a click listener that calls onTermOfUseClick. findRequiredView
 * fails with the quoted field or method name when an id is absent. reset clears the three fields
 * but leaves the click listener on its view.
 */
package com.mivitra.taxi.client.feature.about;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class AboutFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvVersion, "field 'tvVersion'");
    target.tvVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvFleetName, "field 'tvFleetName'");
    target.tvFleetName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvFleetPhone, "field 'tvFleetPhone'");
    target.tvFleetPhone = (TextView) view;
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

  public static void reset(AboutFragment target) {
    target.tvVersion = null;
    target.tvFleetName = null;
    target.tvFleetPhone = null;
  }
}
