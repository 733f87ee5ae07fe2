// Stand-in for Google Play services (a host program on the phone, not in this build).
// A call made on this device instead of in the Play services process: await runs it on the
// calling thread, setResultCallback on a background thread and answers on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {

    /** Makes the call; timeoutMillis 0 waits as long as it takes. */
    protected abstract R call(long timeoutMillis);

    public R await() {
        return call(0);
    }

    public R await(long time, TimeUnit units) {
        return call(units.toMillis(time));
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = call(0);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
