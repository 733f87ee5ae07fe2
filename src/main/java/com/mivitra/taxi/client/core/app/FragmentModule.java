package com.mivitra.taxi.client.core.app;

import com.mivitra.taxi.client.feature.location.SearchLocationFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookFragment;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView;

/**
 * Dagger 1 module plus()-ed next to ActivityModule by PsgActivity.getModules. It provides nothing;
 * it registers the fragments and views injected through the activity graph.
 */
@dagger.Module(
    addsTo = ActivityModule.class,
    injects = { ProfileFragment.class, NewBookFragment.class, MyBookFragment.class, CardFragment.class,
            ReceiptFragment.class, ReferFragment.class, VehicleHorizontalScrollView.class,
            SearchLocationFragment.class }, library = true
)
public class FragmentModule {
}
