// Stand-in support for Firebase Auth (com.google.firebase:firebase-auth): the registry of accounts
// that the sign-in stand-ins (Google, Facebook) issue tokens for. FirebaseAuth signs in only with a
// credential carrying a token issued here, so sign-in refuses unless a test or run called issue().
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class StandInAccounts {

    static final class Account {
        final String provider;
        final String uid;
        final String displayName;
        final String photoUrl;
        final String email;

        Account(String provider, String uid, String displayName, String photoUrl, String email) {
            this.provider = provider;
            this.uid = uid;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
            this.email = email;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();

    private StandInAccounts() {
    }

    /**
     * Registers an account and returns the token that a GoogleAuthProvider/FacebookAuthProvider
     * credential must carry for FirebaseAuth to sign that account in. uid becomes FirebaseUser's uid.
     */
    public static synchronized String issue(String provider, String uid, String displayName, String photoUrl,
                                            String email) {
        if (uid == null) {
            throw new IllegalArgumentException("uid must not be null");
        }
        String token = "stand-in-token-" + UUID.randomUUID();
        // A token stays valid until resetForTests; sign-in never compares its provider with the
        // credential's.
        accounts.put(token, new Account(provider, uid, displayName, photoUrl, email));
        return token;
    }

    static synchronized Account lookup(String token) {
        return token == null ? null : accounts.get(token);
    }

    public static synchronized void resetForTests() {
        accounts.clear();
    }
}
