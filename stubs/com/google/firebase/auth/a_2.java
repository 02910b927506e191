// Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Auth), under the shortened
// name a_2 the first-commit code uses.
package com.google.firebase.auth;

public class a_2 {

    private a_2() {
    }

    /** getCredential(accessToken): the token must come from StandInAccounts.issue. */
    public static AuthCredential a(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
