package com.mivitra.taxi.client.feature.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM push intents and hands them, extras and all, to NotificationService while a wake
 * lock keeps the device awake.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), NotificationService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
