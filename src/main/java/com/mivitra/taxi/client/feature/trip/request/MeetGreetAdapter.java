package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for the meet-and-greet and hourly choices. The row layout's root is a TextView,
 * so ArrayAdapter shows each label as it is.
 */
public class MeetGreetAdapter extends ArrayAdapter<String> {

    public MeetGreetAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
