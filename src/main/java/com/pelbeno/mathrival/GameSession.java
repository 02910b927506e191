package com.pelbeno.mathrival;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelbeno.mathrival.models.CurrentGame;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * In-memory state of the running app: the signed-in player's user record, the game being
 * started, and whether the database is connected (online) and the app initialised (ready).
 * A change of online or ready is posted on the EventBus with this session as the event, so
 * every open screen can update its ads.
 */
public class GameSession {

    /**
     * Only creation is synchronized; the fields below have no locking.
     */
    private static GameSession instance;

    private User user;
    private CurrentGame currentGame;
    private boolean online;
    private boolean ready;

    public static synchronized GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    /**
     * The session user. When none is held (for example after the process restarted) it is
     * restored from the user JSON cached under "me"; failing that, a user is built from the
     * signed-in Firebase account. Returns null when nobody is signed in or neither exists. A user
     * that belongs to another account than the signed-in one is not returned.
     */
    public User getUser(Context context) {
        String uid = currentUid();
        // A held user is dropped when the account changed or nobody is signed in, because
        // belongsTo is false when uid is null.
        if (user != null && !belongsTo(user, uid)) {
            user = null;
        }
        // A null context skips the cache, so only the account-built user can be returned.
        if (user == null && context != null) {
            String json = PreferenceHelper.getUserJson(context);
            if (json != null && !json.isEmpty()) {
                try {
                    User cached = new Gson().fromJson(json, User.class);
                    if (cached != null && belongsTo(cached, uid)) {
                        user = cached;
                    }
                } catch (JsonParseException e) {
                    // A cached JSON that cannot be parsed is ignored, and the account-built user
                    // is used instead.
                    e.printStackTrace();
                }
            }
        }
        if (user == null && uid != null) {
            // Not kept: the record read from the database replaces it through setUser.
            return User.fromFirebaseAuth(FirebaseAuth.getInstance());
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public CurrentGame getCurrentGame() {
        return currentGame;
    }

    public void setCurrentGame(CurrentGame currentGame) {
        this.currentGame = currentGame;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        // Only a real change is posted. Setting the same value again posts nothing. The post runs
        // on the calling thread.
        boolean changed = this.online != online;
        this.online = online;
        if (changed) {
            EventBus.getDefault().post(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        boolean changed = this.ready != ready;
        this.ready = ready;
        if (changed) {
            EventBus.getDefault().post(this);
        }
    }

    private static String currentUid() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        return firebaseUser == null ? null : firebaseUser.getUid();
    }

    /**
     * True when someone is signed in and the user's id, if known, is theirs.
     */
    private static boolean belongsTo(User user, String uid) {
        // A user with no id counts as belonging to whoever is signed in.
        return uid != null && (user.id == null || user.id.equals(uid));
    }
}
