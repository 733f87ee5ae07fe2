/*
 * Base class for fragments hosted by a PsgActivity. In onCreateView it casts the host, has it
 * inject this fragment, registers on the Otto bus, inflates the subclass's layout and binds views
 * with ButterKnife; onDestroyView undoes the registration and drops the host reference. The
 * protected helpers forward to the host only while that reference is held, so calls made after
 * onDestroyView are silently dropped. Network errors show a toast, and socket responses do nothing
 * unless a subclass overrides them.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import javax.inject.Inject;

abstract public class PsgFragment extends Fragment implements QUpListener {

    /**
     * Per-class log tag taken from the runtime subclass name, so each fragment logs under its own
     * name.
     */
    public final String TAG = getClass().getSimpleName();
    protected abstract int getLayoutResource();
    /**
     * Set in onCreateView and cleared in onDestroyView; every forwarding helper checks it for
     * null.
     */
    private PsgActivity mActivity;

    @Inject protected Bus mBus;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // The cast throws ClassCastException if the fragment is attached to any activity that is
        // not a PsgActivity.
        mActivity = (PsgActivity) getActivity();
        mActivity.inject(this);
        // mBus is an @Inject field, so registration comes after the inject call that fills it.
        mBus.register(this);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResource(), container, false);

        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, so the fragment gets bus events only while its
        // view exists.
        mBus.unregister(this);
        mActivity = null;
        Log.e(TAG, "onDestroyView");
    }

    @Override
    public void onSocketResponse(String action, Object data) {

    }

    @Override
    public void onRequestNetworkError() {
        Messages.showToast(getActivity(), R.string.error_connection, false);
    }

    protected final void callSocket(RequestEvent event) {
        if (mActivity != null) {
            mActivity.callSocket(event);
        }
    }

    protected final void startActivity(Class<?> mClass) {
        Intent intent = new Intent(getActivity(), mClass);
        // If the target activity is already in the task, the activities above it are cleared and
        // it is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected final void setTitle(int title) {
        if (mActivity != null) {
            ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    protected final void runOnUiThread(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    protected final boolean isProviderGPS() {
        return mActivity != null && mActivity.isProviderGPS();
    }

    /**
     * Forwards to the host, so the request result goes to the activity; with no host attached
     * nothing is sent and no exception is thrown.
     */
    protected final void startIntentSenderForResult(IntentSender intent, int requestCode,
                                                    @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
            throws IntentSender.SendIntentException {
        if (mActivity != null) {
            mActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        }
    }

}
