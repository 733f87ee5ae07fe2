package com.mivitra.taxi.client.feature.location;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.map.PlaceAutocomplete;
import com.mivitra.taxi.client.core.map.SearchDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Result list of SearchLocationActivity. A tapped row is posted on the Bus as its PlaceAutocomplete
 * (Google) or SearchDetail (Foursquare), which the activity subscribes to.
 */
public class SearchLocationFragment extends PsgFragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.lvSearch)
    ListView mListView;

    /**
     * The search text the shown results belong to; null until the first results arrive.
     */
    String keySearch;

    /**
     * The items behind the rows, in row order.
     */
    private final List<Object> mItems = new ArrayList<>();
    private ArrayAdapter<CharSequence> mAdapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.search_location_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    public void updateViewPlace(ArrayList<PlaceAutocomplete> places, String key) {
        keySearch = key;
        mItems.clear();
        mAdapter.clear();
        for (PlaceAutocomplete place : places) {
            mItems.add(place);
            mAdapter.add(place.description);
        }
    }

    public void updateViewFoursquare(List<SearchDetail> searchDetails, String key) {
        keySearch = key;
        mItems.clear();
        mAdapter.clear();
        for (SearchDetail searchDetail : searchDetails) {
            mItems.add(searchDetail);
            // The venue name is also the label the activity returns for it.
            mAdapter.add(searchDetail.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mBus.post(mItems.get(position));
    }
}
