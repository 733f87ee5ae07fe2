/*
 * Tests RVSSettingDB and RVSSetting.isChanged. Settings are parsed from register-style JSON,
 * stored, and compared with fresh ones. The tests check that only revision fields count as a
 * change, that a change in any fleet of the list is seen, and that the stored inbox count starts
 * from the server's value and moves with messages. The inbox count never goes below zero.
 */
package com.mivitra.taxi.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mivitra.taxi.Phone;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored revision settings that decide whether register fetches the user info again, and the
 * unread inbox count of the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RVSSettingDBTest {

    private final RVSSettingDB db = RVSSettingDB.getInstance(Phone.app());

    /** An rvsSetting as QUPService reads it from the register reply. */
    private static RVSSetting rvs(int fareNormal, int inbox) {
        // Only fareNormal and inbox vary; every other revision number is fixed, so a test changes
        // one thing at a time.
        return new Gson().fromJson("{\"userInfo\":3,\"operation\":1,\"inbox\":" + inbox + ",\"maskedPhoneNumber\":0,"
                + "\"fleetInfo\":[{\"fleetId\":\"royal\",\"fleetInfo\":2,\"fareFlat\":1,\"fareLocation\":1,"
                + "\"fareNormal\":" + fareNormal + ",\"fleetFare\":1,\"vehicleType\":4}]}", RVSSetting.class);
    }

    @Test
    public void storedRevisionDecidesWhetherSettingsChanged() {
        assertNull(db.getRVSSetting());
        db.addRVSSetting(rvs(1, 0));

        RVSSetting stored = db.getRVSSetting();
        // Inbox 5 against a stored 0 is not a change, so the unread count is left out of the
        // comparison.
        assertFalse(rvs(1, 5).isChanged(stored));
        // fareNormal 2 against a stored 1 counts as a change.
        assertTrue(rvs(2, 0).isChanged(stored));

        db.clear();
        assertNull(db.getRVSSetting());
    }

    @Test
    public void aChangeInALaterSharedFleetCounts() {
        String fleets = "{\"fleetInfo\":[{\"fleetId\":\"royal\",\"fareNormal\":1},{\"fleetId\":\"city\",\"fareNormal\":%d}]}";
        RVSSetting stored = new Gson().fromJson(String.format(fleets, 1), RVSSetting.class);
        // Only the second fleet, city, differs (fareNormal 2 against 1), and that is enough for
        // isChanged.
        assertTrue(new Gson().fromJson(String.format(fleets, 2), RVSSetting.class).isChanged(stored));
    }

    @Test
    public void inboxCountStartsFromTheServerAndFollowsMessages() {
        db.addRVSSetting(rvs(1, 2));
        db.updateInboxNumber(true);
        // Starts from the server's 2; true adds one, giving 3.
        assertEquals(3, db.getInboxNumber());
        for (int i = 0; i < 4; i++) db.updateInboxNumber(false);
        // Four decrements from 3 would reach -1, but the count stops at 0.
        assertEquals(0, db.getInboxNumber());
    }
}
