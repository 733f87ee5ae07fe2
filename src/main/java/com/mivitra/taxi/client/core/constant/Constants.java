package com.mivitra.taxi.client.core.constant;

public class Constants {

    /**
     * true: vehicles are picked with the seek bar and per-group rows; false: radio strip plus
     * VehicleRadioGroup rows.
     */
    public static final boolean TAXI_GROUP = true;
}
