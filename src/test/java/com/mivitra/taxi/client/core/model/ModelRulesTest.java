/*
 * Checks three model rules using inline JSON or plain objects, with no screen involved.
 * SearchDetail joins its address components into one string. VehicleDriverNear finds a vehicle by
 * its group even when entries without a group come first. A CreditCard without a local token is
 * not equal to one that has a token.
 */
package com.mivitra.taxi.client.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.core.map.SearchDetail;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.model.vehicle.VehicleDriverNear;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server models' own rules that booking rests on: addresses joined from components, vehicles
 * looked up by their group, and cards compared by token.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void addressEndingInANumberKeepsItsLastDigit() {
        SearchDetail detail = new Gson().fromJson("{\"address_components\":[{\"long_name\":\"Main St\"},{\"long_name\":\"12\"}]}",
                SearchDetail.class);
        // The two components "Main St" and "12" must join as "Main St, 12": a comma and a space
        // between the parts, and the trailing number kept whole.
        assertEquals("Main St, 12", detail.getStringAddress());
    }

    @Test
    public void groupNameFindsItsVehicleBehindVehiclesWithoutAGroup() {
        // As NewBookFragment reads the mu reply.
        VehicleDriverNear near = new GsonBuilder().registerTypeAdapter(VehicleNear.class, new VehicleNear.VehicleNearAdapter())
                .create().fromJson("{\"vehicleType\":[{\"ty\":\"Sedan\",\"hr\":true,\"di\":[]},"
                        + "{\"ty\":\"Mini\",\"gr\":\"Car\",\"hr\":true,\"di\":[]}]}", VehicleDriverNear.class);
        // The first entry has no gr, so a lookup by "Car" must pass over it; both the plain and
        // the hourly lookups must land on the second entry, "Mini".
        assertEquals("Mini", near.getVehicleNearByType("Car").getVehicleType());
        assertEquals("Mini", near.getVehicleNearByTypeHourly("Car").getVehicleType());
    }

    @Test
    public void cardWithoutTokenEqualsNoCard() {
        CreditCard saved = new CreditCard();
        saved.setLocalToken("ct-1");
        // The card built from a masked number and 0 has no local token, while saved holds "ct-1",
        // so equals must return false.
        assertFalse(new CreditCard("**** 1111", 0).equals(saved));
    }
}
