// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth), under the shortened name
// d_2 the first-commit code uses.
package com.google.firebase.auth;

public class d_2 {

    private d_2() {
    }

    /** getCredential(idToken, accessToken): idToken must come from StandInAccounts.issue. */
    public static AuthCredential a(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
