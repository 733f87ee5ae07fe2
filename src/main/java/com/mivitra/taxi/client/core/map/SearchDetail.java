/*
 * Describes one place with a display address, coordinates, optional address components, a name, a
 * postal code and an airport flag. It is filled either through setters or by
 * SearchDetailTypeAdapter, which reads one venue JSON object. getZipCode prefers a code set
 * explicitly and otherwise searches the components. getStringAddress prefers formatted_address and
 * otherwise joins the long names of the first three components.
 */
package com.mivitra.taxi.client.core.map;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivitra.taxi.library.util.Log;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class SearchDetail implements Serializable {

    private String formatted_address;

    private Geometry geometry;

    private List<AddressComponent> address_components;

    private String name;

    private String zipCode;

    private boolean isAirport;

    public boolean isAirport() {
        return isAirport;
    }

    public void setIsAirport(boolean airport) {
        isAirport = airport;
    }

    public SearchDetail() {}

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public List<AddressComponent> getAddress_components() {
        return address_components;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans the components in order and returns the short name of the first one whose types
     * include "postal_code"; returns null when no component matches or none were set.
     */
    public String getZipCode() {
        if (zipCode != null) return zipCode;
        if (address_components != null) {
            for (AddressComponent addressComponent : address_components) {
                String[] types = addressComponent.getTypes();
                for (String type : types) {
                    if (type.equals("postal_code")) return addressComponent.getShort_name();
                }
            }
        }
        return null;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * A non-null formatted_address is returned as is, even when empty; otherwise
     * address_components is read without a null check, so it must be set, and names that are null
     * or empty are skipped.
     */
    public String getStringAddress() {
        String addressStr = "";

        if (formatted_address != null) {
            addressStr = formatted_address;
        } else {
            for (int i = 0; i < 3 && i < address_components.size(); i++) {
                AddressComponent component = address_components.get(i);
                if (!TextUtils.isEmpty(component.getLong_name())) {
                    // Names matching an optional sign, digits and an optional decimal part get a
                    // trailing space, others get ", "; for example "12", "Main St", "Springfield"
                    // build "12 Main St, Springfield, ", which the trim below cuts to "12 Main St,
                    // Springfield".
                    if (component.getLong_name().matches("^[-+]?\\d+(\\.\\d+)?$")) addressStr += component.getLong_name() + " ";
                    else addressStr += component.getLong_name() + ", ";
                }

            }

            // Drops the separator after the last name: ", " or, after a numeric one, " ".
            if (!TextUtils.isEmpty(addressStr)) {
                addressStr = addressStr.substring(0, addressStr.length() - (addressStr.endsWith(", ") ? 2 : 1));
            }
        }

        return addressStr;

    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setAddress_components(List<AddressComponent> address_components) {
        this.address_components = address_components;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public static class SearchDetailTypeAdapter implements JsonDeserializer<SearchDetail> {

        /**
         * Any failure in the outer try is printed and swallowed, so Gson always gets a
         * SearchDetail holding only the fields set before the failure.
         */
        public SearchDetail deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            SearchDetail newSearchDetail = new SearchDetail();
            try{
                JsonObject searchDetailObject = json.getAsJsonObject();
                Log.e("SearchDetailTypeAdapter", searchDetailObject.toString());
                // Parse location
                JsonObject location = searchDetailObject.getAsJsonObject("location");
                // A missing location object fails here, which skips the name, postal code and
                // category steps below.
                newSearchDetail.setGeometry(new Geometry(new AddressLocation(location.getAsJsonPrimitive("lat").getAsDouble(), location.getAsJsonPrimitive("lng").getAsDouble(), "")));

                // Parse name and address string
                newSearchDetail.setName(searchDetailObject.getAsJsonPrimitive("name").getAsString());
                // The venue name is also stored as formatted_address, so getStringAddress returns
                // the name for venues parsed here.
                newSearchDetail.setFormatted_address(searchDetailObject.getAsJsonPrimitive("name").getAsString());

                // A postal code set here is returned by getZipCode before any component search,
                // and this path never sets components.
                if (location.has("postalCode")) {
                    newSearchDetail.setZipCode(location.getAsJsonPrimitive("postalCode").getAsString());
                }

                JsonArray categories = searchDetailObject.getAsJsonArray("categories");
                // The first category whose name contains "airport" in any letter case sets the
                // flag and returns at once; a malformed category is skipped by the inner catch and
                // the scan goes on.
                for (JsonElement category : categories) {
                    try {
                        if (category.getAsJsonObject().getAsJsonPrimitive("name").getAsString().toLowerCase().contains("airport")) {
                            newSearchDetail.setIsAirport(true);
                            return newSearchDetail;
                        }
                    } catch (Exception e) {}
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return newSearchDetail;
        }
    }

}
