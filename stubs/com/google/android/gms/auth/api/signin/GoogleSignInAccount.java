// Stand-in for Google Play services' GoogleSignInAccount: the account a stand-in Google sign-in returns,
// with its id and an id token issued by the Firebase Auth stand-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    /**
     * The name, email and photo are kept, but unlike the real account there are no getters for
     * them.
     */
    private final String displayName;
    private final String email;
    private final String photoUrl;

    GoogleSignInAccount(String id, String idToken, String displayName, String email, String photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", name=" + displayName + ", email=" + email
                + ", photo=" + photoUrl + "}";
    }
}
