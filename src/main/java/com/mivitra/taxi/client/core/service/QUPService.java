/*
 * Keeps one Socket.IO connection to the booking server and turns its traffic into local database
 * writes, Otto bus events and notifications for the passenger app, while bound screens use it for
 * request and reply calls. onStartCommand reads the stored passenger and calls connect, which
 * builds a fresh socket and attaches every handler; the first connect either registers
 * (registration) or re-sends the stored credentials (reAuthorize), and both set isAuthenticate,
 * which the callSocket methods require before they emit. Request calls wait for a reply event with
 * the same name, guarded by a 15-second Timer per action in longTimers, while chat sends track
 * server acks in requestChatStack with 8-second timers. The socket, the flags and both maps are
 * shared between Socket.IO callback threads, Timer threads and callers, which is why the timer and
 * chat methods synchronize on the service.
 */
package com.mivitra.taxi.client.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.database.BookDB;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FareLocationDB;
import com.mivitra.taxi.client.core.database.FareNormalDB;
import com.mivitra.taxi.client.core.database.FleetFareDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.RVSSettingDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.book.Message;
import com.mivitra.taxi.client.core.model.revision.RVSSetting;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.DateUtil;
import com.mivitra.taxi.client.core.util.NumberUtil;
import com.mivitra.taxi.client.core.util.ServiceUtil;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.trip.event.CancelResponseEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateBookEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationDriverEvent;
import com.mivitra.taxi.client.feature.trip.event.UpdateLocationEvent;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached both through startService (onStartCommand) and through binding (LocalService); both
 * paths use this one instance, so its socket, flags and timer maps are shared by every caller.
 */
public class QUPService extends Service {
    private final String TAG = "QUPService";

    /**
     * Replaced by connect whenever it is not connected; every method reads this field at call
     * time, so listeners added by the callSocket methods attach only to the current socket.
     */
    private Socket socket;
    /**
     * These strings are the Socket.IO event names; each is emitted as the event name and also
     * listened for as the reply or push event, so a changed value stops matching the server's
     * event.
     */
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_EDIT_PROFILE = "editProfile";
    public static final String ACTION_CANCEL_JOB = "cancel";
    public static final String ACTION_ACCEPT_JOB = "accept";
    public static final String ACTION_ARRIVE_JOB = "arrive";
    public static final String ACTION_PICK_UP_JOB = "pickup";
    public static final String ACTION_DROP_OFF_JOB = "drop";
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_NO_DRIVER = "noDriver";
    public static final String ACTION_LOG_OUT = "logout";
    public static final String ACTION_REQUEST_BOOKING = "rq";
    public static final String ACTION_UPDATE_LOCATION = "f1";
    public static final String ACTION_SEND_MESSAGE = "chat";
    public static final String ACTION_RATING = "rating";
    public static final String ACTION_CHECK_PROMOTION_CODE = "checkPromotionCode";
    public static final String ACTION_ESTIMATE_FARE = "fe";
    public static final String ACTION_GET_ADDITIONAL_SERVICE = "getAdditionalService";
    public static final String ACTION_INCIDENT = "incident";
    public static final String ACTION_GET_LIST_BOOKING = "gListBooking";
    public static final String ACTION_UPDATE_DESTINATION = "updateBDestination";
    public static final String ACTION_DUPLICATED_ACCOUNT = "duplicatedAccount";
    public static final String ACTION_SERVER_MSG = "serverMsg";
    public static final String ACTION_SEND_EMAIL_APP = "sendMailApp";
    public static final String ACTION_GET_VEHICLE_DRIVER = "mu";
    public static final String ACTION_EDIT_BOOK_CC = "editBooking";
    public static final String ACTION_GET_USER_INFO = "getUserInfo";
    public static final String ACTION_CREATE_CREDIT_TOKEN = "createCreditToken";
    public static final String ACTION_UPDATE_CREDIT_TOKEN = "updateCreditToken";
    public static final String ACTION_DELETE_CREDIT_TOKEN = "deleteListCreditToken";
    public static final String ACTION_CONFIRM_PRE = "confirmed";
    public static final String ACTION_START_TRIPS = "startedTrip";
    public static final String ACTION_CANCEL_RESULT = "cancelResult";
    public static final String ACTION_UPDATE_DESTINATION_PSG = "updateDestinationPsg";
    public static final String ACTION_DRIVER_LOCATION_MOVE = "f2";
    public static final String ACTION_DRIVER_INFO = "drvInfo";
    public static final String ACTION_GET_ICON_MAP = "getIconOnMap";
    /**
     * Used both ways: sendAckToServer and onMessageReceiver emit it to confirm pushed events, and
     * the handler in connect receives it when the server confirms a chat packet (onAck).
     */
    public static final String ACTION_ACK = "ack";
    public static final String ACTION_NEW_BOOK_CC = "nb";
    public static final String ACTION_GET_LIST_RECEIPT = "listTicketsByUserAndStatus";
    public static final String ACTION_GET_LIST_ALL_BOOKING = "getLB";
    public static final String ACTION_GET_PHONE = "getMaskedPhoneNumber";
    public static final String ACTION_NEW_INBOX = "newInbox";
    public static final String ACTION_READ_INBOX = "readInbox";
    public static final String ACTION_GET_INBOX = "getListInbox";
    public static final String ACTION_DELETE_INBOX = "deleteListInbox";
    public static final String ACTION_NO_SHOW = "noShow";
    public static final String ACTION_UPDATE_BOOK_RESERVATION = "updateBooking";
    public static final String ACTION_FORCE_UPDATE = "forceUpdate";
    public static final String ACTION_GET_ZIPCODE_VISIBILITY = "isShowZipCode";

    /**
     * Filled by the Dagger injection in onCreate; registered there and unregistered in onDestroy.
     * SocketEvent, booking, location and chat events reach screens through it.
     */
    @Inject
    protected Bus mBus;
    /**
     * Also injected in onCreate and passed to HandleServerAction, which shows the notifications
     * for pushed booking events.
     */
    @Inject
    protected QUpNotificationManager mNotificationManager;

