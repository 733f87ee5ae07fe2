/*
 * Binds the activity's pager and tab strip: inject looks up R.id.pager and R.id.pagerTabStrip in
 * source through the finder and casts them into the two fields, and reset sets both back to null.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.selection.TabLayout;

public class SearchLocationActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SearchLocationActivity target, Object source)
  {
    View view;
    // Both views are required; the string names the field in the error raised when the id is
    // absent.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = ((ViewPager)view);

    view = finder.findRequiredView(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'");
    target.mPagerTabStrip = ((TabLayout)view);
  }

  public static void reset(SearchLocationActivity target)
  {
    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
