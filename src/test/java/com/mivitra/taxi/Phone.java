/*
 * Drives the app under Robolectric through static state tied to one Application. app() clears that
 * state whenever Robolectric hands out a new Application. launch and start push
 * ActivityControllers onto a stack whose top is the current screen. idle advances the main looper,
 * then runs the services and activities the app asked to start, and pops activities that are
 * finishing. waitFor repeats idle with short real sleeps until a condition holds. server posts
 * JSON to the test server's control routes.
 */
package com.mivitra.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.feature.launch.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Does the phone's part for the tests and the start, and no more: it runs the activities and
 * services the app starts (a bound service is created on first bind), and the main loop while the
 * server stand-in answers on the socket's threads.
 */
public final class Phone {
    /**
     * Stack of running activities: start pushes each new one and idle pops the ones that are
     * finishing.
     */
    private static final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * One instance per service class, created on first start or bind and reused until app() sees a
     * new Application.
     */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Start ids passed to onStartCommand. The counter is never reset, so ids keep rising across
     * tests.
     */
    private static int startId;
    /**
     * The Application the static state belongs to. app() compares it by identity to detect a new
     * test.
     */
    private static Application owner;
    /** The app's process-wide singletons, which a new process (each test) starts without. */
    private static final String[] SINGLETONS = {"core.app.PsgActivity", "core.database.DeviceDB",
            "core.database.UserInfoDB", "core.database.FleetInfoDB", "core.database.FleetFareDB",
            "core.database.FareLocationDB", "core.database.FareNormalDB", "core.database.BookDB",
            "core.database.RVSSettingDB", "feature.notification.QUpNotificationManager"};

    private Phone() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // A different Application means a new test. The old stack and services are dropped, and
        // disconnect is called on each QUPService first.
        if (owner != app) {
            owner = app;
            activities.clear();
            for (Service service : services.values()) {
                if (service instanceof QUPService) {
                    ((QUPService) service).disconnect();
                }
            }
            services.clear();
            // For each listed class, every static non-primitive field named instance or
            // currentIntent is set to null, and other statics are left as they are. A listed class
            // that cannot be found becomes an IllegalStateException.
            for (String name : SINGLETONS) {
                try {
                    for (java.lang.reflect.Field field : Class.forName("com.mivitra.taxi.client." + name).getDeclaredFields()) {
                        if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                                && (field.getName().equals("instance") || field.getName().equals("currentIntent"))) {
                            // Needed because these fields may be private.
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return app;
    }

    /** Starts an activity as the launcher or another app would, and runs the loop once. */
    public static Activity launch(Class<? extends Activity> activity) {
        // idle runs whatever onCreate posted and follows further starts, so the activity returned
        // can be a later one than the class asked for.
        start(new Intent(app(), activity));
        idle();
        return current();
    }

    /** The seeded passenger of stubs/server/data.json, as a sign-in earlier on this phone left it. */
    public static void storePassenger() {
        // The server data is reset before the local stores are written.
        server("/reset", "{}");
        DeviceDB.getInstance(app()).addFleetCode("royal");
        UserInfo passenger = new UserInfo();
        passenger.setPhone("+14155550123");
        passenger.setFleetId("royal");
        passenger.setUserId("u1001");
        // The edited-profile flag is what SignInActivity checks before sending a passenger to the
        // profile editor.
        passenger.setEditedProfile(true);
        passenger.setDeviceToken("");
        UserInfoDB.getInstance(app()).addPassengerInfo(passenger);
    }

    /** Launches the app with a stored passenger and waits for the main drawer (job S1). */
    public static QUpMainActivity signedIn() {
        storePassenger();
        launch(SplashActivity.class);
        // After 15 s without the main activity, the error names the current screen and its texts
        // to show where the flow stopped.
        if (!waitFor(QUpMainActivity.class)) {
            throw new AssertionError("not signed in: " + current() + " " + texts());
        }
        return (QUpMainActivity) current();
    }

    public static Activity current() {
        // Null before any launch, or once every activity has finished.
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** Runs the main loop, following the app's starts, until the condition holds or ms pass. */
    public static boolean waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        // A do-while, so even ms = 0 makes one pass. The condition is checked again after the
        // deadline, so a change during the last pass still counts.
        do {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Real time passes here so the socket threads can deliver answers between passes.
            sleep(20);
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    public static boolean waitFor(Class<? extends Activity> activity) {
        return waitFor(15000, () -> activity.isInstance(current()));
    }

    public static void run(long ms) {
        // The condition is never true, so this just pumps for ms of real time.
        waitFor(ms, () -> false);
    }

    /** One pass of the main loop and of what the app asked the phone to start. */
    public static void idle() {
        // Runs main-looper tasks due within the next 20 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        ShadowApplication shadow = shadowOf(app());
        Intent next;
        while ((next = shadow.getNextStartedService()) != null) {
            // Robolectric lists binds here too; the app's binds carry no extras, its starts do.
            if (next.getExtras() != null) {
                // Each start reaches onStartCommand on the existing instance, or on a new one,
                // with the next start id.
                startService(next);
            }
        }
        while ((next = shadow.getNextStartedActivity()) != null) {
            // Only intents that name a component are started. Implicit ones are dropped.
            if (next.getComponent() != null) {
                start(next);
            }
        }
        // Finished activities are popped from the top until a live one is on top. Each goes
        // through pause, stop and destroy.
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            Activity done = activities.pop().pause().stop().destroy().get();
            if (!activities.isEmpty()) {
                // A result the finished activity set goes back to the one that started it.
                if (shadowOf(done).getResultCode() != Activity.RESULT_CANCELED || shadowOf(done).getResultIntent() != null) {
                    shadowOf(activities.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                // The activity underneath restarts and resumes, as when a user goes back to it.
                activities.peek().restart().resume();
            }
        }
        // Runs whatever the lifecycle calls above posted, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void start(Intent intent) {
        // Makes sure QUPService exists and answers bindService before the new activity's onCreate
        // can bind to it.
        bindable(QUPService.class);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!activities.isEmpty()) {
                // The previous top is paused and stopped but not destroyed, so it can resume when
                // the new one finishes.
                activities.peek().pause().stop();
            }
            // setup takes the activity through create, start, resume and visible.
            activities.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Service bindable(Class<? extends Service> type) {
        Service service = services.get(type);
        if (service == null) {
            Intent intent = new Intent(app(), type);
            // The service is created but not started. Its onBind binder is registered so that
            // bindService calls for this component connect to it.
            service = Robolectric.buildService(type, intent).create().get();
            services.put(type, service);
            shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type), service.onBind(intent));
        }
        return service;
    }

    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Pre-increment, so the first start gets id 1.
            bindable(type).onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the current screen shows. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, parents before children. Buttons and edit fields count because they are
        // TextViews, and empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Asks the server stand-in's control routes (reset, push), routed to this machine by stubs/hosts. */
    public static String server(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://dispatch.example" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The response body is read as UTF-8. getInputStream throws on an HTTP error status,
            // and like any other failure that becomes an IllegalStateException.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption stays visible to callers.
            Thread.currentThread().interrupt();
        }
    }
}
