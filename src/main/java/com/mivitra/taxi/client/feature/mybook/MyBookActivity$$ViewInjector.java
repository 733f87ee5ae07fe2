/*
 * Binds MyBookActivity's pager and tab strip views by id and fails with the field name if a view
 * is missing. reset sets both fields back to null.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.selection.TabLayout;

public class MyBookActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.mybook.MyBookActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
        target.mViewPager = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'");
        target.mPagerTabStrip = (TabLayout) view;
    }

    public static void reset(com.mivitra.taxi.client.feature.mybook.MyBookActivity target) {
        target.mViewPager = null;
        target.mPagerTabStrip = null;
    }
}
