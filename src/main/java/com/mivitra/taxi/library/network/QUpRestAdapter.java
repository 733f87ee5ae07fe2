package com.mivitra.taxi.library.network;

import retrofit.RestAdapter;

/**
 * Retrofit builder handed out by AppModule; each user sets its own endpoint (and converter) before
 * build(), so a new one is provided for every injection.
 */
public class QUpRestAdapter extends RestAdapter.Builder {
}
