/*
 * Static calls taking a context and a message; dispatch passes both to forward, and forward and
 * deliver have empty bodies.
 */
package com.pelbeno.mathrival.util;

import android.content.Context;

public final class Dispatcher {

    public static void dispatch(Context context, String message) {
        forward(context, message);
    }

    public static void forward(final Context context, final String message) {

    }

    public static void deliver(final Context context, final String message) {

    }
}
