/*
 * Main screen of the client: a navigation drawer whose list selects which fragment fills
 * content_frame. The drawer rows are built once in initMenu, and the card row appears only when
 * the fleet requires card booking, so row positions shift by one depending on that setting.
 * Fragments are switched three ways: drawer taps through OnItemClick, a FragmentEvent carried in
 * the launching intent's "event" extra, and FragmentEvent posts on the bus handled by
 * updateFragment. mCurrentPosition records the shown row and survives recreation through the saved
 * state. Choosing Log Out sends a "logout" socket request, and its response opens the sign-in
 * screen and finishes this activity.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.internal.widget.TintTypedArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.menu.MenuItem;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class QUpMainActivity extends PsgActivity {

    /**
     * Bundle key under which mCurrentPosition is saved and restored.
     */
    static final String CURRENT_MENU = "currentMenu";

    /**
     * Drawer row index of the fragment being shown; it starts at 0 until a fragment is chosen.
     */
    private int mCurrentPosition;
    private ActionBarDrawerToggle mDrawerToggle;

    @InjectView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @InjectView(R.id.left_drawer) ListView mDrawerList;
    @Inject ActionBar mActionBar;

    public int getCurrentPosition(){
        return mCurrentPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceNotRunning();

        super.onCreate(savedInstanceState);
        // initMenu uses mDrawerLayout, mDrawerList and mToolbar, so it comes after super.onCreate.
        initMenu();

        // On a fresh start a first fragment is chosen; on recreation the fragment manager restores
        // the shown fragment, so only the row index is read back.
        if (savedInstanceState == null) {
            FragmentEvent event = (FragmentEvent) getIntent().getSerializableExtra("event");
            if (event != null){
                updateFragment(event);
            }else {
                MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
                // Rows start with Profile at 0, so New Book is row 2 when the card row is present
                // and row 1 otherwise.
                int position = adapter.getPositionById(MenuItem.N_BOOK);
                // New Book is never row 0, so the same-position check in OnItemClick cannot skip
                // this first selection.
                OnItemClick(position);
            }
        } else {
            mCurrentPosition = savedInstanceState.getInt(CURRENT_MENU, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored before super so the value is part of the bundle the framework keeps.
        savedInstanceState.putInt(CURRENT_MENU, mCurrentPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.book_activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles an intent delivered to this running instance, applying the same "event" extra
        // that onCreate reads on a fresh start.
        FragmentEvent event = (FragmentEvent) intent.getSerializableExtra("event");
        if (event != null){
            updateFragment(event);
        }
    }

    @OnItemClick(R.id.left_drawer)
    void OnItemClick(int position) {
        // The drawer closes even when the tapped row is already shown.
        mDrawerLayout.closeDrawers();
        // Tapping the shown row again does not rebuild its fragment.
        if (position == mCurrentPosition){
            return;
        }
        MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(position);

        int action = menuItem.getId();
        Fragment fragment = null;
        // Every case except Log Out builds a fragment; an id matching no case leaves fragment null
        // and changes nothing.
        switch (action) {
            case MenuItem.PROFILE: // Profile
                fragment = new ProfileFragment();
                break;
            case MenuItem.CARD: // Card Manager
                fragment = new CardFragment();
                break;
            case MenuItem.N_BOOK: // New Book
                fragment = new NewBookFragment();
                break;
            case MenuItem.M_BOOK: // My booking
                fragment = new MyBookActivity();
                Bundle bundle = new Bundle();
                // Type 0 is the value used here; updateFragment passes 1 when the event's model is
                // true.
                bundle.putInt("type", 0);
                fragment.setArguments(bundle);
                break;
            case MenuItem.RECEIPT: // Receipt
                fragment = new ReceiptFragment();
                break;
            case MenuItem.REFER: // Refer Friends
                fragment = new ReferFragment();
                break;
            case MenuItem.INBOX: // Inbox
                fragment = new InboxFragment();
                Bundle bundleNew = new Bundle();
                // The bundle has no "NewInbox" entry, unlike the one built for inbox events in
                // updateFragment.
                fragment.setArguments(bundleNew);
                break;
            case MenuItem.ABOUT: // About
                fragment = new AboutFragment();
                break;
            case MenuItem.EXIT: // Log Out

                // The response comes back through onSocketResponse with action "logout".
                RequestEvent event = new RequestEvent("logout", this);
                event.setMode(6);
                callSocket(event);
                break;
        }

        if (fragment != null) {
            // Recorded only for a shown fragment, so Log Out, which shows none, can be chosen again.
            mCurrentPosition = position;
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            mDrawerList.setSelection(position);
            mDrawerList.setItemChecked(position, true);
            // Restores the drawer icon in case a fragment had switched the toolbar to the back
            // arrow.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public void onSocketResponse(String action, Object data) {
        super.onSocketResponse(action, data);
        switch (action) {
            case "logout":
                // finish removes this activity, so pressing back on the sign-in screen does not
                // return here.
                startActivity(SignInActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle's icon is synced here, after the drawer's open or closed state has been
        // restored.
        mDrawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toggle handles the home button only while the drawer icon shows; with the back arrow
        // showing, the item goes to super.
        return (mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    private void initMenu() {
        MenuAdapter adapter = new MenuAdapter(this);
        adapter.add(new MenuItem(MenuItem.PROFILE, R.string.menu_profile, R.drawable.menu_profile));
        FleetInfoDB fleetInfoDB = FleetInfoDB.getInstance(this);
        // Decides whether the card row exists, which shifts every later row by one.
        boolean isActiveCard = fleetInfoDB.isRequireCreditCardBooking();
        if (isActiveCard){
            adapter.add(new MenuItem(MenuItem.CARD, R.string.menu_card_manager, R.drawable.menu_payment));
        }
        adapter.add(new MenuItem(MenuItem.N_BOOK, R.string.menu_book, R.drawable.menu_newbook));
        adapter.add(new MenuItem(MenuItem.M_BOOK, R.string.menu_my_book, R.drawable.menu_mybooking));
        adapter.add(new MenuItem(MenuItem.RECEIPT, R.string.menu_receipt, R.drawable.menu_receipt));
        adapter.add(new MenuItem(MenuItem.REFER, R.string.menu_refer_friends, R.drawable.menu_refer));
        adapter.add(new MenuItem(MenuItem.INBOX, R.string.menu_inbox, R.drawable.menu_inbox));
        adapter.add(new MenuItem(MenuItem.ABOUT, R.string.menu_about, R.drawable.menu_about));
        adapter.add(new MenuItem(MenuItem.EXIT, R.string.exit, R.drawable.menu_exit));
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(adapter);

        // Subclassed so the soft keyboard is hidden whenever the drawer opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }
        };
        // The toolbar's current icon is reused as the back arrow; if it has none, the theme's
        // homeAsUpIndicator drawable is used.
        Drawable homAsUpIndicator = mToolbar.getNavigationIcon();
        if (homAsUpIndicator == null) {
            TintTypedArray ta = TintTypedArray.obtainStyledAttributes(
                    this, null, new int[] {R.attr.homeAsUpIndicator});
            homAsUpIndicator = ta.getDrawable(0);
            ta.recycle();
        }
        mDrawerToggle.setHomeAsUpIndicator(homAsUpIndicator);
        // Runs when the toolbar icon is tapped while the drawer indicator is disabled; it posts
        // event 1, which updateActionBar handles by showing the drawer icon again.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBus.post(new ToolBarNavigationEvent(1));
            }
        });
        // Lets the toggle follow drawer slides and open or close events to animate its icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        if (mActionBar != null){
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Subscribe
    public void updateFragment(FragmentEvent event) {
        mDrawerLayout.closeDrawers();
        Fragment fragment = null;
        switch (event.getAction()) {
            case 2:
                MenuAdapter adapterBook = (MenuAdapter) mDrawerList.getAdapter();
                mCurrentPosition = adapterBook.getPositionById(MenuItem.N_BOOK);
                fragment = new NewBookFragment();
                break;
            case 3:
                MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
                mCurrentPosition = adapter.getPositionById(MenuItem.M_BOOK);
                // For action 3 the model must be a non-null Boolean; for example true gives type 1
                // and false gives type 0.
                boolean isReservation = (Boolean) event.getModel();
                fragment = new MyBookActivity();
                Bundle bundle = new Bundle();
                bundle.putInt("type", isReservation ? 1 : 0);
                fragment.setArguments(bundle);
                break;
            case 6:
                MenuAdapter adapterInbox = (MenuAdapter) mDrawerList.getAdapter();
                mCurrentPosition = adapterInbox.getPositionById(MenuItem.INBOX);
                // For action 6 the model must be an Inbox; it reaches the new fragment under the
                // "NewInbox" key.
                Inbox inbox = (Inbox) event.getModel();
                fragment = new InboxFragment();
                Bundle bundleNew = new Bundle();
                bundleNew.putSerializable("NewInbox", inbox);
                fragment.setArguments(bundleNew);
                break;
        }

        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            // mCurrentPosition was set in the case above, so the highlighted row matches the new
            // fragment.
            mDrawerList.setSelection(mCurrentPosition);
            mDrawerList.setItemChecked(mCurrentPosition, true);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent event) {
        // Action 0 swaps the drawer icon for the back arrow and action 1 brings the drawer icon
        // back; other values change nothing but the resync.
        switch (event.getAction()){
            case 0: // back arrow
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                break;
            case 1: // drawer indicator
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                break;
        }
        // Redraws the toolbar icon to match the new indicator setting.
        mDrawerToggle.syncState();
    }

    @Subscribe
    public void updateInboxNumBer(InboxEvent event){
        // Rebinds the drawer rows so any changed row data is drawn again; the null check covers
        // events that arrive before the adapter is set.
        MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it go through normal
        // back handling.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
