package com.mivitra.taxi.client.core.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger 1 module of the app graph, built once by PsgApplication. Activity and service graphs are
 * stacked on it, so its singletons (one Bus above all) are shared by the whole app.
 */
@dagger.Module(
    library = true
)
public class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    // Posts come from socket, timer and push threads while subscribers touch views, so events are
    // delivered on the main thread.
    @Singleton
    @Provides
    Bus provideBus() {
        return new MainThreadBus();
    }

    // Not a singleton: each user sets its own endpoint and converter on the builder.
    @Provides
    QUpRestAdapter provideRestAdapter() {
        return new QUpRestAdapter();
    }

    @Singleton
    @Provides
    Picasso providePicasso() {
        return Picasso.with(application);
    }

    @Singleton
    @Provides
    NotificationManager provideNotificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Singleton
    @Provides
    QUpNotificationManager provideQUpNotificationManager(NotificationManager notificationManager, Bus bus) {
        return new QUpNotificationManager(application, notificationManager, bus);
    }
}
