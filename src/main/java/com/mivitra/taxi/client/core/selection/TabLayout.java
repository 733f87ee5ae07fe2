/*
 * setViewPager registers the layout as the pager's page-change listener and rebuilds one TextView
 * tab per page. A click on a tab moves the pager, and the pager's onPageSelected callback then
 * runs selectTab, so the highlight always follows the pager, never the click itself. Each of the
 * three pager callbacks is passed on to mListener when one is set.
 */
package com.mivitra.taxi.client.core.selection;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.taxi.R;

/**
 * Row of tabs built from the pager's page titles. A tab click selects its page; page changes mark
 * the selected tab and are passed on to the listener set with setOnPageChangeListener.
 */
public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    /**
     * Optional; every callback checks it for null, so the layout works without one.
     */
    private ViewPager.OnPageChangeListener mListener;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager must already hold its adapter, since the tabs are built from it here.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Clears the tabs of any earlier pager, so the children match the new adapter's pages one
        // to one and selectTab's index i lines up with page i.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i for the click listener; each tab then keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            // Turns 12dp into pixels for the top and bottom padding: at density 2.0 that is 24 px,
            // and at 1.5 it is 18 px; the cast drops any fraction.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the row; with three tabs,
            // each gets a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the pager's current page at once, since onPageSelected only fires on a later
        // change.
        selectTab(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Marks only the tab at this index as selected, with the darker color; an index outside the
     * tabs leaves every tab unselected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundResource(i == position ? R.color.primary_dark : R.color.primary);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the listener is called, so the listener sees the new
        // selection.
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
