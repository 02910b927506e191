package com.pelbeno.mathrival.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.models.Chalenge;

/**
 * Receives the broadcast sent when a challenge notification is dismissed: the challenge is
 * marked REJECTED, so the challenger's waiting screen shows the rejection, and the notification
 * is cleared.
 */
public class ChallengeRejection extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored before the intent is read
        // further.
        if (!"challenge_rejected".equals(intent.getAction())) {
            return;
        }
        // NotificationHelper puts the challenge id under this key.
        String challengeId = intent.getStringExtra("challengeId");
        // Without an id nothing is written, but the notification below is still cleared.
        if (challengeId != null) {
            FirebaseRepository.setChallengeStatus(challengeId, Chalenge.REJECTED);
        }
        // Same tag and id that NotificationHelper posts the notification with.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; skipping then keeps the receiver from throwing.
        if (nm != null) {
            nm.cancel("NewChallenge", 0);
        }
    }
}
