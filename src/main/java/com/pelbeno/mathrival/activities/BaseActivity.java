package com.pelbeno.mathrival.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.MathGameApp;
import com.pelbeno.mathrival.messages.AuthStateEvent;
import com.pelbeno.mathrival.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: the sound setting, the Firebase auth, presence, and the EventBus.
 * It requests no window feature and sets no content view; each screen does that itself.
 * <p>
 * Every screen is registered with the EventBus from onCreate to onDestroy (the session-state
 * subscriber below means each one has a subscriber). While a screen is started it posts an
 * AuthStateEvent(false, null) when the player signs out. Sign-ins are posted by LoginActivity
 * once the user record is saved; posting earlier would let MainActivity read a record that does
 * not exist yet. The online/ready hook runs from onStart on, when the screen has bound its views.
 */
public class BaseActivity extends AppCompatActivity {

    protected boolean soundOn = true;

    private boolean viewsBound;
    /**
     * Null until the hook first runs, so the first applyOnlineState always calls it.
     */
    private Boolean hookOnline;
    private Boolean hookReady;

    private String authUid;
    private final FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            String uid = currentUid(firebaseAuth);
            // Only a change from signed in to signed out is posted; a sign-in posts nothing here.
            boolean signedOut = authUid != null && uid == null;
            authUid = uid;
            if (signedOut) {
                postOnMainThread(new AuthStateEvent(false, null));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundOn = PreferenceHelper.getBoolean(this, "soundState", true);
        // EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Taken before adding the listener. Adding it reports the current user at once; with the
        // same uid that posts nothing. A sign-out that happened while stopped is not posted.
        authUid = currentUid(getAuth());
        getAuth().addAuthStateListener(authStateListener);
        // It is never reset in onStop, so once started, later state changes reach the hook even
        // while stopped.
        viewsBound = true;
        applyOnlineState();
    }

    @Override
    protected void onStop() {
        getAuth().removeAuthStateListener(authStateListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    public void setupPresence() {
        MathGameApp.setupPresence();
    }

    /**
     * Signs out of Firebase and logs out of Facebook.
     */
    public void logout() {
        getAuth().signOut();
        LoginManager.getInstance().logOut();
    }

    protected void setOnline(boolean online) {
        GameSession.getInstance().setOnline(online);
    }

    /**
     * Hook called with the session's online and ready state when it changes (and once when the
     * screen starts). Screens with ads override it.
     */
    protected void setOnlineAndReady(boolean online, boolean ready) {
    }

    /**
     * GameSession posts itself when its online or ready state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionStateChanged(GameSession session) {
        applyOnlineState();
    }

    private void applyOnlineState() {
        if (!viewsBound) {
            return;
        }
        boolean online = GameSession.getInstance().isOnline();
        boolean ready = GameSession.getInstance().isReady();
        // The hook runs only when online or ready differs from its last call.
        if (hookOnline == null || hookOnline != online || hookReady != ready) {
            hookOnline = online;
            hookReady = ready;
            setOnlineAndReady(online, ready);
        }
    }

    private static String currentUid(FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        return user == null ? null : user.getUid();
    }

    private static void postOnMainThread(final Object event) {
        // Posts from the main thread, so subscribers run there even when the auth callback comes
        // from another thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(event);
                }
            });
        }
    }
}
