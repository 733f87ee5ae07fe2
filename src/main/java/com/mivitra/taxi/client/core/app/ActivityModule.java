/*
 * Supplies an activity-level Dagger 1 graph that sits on top of the application graph. It provides
 * the hosting PsgActivity as a ForActivity Context, the activity's support action bar, and two
 * REST clients. Bus and QUpRestAdapter are not provided here and come from the graph this module
 * is added to. Each client provider points that adapter at its own endpoint, builds it and creates
 * the matching API interface.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.core.map.FourSquareResponse;
import com.mivitra.taxi.client.core.network.FourSquareApi;
import com.mivitra.taxi.client.core.network.FourSquareClient;
import com.mivitra.taxi.client.core.network.FourSquareClientImpl;
import com.mivitra.taxi.client.core.network.LocationApi;
import com.mivitra.taxi.client.core.network.LocationClient;
import com.mivitra.taxi.client.core.network.LocationClientImpl;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.anotation.ForActivity;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

import retrofit.converter.GsonConverter;

/**
 * addsTo declares this module as an extension of AppModule's graph, which PsgActivity.inject
 * builds with plus(). injects names every screen whose fields this graph may fill.
 */
@dagger.Module(
    addsTo = AppModule.class,
    injects = { SignInActivity.class, IntroActivity.class, QUpMainActivity.class,
            ProfileEditActivity.class, CardEditActivity.class, MyBookActivity.class, MyBookDetailActivity.class,
            ReceiptDetailActivity.class, InboxFragment.class, TermOfUseActivity.class,
            AboutFragment.class, SearchLocationActivity.class, SearchLocationActivity.class, SplashActivity.class,
            PaymentCompletedActivity.class, MessagesActivity.class, UpdateActivity.class, FleetCodeActivity.class }, library = true
)
public class ActivityModule {
    // The activity that built this module. Each PsgActivity creates its own graph, so the
    // @Singleton results below are kept per activity, not per application.
    private final PsgActivity activity;

    public ActivityModule(PsgActivity activity) {
        this.activity = activity;
    }

    @Singleton @Provides @ForActivity Context provideActivityContext() {
        return activity;
    }

    @Singleton
    @Provides
    ActionBar provideActionBar() {
        // PsgActivity.onCreate calls setSupportActionBar before inject, so a toolbar from the
        // layout is already installed. A layout without R.id.toolbar leaves no support action bar
        // to return.
        return activity.getSupportActionBar();
    }

    @Singleton
    @Provides
    LocationClient provideLocationClient(Bus bus, QUpRestAdapter restAdapter) {
        // Calls provideActivityContext directly instead of taking the Context as a parameter;
        // either way the same activity object is used.
        return new LocationClientImpl(provideActivityContext(), bus, restAdapter
                .setEndpoint("https://maps.googleapis.com/maps/api/")
                .build().create(LocationApi.class));
    }

    @Singleton
    @Provides
    FourSquareClient provideFourSquareClient(Bus bus, QUpRestAdapter restAdapter) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Maps Java field names to lower-case, underscore-separated JSON keys; for example, a
        // field named venueCount is read from the JSON key "venue_count".
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // FourSquareResponse is parsed by its own type adapter instead of by field-name mapping.
        gsonBuilder.registerTypeAdapter(FourSquareResponse.class, new FourSquareResponse.FourSquareResponseTypeAdapter());

        // Unlike the location client, this client's adapter is built with a custom Gson converter
        // carrying the policy and type adapter above.
        return new FourSquareClientImpl(bus, provideActivityContext(), restAdapter
                .setEndpoint("https://api.foursquare.com/v2/")
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .build().create(FourSquareApi.class));
    }
}
