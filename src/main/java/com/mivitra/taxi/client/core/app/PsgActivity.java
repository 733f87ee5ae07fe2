/*
 * Base activity for the passenger screens, tying each screen to an activity-level Dagger graph,
 * the Otto event bus and the bound QUPService socket service. onCreate sets the layout and
 * toolbar, injects, then registers on the bus; onStart binds the service and onStop unbinds it.
 * Socket work goes through callSocket. It sends at once when the service is held; otherwise it
 * queues the request and rebinds, and onServiceConnected drains the queue. Socket status events
 * show a coloured connection banner or, for account problems, a dialog that returns to sign-in.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.util.DeviceUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Application Activity.
 */
public abstract class PsgActivity extends AppCompatActivity implements QUpListener, ServiceConnection
{
    /**
     * Uses the runtime subclass's simple name, so every log line names the concrete screen.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Built lazily by the first inject call and dropped in onDestroy.
     */
    private ObjectGraph mActivityGraph;

    @Inject
    protected Bus mBus;

    private QUPService mService;
    /**
     * A HashSet, so requests equal under RequestEvent's equals collapse into one, and the queue
     * drains in no defined order.
     */
    private Set<RequestEvent> mQueueRequest = new HashSet<>();
    private boolean mBound = false;

    private TextView mConnectionView;
    protected Toolbar mToolbar;
    /**
     * Stays 0 until the first onStart. onServiceConnected only rejects STOP and DESTROY, so a
     * connection in state 0 or START is accepted.
     */
    private int state;
    public static final int ACTIVITY_STATE_START = 1;
    public static final int ACTIVITY_STATE_STOP = 2;
    public static final int ACTIVITY_STATE_DESTROY = 3;
    /**
     * Set to the last resumed activity, cleared when that activity is destroyed, and read by
     * startServiceNotRunning.
     */
    protected static PsgActivity instance = null;

