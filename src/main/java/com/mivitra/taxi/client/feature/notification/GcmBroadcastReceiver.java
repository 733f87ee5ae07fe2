package com.mivitra.taxi.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM push intents and hands them, extras and all, to NotificationService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), NotificationService.class.getName());
        context.startService(intent.setComponent(comp));
    }
}
