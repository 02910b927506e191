package com.pelbeno.mathrival;

import android.app.Application;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeno.mathrival.util.Logger;

/**
 * The application: sets the remote-config defaults once per process and keeps the player's
 * presence (online state and lastOnline) once a player is signed in.
 */
public class MathGameApp extends Application {

    /**
     * Static so that a later setupPresence can remove the listener it attached before.
     */
    private static DatabaseReference connectedRef;

    /**
     * Follows the database connection: the online state goes to GameSession, and while connected
     * the signed-in player's lastOnline is stamped.
     */
    private static final ValueEventListener connectedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Boolean connected = dataSnapshot.getValue(Boolean.class);
            // A missing value counts as offline.
            boolean online = connected != null && connected;
            GameSession.getInstance().setOnline(online);
            if (online) {
                // Stamped again on every reconnect.
                stampLastOnline();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Logger.log("MathGameApp .info/connected cancelled");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Values such as time_before_vs_record come from the defaults file shipped with the app.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        // Set after the defaults, so screens that get the ready event can already read
        // remote-config values.
        GameSession.getInstance().setReady(true);
    }

    /**
     * Starts following the connection state for the signed-in player; does nothing when nobody
     * is signed in. Calling it again leaves exactly one listener attached.
     */
    public static void setupPresence() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        if (connectedRef != null) {
            // Without this, each call would add one more listener and stamp lastOnline once per
            // listener.
            connectedRef.removeEventListener(connectedListener);
        }
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(connectedListener);
    }

    /**
     * Writes users/<uid>/lastOnline only when the user record exists, so a login whose record is
     * still being created does not find a partial record there.
     */
    private static void stampLastOnline() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return;
        }
        final DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users")
                .child(firebaseUser.getUid());
        // A single read on each stamp; no lasting listener is left here.
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // This is the device clock in epoch milliseconds, not server time.
                    userRef.child("lastOnline").setValue(System.currentTimeMillis());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.log("MathGameApp lastOnline read cancelled");
            }
        });
    }
}