    public static synchronized PsgActivity getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.inject and findViewById, which look up views
        // in it.
        setContentView(getLayoutResource());
        ButterKnife.inject(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // show Action Bar Icon only when not in Main Activity
            if (!(this instanceof QUpMainActivity)) {
                ActionBar mActionBar = getSupportActionBar();
                assert mActionBar != null;
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Injection has to come before any use of mBus, which is null until the graph fills it.
        inject(this);
        // Splash, sign-in and fleet-code screens do not get socket status events. For them,
        // unregisterSession's unregister throws, and the catch there absorbs it.
        if (!(this instanceof SplashActivity) && !(this instanceof SignInActivity) && !(this instanceof FleetCodeActivity)) {
            mBus.register(socketEvent);
        }
        mBus.register(this);

        Log.d(TAG, "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = ACTIVITY_STATE_START;
        // bind with service
        Intent service = new Intent(this, QUPService.class);
        // BIND_AUTO_CREATE creates QUPService if it is not running. The binding is kept until
        // onStop.
        bindService(service, this, BIND_AUTO_CREATE);

        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;

        //check notification while activity not running
        if (QUpNotificationManager.currentIntent != null) {
            // A notification intent saved while no activity was resumed is launched once, then
            // cleared so it does not fire again on the next resume.
            startActivity(QUpNotificationManager.currentIntent);
            QUpNotificationManager.currentIntent = null;
        }

        Log.d(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        // The state is set before unbinding, so a connection arriving after this point is released
        // in onServiceConnected instead of being kept.
        state = ACTIVITY_STATE_STOP;
        if (mBound) {
            unbindService(this);
            mBound = false;
        }

        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        unregisterSession();
        mBus.unregister(this);
        mActivityGraph = null;
        state = ACTIVITY_STATE_DESTROY;
        // Clears instance only if it still points here. A newer activity resumed in the meantime
        // keeps its reference.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    protected void unregisterSession() {
        try {
            // Otto throws IllegalArgumentException when asked to unregister an object that was
            // never registered. The catch logs it and carries on.
            mBus.unregister(socketEvent);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Class was not registered !!!");
        }
    }

    protected void startServiceNotRunning() {
        // Starts the service only when no resumed activity is alive in this process and the service
        // is not already running.
        if (instance == null && !DeviceUtil.isMyServiceRunning(this, QUPService.class)) {
            Intent i = new Intent(PsgActivity.this, QUPService.class);
            i.putExtra("startByUser", true);
            startService(i);
        }
    }

    // Global handling for Action Bar item touched
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates to the parent activity declared for this screen, finishing this one
                // within the same task.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onSocketResponse(String event, Object response) {

    }

    @Override
    public void onRequestNetworkError() {
        Messages.showToast(PsgActivity.this, R.string.error_connection, false);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // A connection that arrives after onStop is released at once; queued requests wait for
        // the next start.
        if (state == ACTIVITY_STATE_STOP || state == ACTIVITY_STATE_DESTROY) {
            unbindService(this);
            return;
        }
        mBound = true;
        // The binder must be QUPService's LocalService, which gives direct access to the service
        // instance.
        QUPService.LocalService binder = (QUPService.LocalService) service;
        mService = binder.getService();

        // Requests that arrived while the service was not held are sent now.
        callQueueRequest();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mBound = false;
    }

    public synchronized void callQueueRequest() {
        if (!mQueueRequest.isEmpty()) {
            // Iterates over a copy so that removing each event from the live set during the loop
            // does not disturb the iteration.
            Set<RequestEvent> localEvent = new HashSet<>(mQueueRequest);
            for (RequestEvent event : localEvent) {
                mQueueRequest.remove(event);
                callSocket(event);
            }
        }
    }

    public synchronized void callSocket(RequestEvent event) {
        if (mService != null) {
            // Modes choose the service call: 1 sends without an on-event, 2 without an error
            // event, 3 connects, 4 disconnects, 5 registers, 6 logs out, and any other value takes
            // the plain callSocket path.
            switch (event.getMode()) {
                case 1: // no on event
                    //save waiting ack
                    if (event.getAction().equals("chat")) {
                        try {
                            JSONObject chatMessage = (JSONObject) event.getObject();
                            String id = chatMessage.getString("id");
                            mService.saveWaitingAckForChat(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mService.callSocketWithoutOn(event.getObject(), event.getAction(), event.getListener());
                    break;
                case 2: // no error event
                    mService.callSocketWithoutError(event.getObject(), event.getAction(), event.getListener());
                    break;
                case 3: // connect
                    mService.connect(event.getObject(), event.getListener(), true);
                    break;
                case 4: // disconnect
                    mService.disconnect();
                    break;
                case 5: // registration
                    mService.registration(event.getObject(), event.getAction(), event.getListener());
                    break;
                case 6: // logout
                    mService.logOut(event.getListener());
                    break;
                default:
                    mService.callSocket(event.getObject(), event.getAction(), event.getListener());
                    break;
            }
        } else {
            // service not bound yet: queue the request and bind again
            if (mBound) {
                unbindService(this);
            }
            mQueueRequest.add(event);
            Intent service = new Intent(this, QUPService.class);
            bindService(service, this, BIND_AUTO_CREATE);
        }
    }

    public Object socketEvent = new Object() {
        @Subscribe
        public void onReceiveLoginEvent(SocketEvent socketEvent) {
            onSocketEvent(socketEvent);
        }
    };

    private void onSocketEvent(SocketEvent socketEvent) {
        switch (socketEvent.status) {
            case "reconnecting":
                // Connecting and disconnected banners cancel any pending auto-hide, so they stay
                // visible until a reconnect.
                addConnectionView(R.string.connecting, R.color.yellow);
                //check and remove view
                if (mConnectionView != null) {
                    mConnectionView.removeCallbacks(mRemoveView);
                }
                break;
            case "disconnect":
                addConnectionView(R.string.no_connection, R.color.red);
                //check and remove view
                if (mConnectionView != null) {
                    mConnectionView.removeCallbacks(mRemoveView);
                }
                break;
            case "reconnect":
                // check force update app
                if (socketEvent.isForceUpdateApp) {
                    Intent i = new Intent(PsgActivity.this, UpdateActivity.class);
                    startActivity(i);
                } else {
                    addConnectionView(R.string.connected, R.color.green);
                }
                //check and remove view
                if (mConnectionView != null) {
                    // The banner hides 4000 ms after a reconnect, unless a later reconnecting or
                    // disconnect event cancels it first.
                    mConnectionView.postDelayed(mRemoveView, 4000);
                }
                break;
            case "duplicatedAccount":
                Messages.showMessage(PsgActivity.this, R.string.duplicated_account, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Clears all of this app's notifications before returning to sign-in.
                        // CLEAR_TOP removes activities above a sign-in screen already in the task,
                        // and finish closes this one.
                        nm.cancelAll();

                        Intent i = new Intent(PsgActivity.this, SignInActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            case "serverMsg":
                // Shows the server's message text from the event data, then takes the same sign-in
                // path as a duplicated account.
                Messages.showMessage(PsgActivity.this, socketEvent.data, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();

                        Intent i = new Intent(PsgActivity.this, SignInActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    protected boolean isProviderGPS() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Returns true if either the GPS or the network location provider is enabled, so
        // network-only positioning counts as available.
        return isGPSEnable || isNetworkEnable;
    }

    protected abstract int getLayoutResource();

    /**
     * Subclasses may override this to add modules to their graph. By default it holds this
     * activity's ActivityModule and a FragmentModule.
     */
    protected List<Object> getModules() {
        return Arrays.asList(new Object[]{
                new ActivityModule(this),
                new FragmentModule()
        });
    }

    public void inject(Object object) {
        if (mActivityGraph == null) {
            // Extends the application's graph with this activity's modules. Later calls, for
            // example from fragments, reuse the same graph.
            mActivityGraph = ((PsgApplication) getApplication()).getAppGraph().plus(getModules().toArray());
        }

        mActivityGraph.inject(object);
    }

    protected final void startActivity(Class<? extends PsgActivity> activity) {
        Intent i = new Intent(this, activity);
        // CLEAR_TOP brings an existing instance of the target to the front by finishing the
        // activities above it in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void addConnectionView(int resource, int color) {
        // The banner is created once and laid over the window content through addContentView.
        // Later calls only change its colour and text.
        if (mConnectionView == null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mConnectionView = new TextView(this);
            mConnectionView.setLayoutParams(params);
            mConnectionView.setPadding(0, 1, 0, 1);
            mConnectionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mConnectionView.setTextColor(Color.WHITE);
            mConnectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);

            getWindow().addContentView(mConnectionView, params);
        }
        mConnectionView.setBackgroundResource(color);
        mConnectionView.setText(resource);
        mConnectionView.setVisibility(View.VISIBLE);
    }

    private Runnable mRemoveView = new Runnable() {
        @Override
        public void run() {
            removeConnectionView();
        }
    };

    public void removeConnectionView() {
        if (mConnectionView != null && mConnectionView.getVisibility() == View.VISIBLE) {
            mConnectionView.setVisibility(View.GONE);
            // After hiding, the reference is dropped, so the next addConnectionView builds and
            // adds a new TextView; the hidden one stays in the window as GONE.
            mConnectionView = null;
        }
    }
}
