package com.mivitra.taxi.client.core.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.taxi.client.core.service.QUPService;

import io.socket.client.Manager;
import io.socket.client.Socket;

import java.lang.reflect.Field;

/**
 * The phone's network for the session tests: it drops the app's connection as a lost network
 * does (socket.io then reconnects by itself), and finds the text a screen shows.
 */
final class Network {

    private Network() {
    }

    /** Closes the connection under the app's socket; it comes back after backAfterMs. */
    static void drop(PsgActivity activity, long backAfterMs) throws ReflectiveOperationException {
        Field service = PsgActivity.class.getDeclaredField("mService");
        Field socket = QUPService.class.getDeclaredField("socket");
        Field engine = Manager.class.getDeclaredField("engine");
        service.setAccessible(true);
        socket.setAccessible(true);
        engine.setAccessible(true);
        Manager manager = ((Socket) socket.get(service.get(activity))).io();
        manager.reconnectionDelay(backAfterMs).randomizationFactor(0);
        ((io.socket.engineio.client.Socket) engine.get(manager)).close();
    }

    /** The shown TextView with this text, or null. */
    static TextView shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
