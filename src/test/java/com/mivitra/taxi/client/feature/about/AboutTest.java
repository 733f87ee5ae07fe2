/*
 * Opens About from the drawer of a signed-in main screen and waits for its texts: the formatted
 * version, the fleet's name and the fleet's phone. It then follows the terms-of-use link and
 * checks that the terms text is shown.
 */
package com.mivitra.taxi.client.feature.about;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.Phone;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A1 about: the drawer's About shows the app's version and the fleet's name and phone, and opens
 * the terms of use.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionAndFleetAndOpensTerms() {
        QUpMainActivity main = Phone.signedIn();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer rows are found by menu id (7 here) through MenuAdapter, not by a fixed position.
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(7), 0);
        // The version line is the app_version string formatted with BuildConfig.VERSION_NAME. All
        // three texts must be on screen within 5 s.
        assertTrue(Phone.waitFor(5000, () -> Phone.texts().containsAll(Arrays.asList(
                main.getString(R.string.app_version, BuildConfig.VERSION_NAME), "Royal Taxi", "+14155550100"))));
        main.findViewById(R.id.tvTermOfUse).performClick();
        assertTrue(Phone.waitFor(TermOfUseActivity.class));
        // The terms screen must show the term_of_use_text resource.
        assertTrue(Phone.texts().contains(main.getString(R.string.term_of_use_text)));
    }
}
