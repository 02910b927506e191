// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks), under the shortened
// name d_2 the first-commit code uses. Stand-in tasks are created already complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class d_2<TResult> {

    private final TResult result;
    private final Exception exception;

    private d_2(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that completed successfully with result (for other stand-ins). */
    public static <T> d_2<T> forResult(T result) {
        return new d_2<>(result, null);
    }

    /** A task that failed with exception (for other stand-ins). */
    public static <T> d_2<T> forException(Exception exception) {
        return new d_2<>(null, exception);
    }

    /** isSuccessful() */
    public boolean a() {
        return exception == null;
    }

    /** getException(): null when successful. */
    public Exception c() {
        return exception;
    }

    /**
     * addOnCompleteListener(Activity, OnCompleteListener): the listener is called on the main
     * looper unless the activity has been destroyed by then.
     */
    public d_2<TResult> a(final Activity activity, final a_2<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.isDestroyed()) {
                    listener.a(d_2.this);
                }
            }
        });
        return this;
    }
}
