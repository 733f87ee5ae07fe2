// Stand-in for Google Play services (a host program on the phone, not in this build).
// The rows a query returned, held in memory instead of in the service's shared data.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {
    private final List<T> mRows;

    protected AbstractDataBuffer(List<T> rows) {
        mRows = new ArrayList<>(rows);
    }

    public int getCount() {
        return mRows.size();
    }

    public T get(int position) {
        return mRows.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return mRows.iterator();
    }

    public void release() {
        mRows.clear();
    }
}
