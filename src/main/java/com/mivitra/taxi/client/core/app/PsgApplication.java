package com.mivitra.taxi.client.core.app;

import android.app.Application;

import dagger.ObjectGraph;

/**
 * Holds the app graph; activity and service graphs are plus()-ed onto it.
 */
public class PsgApplication extends Application {

    private ObjectGraph mAppGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppGraph = ObjectGraph.create(new AppModule(this));
    }

    public ObjectGraph getAppGraph() {
        return mAppGraph;
    }
}
