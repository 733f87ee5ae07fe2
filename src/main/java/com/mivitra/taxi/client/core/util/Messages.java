/*
 * Each public method builds its toast, dialog or spinner, then hands it to runOnUiThread, either
 * directly or through show. On the main thread, setCurrent dismisses the dialog in sDialog, stores
 * the new one and shows it, and closeMessage dismisses it and clears the field. Toasts don't go
 * through sDialog, so they never replace a dialog.
 */
package com.mivitra.taxi.client.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.mivitra.taxi.R;

/**
 * Toasts, dialogs and the progress spinner. Callers may be on socket or timer threads, so the work
 * always runs on the main thread. One dialog is current at a time; closeMessage closes it.
 */
public class Messages {

    public interface Listener {
        void onClick();
    }

    /**
     * The one dialog this class shows, shared by all callers; it is read and written only inside
     * Runnables passed to runOnUiThread, so every access happens on the main thread.
     */
    private static Dialog sDialog;

    private static void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once, before the call returns; from any other thread
        // it is queued and runs later, so a show and a closeMessage keep their calling order only
        // when made from the same thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showToast(final Context context, final int message, final boolean isLong) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final Context context, final String message, final boolean isLong) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showMessage(Context context, int message) {
        // Resolves the string resource here and then reuses the String overload.
        showMessage(context, context.getString(message));
    }

    public static void showMessage(Context context, String message) {
        // A null click listener means OK just dismisses the dialog.
        show(context, getBuilder(context).setMessage(message).setPositiveButton(android.R.string.ok, null));
    }

    public static void showMessage(Context context, View view) {
        show(context, getBuilder(context).setView(view).setPositiveButton(android.R.string.ok, null));
    }

    public static void showMessage(Context context, int message, Listener listener) {
        showMessage(context, context.getString(message), listener);
    }

    /**
     * The listener runs when the user presses OK; the dialog can't be dismissed otherwise.
     */
    public static void showMessage(Context context, String message, final Listener listener) {
        // Not cancelable, so back or an outside tap can't close it and OK is the only way out,
        // which makes sure the listener runs.
        show(context, getBuilder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick();
                    }
                }));
    }

    /**
     * Shows the view with a negative and a positive button; only the positive one calls the listener.
     */
    public static void showMessageConfirm(Context context, View view, int negative, int positive, final Listener listener) {
        // A null listener on the negative button only dismisses; back or an outside tap also close
        // the dialog without calling the listener.
        show(context, getBuilder(context).setView(view).setNegativeButton(negative, null)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick();
                    }
                }));
    }

    /**
     * Asks the user to turn location on, opening the location settings on yes.
     */
    public static void showGPSRequire(final Context context) {
        show(context, getBuilder(context).setMessage(R.string.gps_require)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }));
    }

    public static void showProgress(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built without a message, so only the spinner shows.
                ProgressDialog progress = new ProgressDialog(context);
                // Stops outside taps from closing it; the back key can still cancel it because the
                // dialog stays cancelable.
                progress.setCanceledOnTouchOutside(false);
                // Going through setCurrent makes the spinner the current dialog, so a later
                // message replaces it or closeMessage removes it.
                setCurrent(context, progress);
            }
        });
    }

    public static void closeMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sDialog != null && sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                // Cleared even when the dialog was not showing, so a later setCurrent has nothing
                // stale to dismiss.
                sDialog = null;
            }
        });
    }

    private static void show(final Context context, final AlertDialog.Builder builder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built inside the Runnable, so it is created on the main thread.
                setCurrent(context, builder.create());
            }
        });
    }

    /**
     * Replaces the current dialog with this one, unless the activity is already finishing (a post
     * from another thread can arrive after it closed).
     */
    private static void setCurrent(Context context, Dialog dialog) {
        // Returning here leaves sDialog as it was and shows nothing, so a message posted for a
        // closed screen is dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Only one dialog at a time: after showProgress, a call to showMessage closes the spinner
        // and shows the message in its place.
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = dialog;
        dialog.show();
    }
}
