/*
 * Holds one vehicle category from a nearby-vehicles response, built from JSON by the nested Gson
 * adapter that maps short keys such as "ty", "ic", "gr" and "hr" onto the setters. An entry with
 * child entries is treated as a group, which isMulti reports. Equality and hashing use the vehicle
 * type alone, so collections see two entries with the same type as one.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

public class VehicleNear  {
    /**
     * Starts at -1 and keeps that value when the JSON has no "no" key, so -1 marks a missing
     * number.
     */
    private int no = -1;
    private String icon;
    private String displayName;
    private String vehicleType;
    private List<VehicleNear> child;
    private String parentVehicleType;
    private boolean isHourly;
    /**
     * Both min and max stay 0 when the JSON leaves them out.
     */
    private int min = 0;
    private int max = 0;
    private String icMap;
    private String is;
    /**
     * Keeps the "di" array exactly as it came from JSON, with no further parsing.
     */
    private JsonArray di;

    public VehicleNear() {
    }

    public VehicleNear(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIs() {
        return is;
    }

    public void setIs(String is) {
        this.is = is;
    }

    public String getIcMap() {
        return icMap;
    }

    public void setIcMap(String icMap) {
        this.icMap = icMap;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<VehicleNear> getChild() {
        return child;
    }

    public void setChild(List<VehicleNear> child) {
        this.child = child;
    }

    public String getParentVehicleType() {
        return parentVehicleType;
    }

    public void setParentVehicleType(String parentVehicleType) {
        this.parentVehicleType = parentVehicleType;
    }

    /**
     * True for one or more children; a null or empty child list both mean a single, non-grouped
     * vehicle.
     */
    public boolean isMulti(){
        return (child != null && child.size() >= 1);
    }

    public boolean isHourly() {
        return isHourly;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setIsHourly(boolean isHourly) {
        this.isHourly = isHourly;
    }

    @Override
    public boolean equals(Object o) {
        // Only vehicleType is compared, so entries differing in name, icon or limits but sharing a
        // type are equal, which matches hashCode below.
        return (o instanceof VehicleNear) &&
                (vehicleType.equals(((VehicleNear) o).getVehicleType()));
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, and returns 0 for a null type.
        return vehicleType != null ? vehicleType.hashCode() : 0;
    }

    public JsonArray getDi() {
        return di;
    }

    public void setDi(JsonArray di) {
        this.di = di;
    }

    /**
     * Gson deserializer that turns one JSON object into a VehicleNear, copying each optional key
     * only when it is present.
     */
    public static class VehicleNearAdapter implements JsonDeserializer<VehicleNear> {

        @Override
        public VehicleNear deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            VehicleNear vehicleNear = new VehicleNear();

            // The element must be a JSON object; getAsJsonObject throws for arrays or primitives.
            JsonObject vehicleObject = json.getAsJsonObject();
            if (vehicleObject.has("displayName"))
                vehicleNear.setDisplayName(vehicleObject.get("displayName").getAsString());
            if (vehicleObject.has("ic"))
                vehicleNear.setIcon(vehicleObject.get("ic").getAsString());
            if (vehicleObject.has("icmap"))
                vehicleNear.setIcMap(vehicleObject.get("icmap").getAsString());
            // "is" is stored only when its string is non-empty, so an empty value leaves the field
            // null.
            if (vehicleObject.has("is")){
                if (!TextUtils.isEmpty(vehicleObject.get("is").getAsString()))
                    vehicleNear.setIs(vehicleObject.get("is").getAsString());
            }
            // "ty" and "di" are required: unlike the other keys they are read without a has check,
            // so an object missing either one fails to deserialize.
            vehicleNear.setVehicleType(vehicleObject.get("ty").getAsString());
            if (vehicleObject.has("gr"))
                vehicleNear.setParentVehicleType(vehicleObject.get("gr").getAsString());
            if (vehicleObject.has("no"))
                vehicleNear.setNo(vehicleObject.get("no").getAsInt());
            if (vehicleObject.has("min"))
                vehicleNear.setMin(vehicleObject.get("min").getAsInt());
            if (vehicleObject.has("max"))
                vehicleNear.setMax(vehicleObject.get("max").getAsInt());
            // Hourly is true only when "hr" is present and true; a missing key gives false.
            vehicleNear.setIsHourly((vehicleObject.has("hr") && vehicleObject.get("hr").getAsBoolean()));
            vehicleNear.setDi(vehicleObject.get("di").getAsJsonArray());
            return vehicleNear;
        }
    }
}
