package com.pelbeno.mathrival.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short debug messages to the player as a toast, always on the main thread.
 */
public class Notifier {

    public static void show(final Context context, final String message) {
        // Toasts are made on a looper thread. From the main thread it shows at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            // Other threads post to the main looper, so show returns before the toast appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