    /**
     * Binder returned to bound clients
     */
    private final IBinder mIBinder = new LocalService();

    /**
     * Socket connection state flags
     */
    private boolean isForeConnect, isAuthenticate = false;

    /**
     * check is logout request
     */
    private boolean isLogout;

    /**
     * Maps a chat packet id to its state: 0 while waiting, 1 once the server acked it, -1 once its
     * 8-second wait ran out. A state leaves 0 only once, so whichever of ack and timeout comes
     * first decides the message status.
     */
    private HashMap<String,Integer> requestChatStack = new HashMap<>();

    /**
     * Creates a socket from BuildConfig.URL so the field is set before any connect; connect
     * replaces it with the server address stored in DeviceDB.
     */
    public QUPService() {
        super();
        try {
            socket = IO.socket(BuildConfig.URL);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes bookings, fare tables, revision settings and passenger info. DeviceDB and FleetInfoDB
     * are left as they are, so the stored server address used by connect survives. Runs on logout,
     * duplicate account, server message code 10 and when onStartCommand finds no passenger.
     */
    public static void clearAllUserInfo(Context context) {
        BookDB.getInstance(context).clear();
        FareLocationDB.getInstance(context).clear();
        FareNormalDB.getInstance(context).clear();
        FleetFareDB.getInstance(context).clear();
        RVSSettingDB.getInstance(context).clear();
        UserInfoDB.getInstance(context).clear();
    }

    /**
     * Every bind returns the same LocalService binder, whose getService hands the client this
     * instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    /**
     * stopSelf ends the started state when the app's task is removed; once no client is bound,
     * onDestroy runs and closes the socket and timers.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory :" + level);
        super.onTrimMemory(level);
    }

    /**
     * Whether the dependencies have already been injected
     */
    private boolean mInjected;

    /**
     * Use as the constructor of application graph
     *
     * @return Instance of QUpServiceModule
     */
    protected Object getModule() {
        // Hook whose returned module is added to the application graph in onCreate before
        // injecting this service.
        return new QUpServiceModule();
    }

    /**
     * Injection has to happen before mBus.register, because mBus is null until inject fills it.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        // mInjected stops a second injection into the same instance.
        if (!mInjected) {
            ((PsgApplication) getApplicationContext())
                    .getAppGraph()
                    .plus(getModule())
                    .inject(this);

            mInjected = true;
        }

        // Paired with mBus.unregister in onDestroy.
        mBus.register(this);
    }

    /**
     * Dagger 1 module naming this service as an injection target; addsTo ActivityModule means the
     * Bus and QUpNotificationManager fields are resolved from the graph built with that module.
     */
    @dagger.Module(
            addsTo = ActivityModule.class,
            injects = {
                    QUPService.class
            })
    public static class QUpServiceModule {

    }

    /**
     * Each start command re-runs connect; connect builds a new socket only when the current one is
     * not connected. Returns START_STICKY so the system restarts the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand: " + flags + " - " + startId);
        // A sticky restart delivers a null intent, so startByUser stays false and connect
        // reconnects through reAuthorize instead of registration.
        boolean startByUser = false;
        UserInfo psgInfo = UserInfoDB.getInstance(this).getPassengerInfo();
        if (psgInfo != null) {
            // The stored passenger is turned into the register payload, with verifyCode forced to
            // "1" as reAuthorize also does.
            JSONObject jsonObject = ServiceUtil.getJSONAuthorise(psgInfo, this);
            try {
                jsonObject.put("verifyCode", "1");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (intent != null) {
                startByUser = intent.getBooleanExtra("startByUser", false);
            }
            // The current activity is the callback; when the socket is already connected, connect
            // only answers it if it is the splash screen.
            connect(jsonObject, PsgActivity.getInstance(), startByUser);
        } else {
            // No stored passenger: the splash screen gets returnCode 2 on the register action and
            // all local user data is cleared.
            try {
                if (PsgActivity.getInstance() instanceof SplashActivity) {
                    PsgActivity.getInstance().onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 2));
                }
                clearAllUserInfo(this);
            } catch (Exception e) {
                Log.e(TAG, "Login loi ");
            }

        }
        Log.d(TAG, "onCreate");
        return START_STICKY;
    }

    /**
     * make connect socket
     *
     * @param login      info register
     * @param callBack   represent listener caller
     * @param isFirstRun whether to register right after connecting
     */
    public void connect(final Object login, final QUpListener callBack, final boolean isFirstRun) {
        // Only a disconnected socket is rebuilt; isForeConnect carries isFirstRun into the
        // connect, disconnect and connect_error handlers below.
        if (!socket.connected()) {
            try {
                isForeConnect = isFirstRun;
                // The replaced socket stops reconnecting, so only the new one stays open.
                socket.close();
                // The new socket uses the server address kept in DeviceDB rather than
                // BuildConfig.URL.
                socket = IO.socket(DeviceDB.getInstance(this).getServer());
                // Clears any handlers on the new socket so each event below ends up with exactly
                // one listener.
                socket.off();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // The connect handler removes itself so it runs once per socket; later reconnections
            // go through the reconnect handler added here, which always calls reAuthorize.
            socket.on("connect", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "connected !!!");
                    socket.off("connect");
                    // isForeConnect is cleared before registration, so a later disconnect no
                    // longer reports returnCode -1 to the first-run caller.
                    if (isForeConnect) {
                        isForeConnect = false;

                        registration(login, ACTION_REGISTER, callBack);
                    } else {
                        LogDebug("", "EVENT_CONNECT EVENT_RECONNECT !!!");
                        reAuthorize();
                    }
                    socket.on("reconnect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            LogDebug("", "EVENT_RECONNECT !!!");
                            reAuthorize();
                        }
                    });
                }

            }).on("event", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "server received data !!!");
                }

            }).on("disconnect", new Emitter.Listener() {

                // Any drop clears isAuthenticate, so callSocket and callSocketWithoutOn report a
                // network error until registration or reAuthorize succeeds again.
                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_DISCONNECT !!!");
                    isAuthenticate = false;

                    // send to UI screen
                    if (!isLogout) {
                        LogDebug("", "EVENT_DISCONNECT !!! !isLogout");
                        mBus.post(new SocketEvent("disconnect"));

                    } else {
                        LogDebug("", "EVENT_DISCONNECT !!! isLogout");
                        isLogout = false;
                    }

                    // isForeConnect is still true only if the connect handler never ran; the
                    // first-run caller then gets returnCode -1 after disconnect removes all
                    // handlers.
                    if (isForeConnect) {
                        try {
                            // Fire disconnect one time more in case login failed
                            disconnect();
                            callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }).on("error", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_ERROR !!!");
                }

            }).on("message", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_MESSAGE !!!");
                }

            }).on("connect_error", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_CONNECT_ERROR !!!");

                    // Same -1 report for a failed first connection; on a later run a connect error
                    // is only logged.
                    if (isForeConnect) {
                        try {
                            // Fire disconnect one time more in case login failed
                            disconnect();
                            callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }).on("connect_timeout", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_CONNECT_TIMEOUT !!!");
                }

            }).on("reconnect_error", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    // Every failed reconnection attempt is reported to screens as a disconnect.
                    LogDebug("", "EVENT_RECONNECT_ERROR !!!");
                    mBus.post(new SocketEvent("disconnect"));
                }

            }).on("reconnect_failed", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_RECONNECT_FAILED !!!");

                }

            }).on("reconnect_attempt", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_RECONNECT_ATTEMPT !!!");
                }

            }).on("reconnecting", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("", "EVENT_RECONNECTING !!!");
                    mBus.post(new SocketEvent("reconnecting"));
                }

            }).on(ACTION_CANCEL_JOB, new Emitter.Listener() {

                // Pushed job events carry an "id" that is acked before the "info" object is handed
                // to HandleServerAction, so the server gets its ack even when handling fails; a
                // missing "id" stops both.
                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_CANCEL_JOB", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onCancelJob(jsonObject.getJSONObject("info"), QUPService.this, mNotificationManager);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

            }).on(ACTION_CANCEL_RESULT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_CANCEL_RESULT", args[0]);
                    // The cancel result is not acked here; onCancelResult also ends the cancel
                    // request's timeout.
                    onCancelResult(args[0]);
                }

            }).on(ACTION_ARRIVE_JOB, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_ARRIVE_JOB", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onArrived(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on(ACTION_ACCEPT_JOB, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_ACCEPT_JOB", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        // The 0 passed here is the value ACTION_CONFIRM_PRE replaces with
                        // paxAppAlert converted to seconds.
                        HandleServerAction.onAcceptJob(jsonObject.getJSONObject("info"), 0, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on(ACTION_PICK_UP_JOB, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_PICK_UP_JOB", args[0]);
                    // The pickup payload is the booking id itself, not an object with an "id", so
                    // no ack is sent for it.
                    onPickUpJob(args[0]);
                }

            }).on(ACTION_DROP_OFF_JOB, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_DROP_OFF_JOB", args[0]);
                    onDropOffJob(args[0]);
                }

            }).on(ACTION_NO_SHOW, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_NO_SHOW", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onNoShowJob(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on(ACTION_COMPLETE, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_COMPLETE", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onCompleteJob(jsonObject.getJSONObject("info"), QUPService.this, mNotificationManager, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on(ACTION_UPDATE_LOCATION, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_UPDATE_LOCATION", args[0]);
                    onLocationUpdate(args[0]);
                }

            }).on(ACTION_SEND_MESSAGE, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_SEND_MESSAGE", args[0]);
                    onMessageReceiver(args[0]);
                }

            }).on(ACTION_NO_DRIVER, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_NO_DRIVER", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onNoDriver(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }).on(ACTION_UPDATE_DESTINATION, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_UPDATE_DESTINATION", args[0]);
                    onUpdateDestination(args[0]);
                }

            }).on(ACTION_INCIDENT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_INCIDENT", args[0]);
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onIncident(jsonObject.getJSONObject("info"), QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_EDIT_BOOK_CC, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_EDIT_BOOK_CC", args[0]);
                    onEditBookCC(args[0]);
                }
            }).on(ACTION_DUPLICATED_ACCOUNT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_DUPLICATED_ACCOUNT", "");
                    // isLogout makes the drop that may follow skip its disconnect event, so
                    // screens see only duplicatedAccount; local data is cleared after posting.
                    isLogout = true;
                    mBus.post(new SocketEvent("duplicatedAccount"));
                    clearAllUserInfo(QUPService.this);
                }

            }).on(ACTION_ACK, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogDebug("ACTION_ACK", args[0].toString());
                    onAck(args[0]);
                }
            }).on(ACTION_NEW_INBOX, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("ACTION_NEW_INBOX", args[0].toString());
                    onNewInbox(args[0]);
                }
            }).on(ACTION_NEW_BOOK_CC, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("ACTION_NEW_BOOK_CC", args[0].toString());
                    onNewBookCC(args[0]);
                }
            }).on(ACTION_UPDATE_BOOK_RESERVATION, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("ACTION_UPDATE_BOOK", args[0].toString());
                    onUpdateReservation(args[0]);
                }
            }).on(ACTION_DRIVER_LOCATION_MOVE, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("ACTION_DRIVER_LOCATION", args[0].toString());
                    // The payload is a JSON array whose first two elements are copied in swapped
                    // order into a Gson JsonArray, e.g. [10.5, 106.7, "a", "b"] gives
                    // [106.7,10.5], while elements 2 and 3 are passed on as strings.
                    JSONArray jsonArray = (JSONArray) args[0];
                    try {
                        String array = "[" + jsonArray.get(1) + "," + jsonArray.get(0) + "]";
                        JsonArray driverLoc = (JsonArray) new JsonParser().parse(array);
                        String[] beforeDir = {(String) jsonArray.get(2), (String) jsonArray.get(3)};
                        mBus.post(new UpdateLocationDriverEvent(beforeDir, driverLoc));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_CONFIRM_PRE, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("ACTION_CONFIRM_PRE", args[0].toString());
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));

                        // paxAppAlert is multiplied by 60, so 15 becomes 900; when it is missing
                        // the value stays 0 and the handling matches ACTION_ACCEPT_JOB.
                        int timePrepare = 0;
                        try {
                            timePrepare = jsonObject.getInt("paxAppAlert") * 60;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HandleServerAction.onAcceptJob(jsonObject.getJSONObject("info"), timePrepare, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_START_TRIPS, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e("ACTION_START_TRIPS", args[0].toString());
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAckToServer(jsonObject.getString("id"));
                        HandleServerAction.onStartTrips(jsonObject, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_FORCE_UPDATE, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_FORCE_UPDATE");
                    onForceUpdate(args[0]);
                }
            });
            // Connecting only after every handler is attached means no early event, including
            // connect itself, goes unheard.
            socket.connect();
        } else if (login != null) {
            Log.e(TAG, "ACTION_REGISTER: inconnect");
            try {
                if (PsgActivity.getInstance() instanceof SplashActivity) {
                    callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 1).put("currentRev", BuildConfig.VERSION_NAME));
                }
            } catch (Exception exx) {
                exx.printStackTrace();
            }
        }
    }

    /**
     * Removing every listener first means the disconnect handler in connect does not run for this
     * call, so no disconnect event is posted and isAuthenticate keeps its value; callSocket still
     * refuses to send because socket.connected() is false.
     */
    public void disconnect() {
        socket.off();
        socket.disconnect();
    }

    /**
     * reAuthorize call when socket reconnect
     */
    private void reAuthorize() {
        try {
            UserInfo psgInfo = UserInfoDB.getInstance(QUPService.this).getPassengerInfo();
            if (psgInfo != null) {
                JSONObject jsonObject = ServiceUtil.getJSONAuthorise(psgInfo, QUPService.this);
                jsonObject.put("verifyCode", "1");

                // One-shot listener for the register reply; it removes itself so the next
                // reconnection adds a fresh one.
                socket.on(ACTION_REGISTER, new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        socket.off(ACTION_REGISTER);
                        // Set for every reply before the code is read, including code 10, after
                        // which disconnect closes the socket.
                        isAuthenticate = true;
                        Log.i(TAG, "EVENT_RECONNECT RECEIVE: " + args[0].toString());
                        try {
                            JSONObject obj = (JSONObject) args[0];
                            int returnCode = obj.getInt("returnCode");
                            // Code 10 ends the session: the server's msg goes to screens, local
                            // data is cleared and the socket is closed, with isLogout keeping the
                            // drop silent.
                            if (returnCode == 10) {
                                LogDebug(ACTION_SERVER_MSG, "");
                                isLogout = true;
                                mBus.post(new SocketEvent("serverMsg", obj.getString("msg")));
                                clearAllUserInfo(QUPService.this);
                                disconnect();
                            } else {
                                // Code 7 posts the reconnect event with its flag true; any other
                                // code posts it with false and reloads the booking list.
                                boolean isRequestAppVersion = returnCode == 7;
                                mBus.post(new SocketEvent("reconnect", isRequestAppVersion));
                                getListBooking();
                            }

                        } catch (Exception e) {
                            // A malformed reply still lets screens leave their reconnecting state.
                            mBus.post(new SocketEvent("reconnect"));
                            e.printStackTrace();
                        }
                    }

                });

                Log.i(TAG, "EVENT_RECONNECT SEND");
                // Emits the payload and the action name as two arguments; the Ack only logs, and
                // the real answer arrives through the register listener above.
                socket.emit(ACTION_REGISTER, jsonObject, ACTION_REGISTER, new Ack() {

                    @Override
                    public void call(Object... args) {
                        JSONObject json = (JSONObject) args[0];
                        Log.e(TAG, "EVENT_RECONNECT Ack :" + json);
                    }

                });
            } else {
                mBus.post(new SocketEvent("reconnect"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One timeout timer per waiting action, so a reply to one request leaves the others' timeouts
     * running.
     */
    private final HashMap<String, Timer> longTimers = new HashMap<>();

    /**
     * Slowly Socket-Timeout for event socket was timeout (might it be disconnected or sent failed)
     *
     * @param callBack is listener for interract to activity
     * @param action   represent socket's event
     */
    synchronized void setupLongTimeout(final QUpListener callBack, final String action) {
        Log.e(TAG, "TimerTimeout setupLongTimeout action :" + action);
        if (callBack == null) {
            return;
        }
        cancelTimer(action);

        final Timer longTimer = new Timer();
        longTimers.put(action, longTimer);
        longTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.e(TAG, "TimerTimeout schedule action :" + action);
                // With a null action no listener is removed, since callSocketWithoutOn adds none.
                if (socket != null && action != null) {
                    socket.off(action);
                }
                // The caller learns of the timeout only through onRequestNetworkError; a late
                // reply after this finds no listener.
                callBack.onRequestNetworkError();
                // Cancelling ends this Timer's thread once the task returns.
                longTimer.cancel();
                synchronized (QUPService.this) {
                    // A newer timer stored for the same action while this one fired must stay in
                    // the map.
                    if (longTimers.get(action) == longTimer) {
                        longTimers.remove(action);
                    }
                }
            }

        }, 15000);
    }

    /**
     * Start stage logout
     */
    public void logOut(final QUpListener callBack) {
        // isLogout is set before sending so a drop during logout is not announced. On reply the
        // caller gets the action with a null object before local data is cleared; on a network
        // error, including being offline, the flag is reset.
        isLogout = true;
        callSocket(new JSONObject(), ACTION_LOG_OUT, new QUpListener() {

            @Override
            public void onSocketResponse(String action, Object object) {
                callBack.onSocketResponse(action, null);
                clearAllUserInfo(QUPService.this);
            }

            @Override
            public void onRequestNetworkError() {
                isLogout = false;
                callBack.onRequestNetworkError();
            }

        });
    }

    /**
     * Cancel the timeout of the given action
     */
    private synchronized void cancelTimer(String action) {
        // Removes and stops the action's timer; nothing happens when none is waiting.
        Log.e(TAG, "TimerTimeout cancelTimer");
        Timer longTimer = longTimers.remove(action);
        if (longTimer != null) {
            longTimer.cancel();
        }
    }

    /**
     * Send socket with Object type with Action for request and callBack how we handle'em
     *
     * @param object   represent is's Object request
     * @param action   represent is's socket event
     * @param callBack is listener for interract to activity
     */
    public void callSocket(final Object object, final String action, final QUpListener callBack) {
        // Requires a connected and authenticated socket, otherwise reports a network error at
        // once. The reply is expected as an event with the same name as the request; off(action)
        // drops every listener for that event name, including those of other pending calls with
        // the same action.
        if (socket.connected() && isAuthenticate) {
            // The listener is attached before emit so an immediate reply is not missed.
            socket.on(action, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    socket.off(action);
                    // Stops the 15-second timeout, so the callback receives either the reply or
                    // the network error.
                    cancelTimer(action);
                    if (callBack != null) {
                        if (args.length > 0) {
                            Log.i(TAG, "RECEIVE: action : " + action + " - " + args[0].toString());
                            callBack.onSocketResponse(action, args[0]);
                        } else {
                            callBack.onSocketResponse(action, null);
                        }
                    }
                }

            });
            Log.i(TAG, "SEND callSocket: action : " + action + " - " + object.toString());
            // Armed before emit so the wait covers the whole round trip.
            setupLongTimeout(callBack, action);

            socket.emit(action, object, action, new Ack() {

                @Override
                public void call(Object... args) {
                    JSONObject json = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + json);

                }

            });
        } else if (callBack != null) {
            callBack.onRequestNetworkError();
        }
    }

    /**
     * Send socket without the long timeout and without reporting a network error.
     *
     * @param object   represent is's Object request
     * @param action   represent is's socket event
     * @param callBack is listener for interract to activity
     */
    public void callSocketWithoutError(final Object object, final String action, final QUpListener callBack) {
        // Same send as callSocket, but with no timeout and no error: offline calls do nothing and
        // the callback runs only if a reply arrives.
        if (socket.connected() && isAuthenticate) {
            socket.on(action, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    socket.off(action);
                    if (callBack != null) {
                        if (args.length > 0) {
                            Log.i(TAG, "RECEIVE: action : " + action + " - " + args[0].toString());
                            callBack.onSocketResponse(action, args[0]);
                        } else {
                            callBack.onSocketResponse(action, null);
                        }
                    }
                }

            });
            Log.i(TAG, "SEND callSocketWithoutError: action : " + action + " - " + object.toString());

            socket.emit(action, object, action, new Ack() {

                @Override
                public void call(Object... args) {
                    JSONObject json = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + json);
                }

            });
        }
    }

    /**
     * Send socket with Object type with Action for request and callBack how we handle'em
     * The difference with @callSocket() method is we does'nt turn on Socket event -> not wait server action.
     *
     * @param object   represent is's Object request
     * @param action   represent is's socket event
     * @param callBack is listener for interract to activity
     */
    public void callSocketWithoutOn(final Object object, final String action, final QUpListener callBack) {
        // Fire and forget: no reply listener, so any answer must arrive through a handler added in
        // connect. A cancel request gets a null-action timeout that onCancelResult clears when
        // ACTION_CANCEL_RESULT arrives.
        if (socket.connected() && isAuthenticate) {
            Log.i(TAG, "SEND callSocketWithoutOn: action : " + action + " - " + object.toString());
            if (action.equals(ACTION_CANCEL_JOB)) {
                setupLongTimeout(callBack, null);
            }

            socket.emit(action, object, action, new Ack() {

                @Override
                public void call(Object... args) {
                    JSONObject json = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + json);
                }

            });
        } else if (callBack != null) {
            callBack.onRequestNetworkError();
        }
    }

    /**
     * Sends the first login on a connected socket without requiring isAuthenticate. Code 1 is
     * handled here; any other code goes to the callback as the raw reply. callBack must be
     * non-null, and object must be a JSONObject holding deviceToken.
     */
    public void registration(final Object object, final String action, final QUpListener callBack) {
        if (socket.connected()) {
            socket.on(action, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    socket.off(action);
                    JSONObject data = (JSONObject) args[0];
                    LogDebug("RECEIVE", data);
                    try {
                        int returnCode = data.getInt("returnCode");
                        if (returnCode == 1) {
                            String revision = data.getString("currentRev");
                            // Set before getListBooking and getAllUserInfo below, because both go
                            // through callSocket, which refuses to send while unauthenticated.
                            isAuthenticate = true;
                            Gson gson = new Gson();
                            UserInfo loginInfo = gson.fromJson(data.getJSONObject("info").toString(), UserInfo.class);
                            // The device token is taken from the request, since the login reply's
                            // info does not supply it here.
                            loginInfo.setDeviceToken(((JSONObject) object).getString("deviceToken"));

                            RVSSetting rvsSetting = gson.fromJson(data.getJSONObject("rvsSetting").toString(), RVSSetting.class);
                            if (data.has("imagesUrl")) {
                                DeviceDB.getInstance(QUPService.this).addImageUrl(data.getString("imagesUrl"));
                            }

                            RVSSetting currentSetting = RVSSettingDB.getInstance(QUPService.this).getRVSSetting();
                            getListBooking();

                            // The full profile is fetched when there are no stored settings, as on
                            // a first install, or when isChanged reports a difference; otherwise
                            // the new settings are stored and the caller hears success at once.
                            if (currentSetting == null || rvsSetting.isChanged(currentSetting)) {
                                getAllUserInfo(loginInfo, rvsSetting, callBack, revision);
                            } else {
                                RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvsSetting);
                                callBack.onSocketResponse(action, new JSONObject().put("returnCode", 1).put("currentRev", revision));
                            }
                        } else {
                            callBack.onSocketResponse(action, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });

            LogDebug("registration SEND - action :" + action, object);

            socket.emit(action, object, action, new Ack() {

                @Override
                public void call(Object... args) {
                    JSONObject json = (JSONObject) args[0];
                    LogDebug("Ack", json);

                }

            });
        } else {
            // Offline: the caller gets a network error and nothing is emitted.
            callBack.onRequestNetworkError();
        }

    }

    /**
     * Extra GetUserInfo when register for get all passenger's info.
     *
     * @param loginInfo  represent is's loginObject
     * @param rvsSetting represent is's rvs
     * @param callBack   is listener for interract to activity
     * @param revision   represent is's string revision
     * @throws JSONException
     */
    private void getAllUserInfo(final UserInfo loginInfo, final RVSSetting rvsSetting, final QUpListener callBack, final String revision) throws JSONException {
        // Fetches the full passenger profile after a login whose settings changed. Settings are
        // stored only after the profile arrives, so a failed fetch leaves the old settings and the
        // next login fetches again. Success is reported on the register action with the revision
        // from the login reply.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", loginInfo.getUserId());
        jsonObject.put("fleetId", loginInfo.getFleetId());
        callSocket(jsonObject, ACTION_GET_USER_INFO, new QUpListener() {

            @Override
            public void onSocketResponse(String action, Object object) {
                try {
                    socket.off(action);
                    Gson gson = new Gson();
                    UserInfo psgInfo = gson.fromJson(object.toString(), UserInfo.class);
                    // User id, device token and fleet id come from the login reply and are copied
                    // onto the fetched profile before storing it.
                    psgInfo.setUserId(loginInfo.getUserId());
                    psgInfo.setDeviceToken(loginInfo.getDeviceToken());
                    psgInfo.setFleetId(loginInfo.getFleetId());
                    UserInfoDB.getInstance(QUPService.this).addPassengerInfo(psgInfo);
                    RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvsSetting);
                    FleetInfoDB.getInstance(QUPService.this).addFleetInfo(psgInfo.getFleetInfo());
                    callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 1).put("currentRev", revision));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestNetworkError() {
                callBack.onRequestNetworkError();
            }

        });
    }

    /**
     * Reloads bookings and reservations from the server into the local database.
     */
    private void getListBooking() {
        // Rebuilds the local booking table from the server's booking and reservation lists. A
        // network error leaves the table as it was; since clear runs first, a reply without
        // "booking" leaves it empty.
        JSONObject json = ServiceUtil.getJSONGetListBook(20, 0);
        callSocket(json, ACTION_GET_LIST_ALL_BOOKING, new QUpListener() {

            @Override
            public void onSocketResponse(String action, Object object) {
                try {
                    BookDB.getInstance(QUPService.this).clear();
                    Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
                    JSONArray jsonArray = ((JSONObject) object).getJSONArray("booking");
                    // Empty lists skip parsing and the detail refresh.
                    if (jsonArray.length() > 0) {
                        List<Book> books = gson.fromJson(jsonArray.toString(), new TypeToken<List<Book>>() {
                        }.getType());
                        BookDB.getInstance(QUPService.this).addListBooking(books);
                        refreshBookDetail(books);
                    }
                    // Get list reservation
                    jsonArray = ((JSONObject) object).getJSONArray("reservation");
                    // Reservations go into the same table as bookings, after them.
                    if (jsonArray.length() > 0) {
                        List<Book> bookList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Book>>() {
                        }.getType());
                        BookDB.getInstance(QUPService.this).addListBooking(bookList);
                        refreshBookDetail(bookList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestNetworkError() {
                // ignore
            }

        });
    }

    /**
     * Posts the refreshed copy of the book shown in the open detail screen, if the list contains it.
     *
     * @param list of book for sync.
     */
    private void refreshBookDetail(List<Book> list) {
        // Only acts when the detail screen is the current activity; the first book with the same
        // id is posted so that screen can redraw, and any exception is swallowed.
        try {
            if (PsgActivity.getInstance() instanceof MyBookDetailActivity) {
                Book myBook = ((MyBookDetailActivity) PsgActivity.getInstance()).getBook();
                for (Book book : list) {
                    if (book.getBookId().equals(myBook.getBookId())) {
                        // Update book detail
                        mBus.post(new UpdateBookEvent(book));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to update when this app revision is older than the minimum supported one.
     *
     * @param object server's force update request
     */
    private void onForceUpdate(Object object) {
        // Posts the reconnect event with its flag true, the same event reAuthorize posts for code
        // 7, when NumberUtil.isOlderVersion returns true for the server's minRevSupport and the
        // app's version name; a reply without minRevSupport is ignored.
        try {
            Log.d(TAG, "onForceUpdate: " + object.toString());
            JSONObject jsonObject = (JSONObject) object;
            String minRev = jsonObject.getString("minRevSupport");
            if (NumberUtil.isOlderVersion(minRev, BuildConfig.VERSION_NAME)) {
                mBus.post(new SocketEvent("reconnect", true));
            }

        } catch (Exception e) {
            // server response is wrong format, ignore it
            e.printStackTrace();
        }
    }

    /**
     * onPickUpJob Handler Action for PickUp Job (Booking DB and Notification)
     *
     * @param object is's Booking request
     */
    private void onPickUpJob(Object object) {
        // Bookings not in the local table are ignored. The stored row and the in-memory copy both
        // become IN_CAR before the notification is built, so the notification sees the new status.
        String bookId = String.valueOf(object);
        Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
        if (book != null) {
            BookDB.getInstance(QUPService.this).updateStatus(bookId, Book.IN_CAR);
            book.setStatus(Book.IN_CAR);
            String notificationMessage = getString(R.string.booking_status_description, getString(R.string.status_pickup));
            mNotificationManager.pushNotificationBook(book, notificationMessage);
        }
    }

    /**
     * onDropOffJob Handler Action for DropOff Job (Booking DB and Notification)
     *
     * @param object is's Booking request
     */
    private void onDropOffJob(Object object) {
        // Stores the final destination together with DROP_OFF status, then notifies; unknown
        // booking ids are ignored.
        JSONObject jsonObject = (JSONObject) object;
        try {
            String bookId = jsonObject.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
                Gson gson = new Gson();
                BookingLocation destination = gson.fromJson(jsonObject.getJSONObject("destination").toString(), BookingLocation.class);
                book.setDestination(destination);
                book.setStatus(Book.DROP_OFF);
                BookDB.getInstance(QUPService.this).updateStatusDropOff(bookId, destination);
                String notificationMessage = getString(R.string.booking_status_description, getString(R.string.status_drop_off));
                mNotificationManager.pushNotificationBook(book, notificationMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onUpdateDestination Handler Action for Update Destination (Booking DB and Notification)
     *
     * @param object is's Booking request
     */
    private void onUpdateDestination(Object object) {
        // Like onDropOffJob but keeps the booking's status, changing only its destination before
        // notifying.
        JSONObject jsonObject = (JSONObject) object;
        try {
            String bookId = jsonObject.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
                Gson gson = new Gson();
                BookingLocation destination = gson.fromJson(jsonObject.getJSONObject("destination").toString(), BookingLocation.class);
                book.setDestination(destination);
                BookDB.getInstance(QUPService.this).updateDestination(bookId, destination);
                String notificationMessage = getString(R.string.edit_booking_by_driver);
                mNotificationManager.pushNotificationBook(book, notificationMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send ack socket to server.
     *
     * @param id message's id
     */
    private void sendAckToServer(String id) {
        // Sends the id as a plain string; with a null callback there is no timeout and no error,
        // so an ack while offline is dropped.
        callSocketWithoutOn(id, ACTION_ACK, null);
    }

    /**
     * onLocationUpdate driver's location handler (Booking DB and Update view on Activity)
     *
     * @param object is's Booking request
     */
    private void onLocationUpdate(Object object) {
        // Payload is [latitude, longitude, bookId]. The stored driver position is always updated,
        // while the event is posted only when the detail screen is the current activity.
        JSONArray jsonArray = (JSONArray) object;
        try {
            String bookId = jsonArray.getString(2);
            double latitude = jsonArray.getDouble(0);
            double longitude = jsonArray.getDouble(1);
            BookDB.getInstance(QUPService.this).updateDriverLocation(latitude, longitude, bookId);
            if (PsgActivity.getInstance() instanceof MyBookDetailActivity) {
                mBus.post(new UpdateLocationEvent(bookId, latitude, longitude));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle Cancel request -> (Book DB / ActivityNotification)
     *
     * @param object is's Booking request
     */
    private void onCancelResult(Object object) {
        // The cancel request's timeout is set up without an action.
        cancelTimer(null);
        try {
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.getInt("code") == 1) {
                String bookId = jsonObject.getString("bookId");
                HandleServerAction.deleteRemind(QUPService.this, bookId);
                BookDB.getInstance(QUPService.this).deleteBooking(bookId);
            }
            // Posted for every code, so the cancelling screen also hears of a refusal.
            mBus.post(new CancelResponseEvent(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle Message Chat act(Book DB) and Notification for Foreground activity
     *
     * @param object is's Booking request
     */
    private void onMessageReceiver(Object object) {
        // Stores an incoming chat line stamped with the current time, posts it, notifies, then
        // acks it with the message id. Messages for bookings not stored locally are neither stored
        // nor acked.
        JSONObject jsonObject = (JSONObject) object;
        try {
            String bookId = jsonObject.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
                String message = jsonObject.getString("body");
                String id = jsonObject.getString("id");
                String date = DateUtil.formatDatePickUpTime(new Date());
                date = DateUtil.formatDate(date);
                Message msg = new Message(id, false, message, date, 1);
                msg.setBookId(bookId);
                BookDB.getInstance(QUPService.this).addMessageReceiver(msg, bookId);
                mBus.post(msg);
                mNotificationManager.pushNotificationMessage(bookId, message);
                // The ack payload is built from the booking's fleet, booking id and driver phone
                // together with the message id.
                JSONObject ack = ServiceUtil.getJSONSendMessage(book.getFleetId(), bookId, book.getDriverPhone(), null, id);
                callSocketWithoutOn(ack, ACTION_ACK, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges and handles an edited booking.
     *
     * @param object is's Booking request
     */
    private void onEditBookCC(Object object) {
        // Acks first, then passes the edited booking's info to HandleServerAction.
        JSONObject jsonObject = (JSONObject) object;
        try {
            String id = jsonObject.getString("id");
            sendAckToServer(id);

            JSONObject info = jsonObject.getJSONObject("info");
            HandleServerAction.onEditBookCC(info, QUPService.this, mNotificationManager);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Change Handler Action for Book Reservation.
     *
     * @param object is's Booking request
     */
    private void onUpdateReservation(Object object) {
        // Acks, then lets HandleServerAction apply the updated reservation info.
        JSONObject jsonObject = (JSONObject) object;
        try {
            String id = jsonObject.getString("id");
            sendAckToServer(id);

            JSONObject info = jsonObject.getJSONObject("info");
            HandleServerAction.onUpdateBookReservation(info, QUPService.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for Socket New INBOX Activity
     *
     * @param object new inbox item
     */
    private void onNewInbox(Object object) {
        // No ack is sent for inbox pushes; the item is parsed, the stored inbox number is updated,
        // screens are told through InboxEvent and a notification is shown.
        String mes = String.format(this.getString(R.string.new_inbox), this.getString(R.string.app_name));
        Inbox inbox = new Gson().fromJson(object.toString(), Inbox.class);
        RVSSettingDB.getInstance(QUPService.this).updateInboxNumber(true);
        mBus.post(new InboxEvent());
        mNotificationManager.pushNotificationNewInbox(inbox, mes);
    }

    /**
     * Receive new booking cc (Book DB and Notification), acknowledging it to the server.
     *
     * @param object is's Booking request
     */
    private void onNewBookCC(Object object) {
        // Acks before parsing. A book without an id is not stored; a PRE status selects the
        // reservation message, any other status the booking message.
        JSONObject jsonObject = (JSONObject) object;
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookingTypeAdapter()).create();
        try {
            String id = jsonObject.getString("id");
            sendAckToServer(id);
            if (jsonObject.has("info")) {
                Book book = gson.fromJson(jsonObject.getJSONObject("info").toString(), new TypeToken<Book>() {
                }.getType());
                if (book != null && !TextUtils.isEmpty(book.getBookId())) {
                    BookDB.getInstance(QUPService.this).addBook(book);
                    String notificationMessage;
                    if (book.getStatus() == Book.PRE) {
                        notificationMessage = getString(R.string.request_reservation_success);
                    } else {
                        notificationMessage = getString(R.string.request_success);
                    }
                    mNotificationManager.pushNotificationBook(book, notificationMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler ACK Activity event
     *
     * @param object ack holding the id of the acknowledged packet
     */
    private void onAck(Object object) {
        // Only chat acks are acted on: the id's text before the first "-" selects the case, e.g.
        // "chat-abc" gives "chat". The message is marked sent (1) only if its packet was still
        // waiting, so a repeated ack or one arriving after the timeout changes nothing.
        JSONObject jsonObject = (JSONObject) object;
        try {
            String stringId = jsonObject.getString("id");
            String idPrefix = stringId.split("-")[0];
            switch (idPrefix) { // prefix is action sent
                case ACTION_SEND_MESSAGE:
                    int packetStatus = checkExistedPacketForChat(stringId);
                    if (packetStatus == 1) {
                        BookDB.getInstance(QUPService.this).updateMessageStatus(stringId, 1);
                        Message message = new Message(stringId, true, null, null, 1);
                        mBus.post(message);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Debug logging hook; does nothing.
     *
     * @param filter  is prefix of id
     * @param message is's message want to debug
     */
    private void LogDebug(String filter, Object message) {
    }

    /**
     * Handle when service is destroyed
     */
    @Override
    public void onDestroy() {
        // disconnect removes every socket handler, so no pushed event runs after this; timeouts
        // are cancelled under the same lock setupLongTimeout uses. Chat wait timers are separate
        // Timers and still fire.
        mBus.unregister(this);
        // The socket and the waiting timeouts end with the service.
        disconnect();
        synchronized (this) {
            for (Timer longTimer : longTimers.values()) {
                longTimer.cancel();
            }
            longTimers.clear();
        }
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Set callBack schedule for ack -> send message failed when not received event in 8s
     *
     * @param packetID message's id
     */
    public synchronized void saveWaitingAckForChat(String packetID) {
        // Must be called before the chat message is sent: an ack for an id not yet stored is
        // ignored, and the timer would then mark the message failed. Saving the same id again
        // resets it to waiting.
        requestChatStack.put(packetID, 0);
        long delay = 8000;
        long now = System.currentTimeMillis();
        // now is read just before, so this subtracts only the few milliseconds between the two
        // reads, e.g. 2 ms gives 7998; the clamp keeps the delay from going negative.
        delay -= (System.currentTimeMillis() - now);
        if (delay < 0) {
            delay = 0;
        }
        Log.e(TAG, packetID + "--luuSaveAck");
        // Each call starts its own Timer for the 8-second check.
        new Timer().schedule(new RequestTimerTaskForChat(packetID), delay);
    }

    /**
     * check exited packet id in stack
     *
     * @param packetID message's id
     * @return 0 as the packet is ack or not exited,
     * * 1 as the packet is existed in stack .
     */
    public synchronized int checkExistedPacketForChat(String packetID) {
        // Returns 1 only when the packet is stored and still waiting, moving it to 1 (acked);
        // unknown, already acked or timed-out packets give 0.
        Log.e(TAG, "checkExistedPacket start" + packetID);
        if (requestChatStack == null || requestChatStack.isEmpty()) {
            Log.e(TAG, "checkExistedPacket end");
            return 0;
        }
        for (Map.Entry<String, Integer> entry : requestChatStack.entrySet()) {
            if (entry.getKey().equals(packetID)) {
                if (entry.getValue() == 0) {
                    entry.setValue(1);
                    return 1;
                } else {
                    return 0;
                }
            }
        }
        Log.e(TAG, "checkExistedPacket end");
        return 0;
    }

    /**
     * check Packet TimeOut ACK
     *
     * @param packetID message's id
     * @return true as the packet is stuck on stack
     * false as the packet is acked.
     */
    public synchronized boolean checkPacketTimeoutForChat(String packetID) {
        // Returns true only when the packet is stored and still waiting, moving it to -1; shares
        // the service lock with checkExistedPacketForChat, so only one of ack and timeout takes
        // effect.
        Log.e(TAG, "checkPacketTimeout start" + packetID);
        if (requestChatStack == null || requestChatStack.isEmpty()) {
            Log.e(TAG, "checkPacketTimeout end");
            return false;
        }

        for (Map.Entry<String, Integer> entry : requestChatStack.entrySet()) {
            if (entry.getKey().equals(packetID) && entry.getValue() == 0) {
                entry.setValue(-1);
                return true;
            }
        }
        Log.e(TAG, "checkPacketTimeout end");
        return false;
    }

    /**
     * TimerTask class to ack for content
     */
    public class RequestTimerTaskForChat extends TimerTask {

        /**
         * The chat packet id this task checks when its timer fires.
         */
        private String id;

        public RequestTimerTaskForChat(String packetID) {
            id = packetID;
        }

        /**
         * If no ack came in time, the stored message gets status 0 and a Message with status 0 is
         * posted, the counterpart of status 1 set by onAck.
         */
        @Override
        public void run() {
            Log.e(TAG, id + "--check");
            if (checkPacketTimeoutForChat(id)) {
                BookDB.getInstance(QUPService.this).updateMessageStatus(id, 0);
                Message message = new Message(id, true, null, null, 0);
                mBus.post(message);
            }
        }

    }

    /**
     * Binder giving bound clients access to the service
     */
    public final class LocalService extends Binder {

        /**
         * Lets a bound client call the service's public methods directly on this instance.
         */
        public QUPService getService() {
            return QUPService.this;
        }

    }

}
