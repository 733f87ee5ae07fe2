/*
 * Receives GCM push intents on a background worker and, when the user has stored account data,
 * turns each "message" payload into a call on HandleServerAction. The intent handler injects the
 * notification manager from the application's object graph once per service instance, checks the
 * GCM message type, and hands the message string to the string overload. That overload parses the
 * JSON, maps its "action" name to a numeric code, then dispatches on that code, passing the "data"
 * object, this service as context and the injected manager. Deleted and send-error messages are
 * only logged.
 */
package com.mivitra.taxi.client.feature.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.HandleServerAction;
import com.mivitra.taxi.library.util.Log;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import dagger.Module;

public class NotificationService extends IntentService {


    private static final String TAG = "GcmIntentService";

    /**
     * Set after the first injection so later intents handled by the same service instance skip
     * extending the graph again; it is per instance, so a new service instance injects again.
     */
    private boolean mInjected;

    public NotificationService() {
        // The string is the name given to the IntentService worker thread.
        super("QUp");
    }

    /**
     * Filled in by the injection inside onHandleIntent and null until then, so the string handler
     * is only reached after injection has run.
     */
    @Inject
    QUpNotificationManager mNotificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i(TAG, "onHandleIntent");

        // have no user data, do nothing
        if(!UserInfoDB.getInstance(this).isHaveUserData()) {

        }
        else {

            Log.i(TAG, "onHandleIntent haveUserData");

            // Injection extends the application graph with this service's module and has to happen
            // before the string handler below passes mNotificationManager on.
            if (!mInjected) {
                ((PsgApplication) getApplicationContext())
                        .getAppGraph()
                        .plus(getModule())
                        .inject(this);

                mInjected = true;
            }

            Bundle extras = intent.getExtras();

            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // getMessageType classifies the intent as a normal message, a deleted-messages notice
            // or a send error, and the switch below branches on that.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) { // has effect of unparcelling Bundle

                switch (messageType){

                    case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:

                        // The payload is read from the "message" extra as a JSON string; an absent
                        // or empty value is dropped with no further work.
                        String data = extras.getString("message");

                        // we are only required to make some sense of the data
                        // inside the message. Please note if your messageType
                        // is more complicated then just 'message', this block
                        // of code may need to change

                        if (!TextUtils.isEmpty(data)) {
                            onHandleIntent(data);
                        }
                        break;
                    case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                        Log.i(TAG, "MESSAGE_TYPE_DELETED:" + messageType);
                        break;

                    case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                        Log.i(TAG, "MESSAGE_TYPE_SEND_ERROR:" + messageType);
                        break;
                }
            }
        }
    }

    /**
     * Action type.
     * 0: accept
     * 1: cancel
     * 2: arrive
     * 3: noShow
     * 4: noDriver
     * 5: complete
     * 6: editBooking
     * 7: confirmed
     * 8: startedTrip
     * @param data raw message data
     */
    protected void onHandleIntent(String data) {
        Log.d(TAG, "data :" + data);
        final String ACCEPT = "accept";
        final String CANCEL = "cancel";
        final String ARRIVE = "arrive";
        final String NO_SHOW = "noShow";
        final String NO_DRIVER = "noDriver";
        final String COMPLETE = "complete";
        final String EDIT_BOOKING = "editBooking";
        final String CONFIRMED = "confirmed";
        final String START_TRIPS = "startedTrip";
        // -1 stands for an unrecognised action name; no case of the second switch matches it, so
        // such messages are ignored without any log.
        int actionType = -1;

        JSONObject obj = null;
        try {
            // Malformed JSON, or a missing "action", "data" or "paxAppAlert" key, raises
            // JSONException, which is caught at the end and only printed, so that message is
            // dropped.
            obj = new JSONObject(data);
            String action = obj.getString("action");
            switch (action) {
                case ACCEPT:
                    actionType = 0;
                    break;
                case CANCEL:
                    actionType = 1;
                    break;
                case ARRIVE:
                    actionType = 2;
                    break;
                case NO_SHOW:
                    actionType = 3;
                    break;
                case NO_DRIVER:
                    actionType = 4;
                    break;
                case COMPLETE:
                    actionType = 5;
                    break;
                case EDIT_BOOKING:
                    actionType = 6;
                    break;
                case CONFIRMED:
                    actionType = 7;
                    break;
                case START_TRIPS:
                    actionType = 8;
                    break;
            }

            switch (actionType) {
                case 0:
                    // Accept passes a countdown of 0, whereas the confirmed branch reuses
                    // onAcceptJob with a countdown taken from the payload.
                    HandleServerAction.onAcceptJob(
                            obj.getJSONObject("data"),
                            0,
                            this,
                            mNotificationManager);
                    break;
                case 1:
                    HandleServerAction.onCancelJob(obj.getJSONObject("data"),
                            this, mNotificationManager);
                    break;
                case 2:
                    HandleServerAction.onArrived(obj.getJSONObject("data"),
                            this, mNotificationManager);
                    break;
                case 3:
                    HandleServerAction.onNoShowJob(obj.getJSONObject("data"),
                            this, mNotificationManager);
                    break;
                case 4:
                    HandleServerAction.onNoDriver(obj.getJSONObject("data"),
                            this, mNotificationManager);
                    break;
                case 5:
                    // Complete is the only branch that passes an extra boolean argument, always
                    // true here.
                    HandleServerAction.onCompleteJob(obj.getJSONObject("data"),
                            this, mNotificationManager, true);
                    break;
                case 6:
                    HandleServerAction.onEditBookCC(
                            obj.getJSONObject("data"),
                            this,
                            mNotificationManager);
                    break;
                case 7:
                    JSONObject dataObj = obj.getJSONObject("data");
                    int countDown = dataObj.getInt("paxAppAlert");
                    // For example a paxAppAlert of 5 becomes 300 before it is passed as the
                    // countdown argument.
                    countDown *= 60; //(unit: minute -> second)
                    HandleServerAction.onAcceptJob(
                            dataObj,
                            countDown,
                            this,
                            mNotificationManager);
                    break;
                case 8:
                    JSONObject objData = obj.getJSONObject("data");
                    HandleServerAction.onStartTrips(
                            objData,
                            this,
                            mNotificationManager);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the module used to extend the application graph; subclasses can override it to
     * inject from a different module.
     */
    protected Object getModule() {
        return new NotificationServiceModel();
    }

    /**
     * Marks NotificationService as an injection target on top of ActivityModule; it declares no
     * bindings of its own, so the manager has to come from the graph it extends.
     */
    @Module(
            injects = NotificationService.class,
            addsTo = ActivityModule.class
    )
    public static class NotificationServiceModel {

    }

}
