/*
 * Wraps another BaseAdapter and inserts date header rows into its list: Receipt items are grouped
 * by completed time and Book items by pick-up time. updateSessionCache walks the wrapped adapter
 * and builds two maps keyed by position in the combined list, one to header titles and one to
 * wrapped positions. Most other methods translate a position through these maps and then delegate
 * to the wrapped adapter. The maps are rebuilt whenever the wrapped adapter reports a change, so
 * its data must only change together with a notification. Header views are tracked so that a
 * scroll handler can hide the on-screen header for the first visible row and keep a separate
 * header view's text current.
 */
package com.mivitra.taxi.client.core.selection;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectionAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

    /**
     * Maps combined position to header title. It keeps ascending insertion order, which lets
     * makeSectionInvisibleIfFirstInList stop at the first key past the visible row.
     */
    private Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();
    /**
     * Maps combined position to the wrapped adapter's position, for non-header rows only.
     */
    private Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();
    /**
     * Holds each header view handed out by getView, with the title that view currently shows. A
     * recycled view replaces its own entry, so each view appears once.
     */
    private Map<View, String> currentViewSections = new HashMap<View, String>();
    private BaseAdapter linkedAdapter;

    private LayoutInflater mInflater;

    /**
     * Header view inflated without a parent and created on first request. The scroll handler sets
     * its text.
     */
    private View transparentSectionView;
    /**
     * The wrapped adapter's view type count plus one; the extra last index is for headers.
     */
    private int viewTypeCount;

    private AdapterView.OnItemClickListener linkedListener;

    public SelectionAdapter(LayoutInflater layoutInflater, BaseAdapter adapter) {
        linkedAdapter = adapter;
        mInflater = layoutInflater;
        // Rebuilds the position maps on change or invalidation, so that getCount and position
        // lookups stay in step with the wrapped data.
        linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateSessionCache();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateSessionCache();
            }
        });
        // The first build runs here so the maps are filled before the list asks for a count.
        updateSessionCache();
    }

    /**
     * Takes the first visible combined position from a scroll listener. If that row is a header,
     * the first tracked view showing the same title is hidden and all others are shown; otherwise
     * the section is null and every view is shown. The second loop applies each header at or
     * before the row in turn, so the last one wins: with headers at 0 and 4 and a row of 6, the
     * text ends as the title at 4.
     */
    public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
        String section = getSectionName(firstVisibleItem);
        boolean alreadySetFirstSectionInvisible = false;
        for (Map.Entry<View, String> itemView : currentViewSections.entrySet()) {
            if (itemView.getValue().equals(section)&& !alreadySetFirstSectionInvisible) {
                itemView.getKey().setVisibility(View.INVISIBLE);
                alreadySetFirstSectionInvisible = true;
            } else {
                itemView.getKey().setVisibility(View.VISIBLE);
            }
        }
        for (Map.Entry<Integer, String> entry : sectionPositions.entrySet()) {
            if (entry.getKey() > firstVisibleItem) {
                break;
            }
            setSectionText(entry.getValue(), getTransparentSectionView());
        }
    }

    /**
     * Gives each row and each new title one combined slot. Example: wrapped items A and B on one
     * day and C on the next give header 0, A at 1 to 0, B at 2 to 1, header 3, C at 4 to 2, for a
     * count of 5. Items that are neither Receipt nor Book get no title and no header. The previous
     * title persists across them, so the same date after such an item adds no new header.
     */
    private synchronized void updateSessionCache() {
        sectionPositions.clear();
        itemPositions.clear();
        viewTypeCount = linkedAdapter.getViewTypeCount() + 1;

        String prevSectionTitle = null;
        int count = 0;

        for (int i = 0, len = linkedAdapter.getCount(); i < len; i++) {
            Object item = linkedAdapter.getItem(i);
            String sectionTitle = "";
            if(item instanceof Receipt)
                sectionTitle = DateUtil.formatDateYY(((Receipt)item).getCompletedTime());
            else if(item instanceof Book)
                sectionTitle = DateUtil.formatDateYY(((Book)item).getPickUpTime());

            if(!sectionTitle.equals("")) {
                if (!isTheSame(prevSectionTitle, sectionTitle)) {
                    sectionPositions.put(count, sectionTitle);
                    prevSectionTitle = sectionTitle;
                    count++;
                }
            }

            itemPositions.put(count, i);
            count++;
        }
    }

    /**
     * Null-safe comparison, because the previous title is null until the first header is placed.
     */
    private boolean isTheSame(String prevSectionTitle, String sectionTitle) {
        return prevSectionTitle == null ? sectionTitle == null : prevSectionTitle.equals(sectionTitle);
    }

    @Override
    public void notifyDataSetChanged() {
        // Observers registered through this adapter are attached to the wrapped one, so this
        // reaches them as well as the cache rebuild.
        linkedAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        return sectionPositions.size() + itemPositions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows use the reserved last type, so any convertView the list passes for a header
        // is itself a header view; getSectionView relies on this to reuse it without checking.
        return isSection(position) ? viewTypeCount - 1 : linkedAdapter.getItemViewType(getLinkedPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public boolean hasStableIds() {
        return linkedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return linkedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        linkedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        linkedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return linkedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers always report enabled, so clicks on them reach onItemClick and then
        // sectionClicked.
        return isSection(position) || linkedAdapter.isEnabled(getLinkedPosition(position));
    }

    @Override
    public synchronized Object getItem(int position) {
        return isSection(position) ? sectionPositions.get(position) : linkedAdapter.getItem(getLinkedPosition(position));
    }

    /**
     * Returns null for header or unknown positions. Callers that pass the result to an int
     * parameter would throw on unboxing, which is why they check isSection first.
     */
    protected Integer getLinkedPosition(int position) {
        return itemPositions.get(position);
    }

    public synchronized boolean isSection(int position) {
        return sectionPositions.containsKey(position);
    }

    @Override
    public long getItemId(int position) {
        // Header ids are the hash of their title.
        return isSection(position) ? sectionPositions.get(position).hashCode() : linkedAdapter.getItemId(getLinkedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isSection(position) ?
                getSectionView(convertView, parent, sectionPositions.get(position)) :
                linkedAdapter.getView(getLinkedPosition(position), convertView, parent);
    }

    /**
     * Inflates a header only when there is no view to recycle. The view is then re-registered
     * under its new title, so the scroll handler sees what is on screen.
     */
    private View getSectionView(View convertView, ViewGroup parent, String sectionTitle) {
        View theView = convertView;
        if (theView == null) {
            theView = createNewSectionView(parent);
        }
        setSectionText(sectionTitle, theView);
        replaceSectionViewsInMaps(sectionTitle, theView);
        return theView;
    }

    private View createNewSectionView(ViewGroup parent) {
        return mInflater.inflate(R.layout.selection_view, parent, false);
    }

    protected void setSectionText(String sectionTitle, View sectionView) {
        TextView selection = (TextView) sectionView.findViewById(R.id.tvSelection);
        selection.setText(sectionTitle);
    }

    protected synchronized void replaceSectionViewsInMaps(String sectionTitle, View theView) {
        if (currentViewSections.containsKey(theView)) {
            currentViewSections.remove(theView);
        }
        currentViewSections.put(theView, sectionTitle);
    }

    /**
     * Inflated with a null parent, once, and reused after that.
     */
    public synchronized View getTransparentSectionView() {
        if (transparentSectionView == null) {
            transparentSectionView = createNewSectionView(null);
        }
        return transparentSectionView;
    }

    public synchronized String getSectionName(int position) {
        return isSection(position) ? sectionPositions.get(position) : null;
    }

    /**
     * Hook that subclasses can override; by default it does nothing.
     */
    protected void sectionClicked() {}

    /**
     * Header clicks go to sectionClicked. Item clicks are forwarded with the wrapped position but
     * the original id, and only when a listener has been set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSection(position)) {
            sectionClicked();
        } else if (linkedListener != null) {
            linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.linkedListener = listener;
    }
}
