/*
 * Builds and posts the notification for an incoming challenge. The six-argument overload passes a
 * null bitmap to the full one, which picks a large icon, puts the challenge id, challenger name
 * and picture URL into two intents, and builds a high-priority, auto-cancelling notification.
 * Tapping it opens ReceiveChallengeActivity, and dismissing it broadcasts to ChallengeRejection
 * with the same extras. postNotification posts it under one fixed tag and id, so each new
 * challenge replaces the one already shown.
 */
package com.pelbeno.mathrival.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.activities.ReceiveChallengeActivity;
import com.pelbeno.mathrival.receivers.ChallengeRejection;

public class NotificationHelper
{
    public static void showChallengeNotification(Context context, String challengeId, String challengerName, String senderUrl, String senderName, int ranking) {
        showChallengeNotification(context, challengeId, challengerName, senderUrl, senderName, ranking, null);
    }

    /**
     * When largeIcon is null, the drawable resource is used instead.
     */
    public static void showChallengeNotification(Context context, String challengeId, String challengerName, String senderUrl, String senderName, int ranking, Bitmap largeIcon) {
        final Resources res = context.getResources();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(res, R.drawable.example_picture);
        Bitmap bitmap = null;

        if (largeIcon == null) {
            bitmap = defaultBitmap;
        }
        else {
            bitmap = largeIcon;
        }

        // senderName fills the string template, and the same text serves both the collapsed
        // content and the expanded big-text style.
        String text = res.getString(R.string.new_challenge_notification_placeholder_text_template, senderName);
        Intent notifyIntent = new Intent(context, ReceiveChallengeActivity.class);
        Intent rejectIntent = new Intent(context, ChallengeRejection.class);
        rejectIntent.setAction("challenge_rejected");

        //Setup Intent Parameters
        Bundle parameter = new Bundle();
        // Both intents get the same extras, so the activity and the receiver read the same keys.
        parameter.putString("challengeId", challengeId);
        // The name extra carries challengerName, while the ticker and text show senderName; these
        // are separate parameters and may differ.
        parameter.putString("name", challengerName);
        parameter.putString("picUrl", senderUrl);
        notifyIntent.putExtras(parameter);
        rejectIntent.putExtras(parameter);

        //Build actual Notification Content
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                //Build actual notification
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_new_challenge)
                .setContentTitle("New Challenge!")
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLargeIcon(bitmap)
                .setTicker(senderName)
                .setNumber(ranking)
                //Setup clicking behaviour for the notification
                .setContentIntent(PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                //Add notification style
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle("New Challenge!").setSummaryText("Dummy summary text"))
                .setAutoCancel(true);

        // Both pending intents use request code 0 and FLAG_UPDATE_CURRENT, so a matching pending
        // intent is reused and gets the newest extras: after two challenges, tap and dismiss both
        // act on the second challengeId. setNumber attaches ranking as the notification's number.
        postNotification(context, notificationBuilder.build());
    }

    /**
     * Posts with tag "NewChallenge" and id 0. The tag overload of notify exists from Eclair, so
     * older versions use the tag's hashCode as the numeric id, which is the same on every call and
     * keeps the replacement behaviour.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context context, Notification n)
    {
        String notificationTag = "NewChallenge";
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(notificationTag, 0, n);
        } else {
            nm.notify(notificationTag.hashCode(), n);
        }
    }
}
