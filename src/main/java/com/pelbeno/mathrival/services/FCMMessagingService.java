/*
 * Turns incoming Firebase data messages into challenge notifications. It reads body, icon,
 * challengeId and challengerName from the data map. With an icon, it first loads the image on the
 * main thread and then shows the notification with or without the bitmap. Without an icon, it
 * shows the notification right away. Messages with an empty data map are only logged and show
 * nothing.
 */
package com.pelbeno.mathrival.services;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.NotificationHelper;
import com.pelbeno.mathrival.util.UiUtils;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.log("FCM From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.log("Message data payload: " + remoteMessage.getData());
            // A key absent from the data map yields null, and that null is passed on to the
            // notification as is.
            final String body = remoteMessage.getData().get("body");
            final String icon = remoteMessage.getData().get("icon");
            final String challengeId = remoteMessage.getData().get("challengeId");
            final String challengerName = remoteMessage.getData().get("challengerName");

            // When an icon URL is present, the image load is posted to the main looper, because
            // onMessageReceived runs on a worker thread.
            if (icon != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.loadImageInto(icon, FCMMessagingService.this, new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                // On success the loaded bitmap goes in as an extra argument. On
                                // failure the same notification is shown without it, so a bad icon
                                // still produces a notification.
                                NotificationHelper.showChallengeNotification(FCMMessagingService.this, challengeId,challengerName,icon, body, 0,bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                NotificationHelper.showChallengeNotification(FCMMessagingService.this, challengeId,challengerName,icon, body, 0);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
                    }
                });
            } else {
                // Here icon is null and is passed on unchanged.
                NotificationHelper.showChallengeNotification(this, challengeId,challengerName,icon, body, 0);
            }

        }

    }
}
