/*
 * Binds QUpMainActivity's drawer layout and drawer list from the inflated source and sends list
 * clicks to OnItemClick, passing only the row position. reset nulls both fields.
 */
package com.mivitra.taxi.client.core.app;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class QUpMainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final QUpMainActivity target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the message names the field.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
    // One lookup serves both the field and the click listener, so the description names both.
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'OnItemClick'");
    target.mDrawerList = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.OnItemClick(p2);
        }
      });
  }

  public static void reset(QUpMainActivity target) {
    target.mDrawerLayout = null;
    target.mDrawerList = null;
  }
}
