/*
 * Shows bookings in a two-page pager of MyBookFragment pages: current bookings at position 0 and
 * reservations at position 1. The TYPE argument chooses the start page and is passed to every
 * page, so only that page loads when created. Selecting another page asks its fragment to load if
 * it is still empty. A bus UpdateBookEvent is forwarded to each page fragment that exists, found
 * through tags the adapter records as it instantiates them.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.selection.TabLayout;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class MyBookActivity extends PsgFragment {

    /**
     * Argument key for the index of the first page to show. A missing value selects page 0.
     */
    public final static String TYPE = "type";

    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    private int mSelectedPosition;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_my_book);
        // getArguments must be non-null here. The value is read before initTab, which uses it for
        // setCurrentItem and for the page arguments.
        mSelectedPosition = getArguments().getInt(TYPE, 0);
        initTab();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.pager_view;
    }

    @Subscribe
    public void onUpdateBook(UpdateBookEvent event) {
        // A page not yet instantiated has no recorded tag, so getFragment returns null and that
        // page is skipped.
        PagerAdapter adapter = (PagerAdapter) mViewPager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                MyBookFragment fragment = (MyBookFragment) adapter.getFragment(i);
                if (fragment != null) {
                    fragment.updateView(event.getBook());
                }
            }
        }
    }

    private void initTab() {
        mViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapterPaper = (PagerAdapter) mViewPager.getAdapter();
                if (adapterPaper != null) {
                    // The fragment is told its position, and MyBookFragment.onPageChange loads
                    // only when it holds no books yet.
                    MyBookFragment fragment = (MyBookFragment) adapterPaper.getFragment(position);
                    if (fragment != null) {
                        fragment.onPageChange(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(mSelectedPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * {@link android.support.v4.app.FragmentPagerAdapter}
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Tag for each position, filled in by instantiateItem. FragmentPagerAdapter can hand back
         * a fragment the manager restored without calling getItem, and the tag is how that
         * fragment is found again.
         */
        private FragmentManager mFragmentManager;
        private Map<Integer, String> mFragmentTags;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentTags = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own index and the start page index. MyBookFragment loads on view
            // creation only when the two are equal.
            Fragment fragment = new MyBookFragment();
            Bundle args = new Bundle();
            args.putInt("MyBookFragment", position);
            args.putInt("mSelectedPosition", mSelectedPosition);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            // the tag is a PUBLIC api
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                mFragmentTags.put(position, tag);
            }

            return obj;
        }

        public Fragment getFragment(int position) {
            String tag =  mFragmentTags.get(position);
            // Returns null until instantiateItem has run for that position, or when the manager no
            // longer holds that tag.
            return TextUtils.isEmpty(tag) ? null : mFragmentManager.findFragmentByTag(tag);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the current-bookings title and any other position the reservation
            // title, matching isReservation in MyBookFragment.
            switch (position) {
                case 0:
                    return getString(R.string.now);
                default:
                    return getString(R.string.my_book_reservation);
            }
        }
    }
}
