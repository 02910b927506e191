// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** idToken must come from StandInAccounts.issue. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is ignored.
        return new AuthCredential("google.com", idToken);
    }
}
