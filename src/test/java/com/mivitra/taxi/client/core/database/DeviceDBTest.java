/*
 * Each test writes one DeviceDB setting on a fresh instance and reads the others, which must still
 * hold their defaults, such as the default server and no last known location.
 */
package com.mivitra.taxi.client.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DeviceDB keeps one settings row; whichever setter makes it, the other settings keep their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDBTest {

    /**
     * Built with new over the Robolectric application rather than through a shared instance.
     */
    private final DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());

    @Test
    public void rowMadeByAnotherSetterKeepsDefaultServer() {
        db.addPhoneNumberAndCountry("5550100", "US");
        // The row was created by the phone setter, yet the server reads back as the default.
        assertEquals("https://dispatch.fleet.example:443", db.getServer());
        assertNull(db.getLastKnowLocation());
        // Element 0 of the returned pair is the phone number.
        assertEquals("5550100", db.getPhoneNumberAndCountry()[0]);
    }

    @Test
    public void updateReminderIsRememberedOnce() {
        assertFalse(db.isUpdateAppReminded());
        db.setAppUpdateReminded();
        assertTrue(db.isUpdateAppReminded());
    }

    @Test
    public void fleetCodeIsKeptWithTheDefaultServer() {
        db.addFleetCode("royal");
        db.addImageUrl("https://dispatch.fleet.example:443/images/");
        assertEquals("royal", db.getFleetId());
        // getTestingInfo()[0] holds the server, still at its default after the fleet code was
        // stored.
        assertEquals("https://dispatch.fleet.example:443", db.getTestingInfo()[0]);
        assertEquals("https://dispatch.fleet.example:443/images/", db.getImageUrl());
    }
}
