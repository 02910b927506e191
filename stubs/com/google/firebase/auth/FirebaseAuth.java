// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth): signs in only with credentials
// whose token StandInAccounts issued; nobody is signed in by default.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        boolean changed;
        synchronized (this) {
            changed = currentUser != null;
            currentUser = null;
        }
        if (changed) {
            notifyListeners();
        }
    }

    /**
     * Succeeds (the user is signed in at once, the task's
     * listeners run on the main looper) only for a token issued by StandInAccounts; otherwise the
     * task fails with an exception and the current user stays as it was.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        StandInAccounts.Account account = credential == null ? null : StandInAccounts.lookup(credential.token);
        if (account == null) {
            return Task.forException(
                    new Exception("The supplied auth credential is malformed or has expired."));
        }
        final FirebaseUser user = new FirebaseUser(account.uid, account.displayName, account.photoUrl, account.email);
        synchronized (this) {
            // Set before the task is even returned, unlike Firebase, where sign-in completes
            // asynchronously.
            currentUser = user;
        }
        notifyListeners();
        return Task.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    /** The listener is called on the main looper now and after every sign-in or sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    /** Signs out and forgets every listener. */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.currentUser = null;
        }
        INSTANCE.listeners.clear();
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }
}
