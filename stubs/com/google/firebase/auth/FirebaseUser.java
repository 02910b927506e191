// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth): the profile of an account
// registered with StandInAccounts.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String photoUrl;
    private final String email;

    FirebaseUser(String uid, String displayName, String photoUrl, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** null when the account has no photo. */
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getEmail() {
        return email;
    }

    /** Stand-in accounts have none. */
    public String getPhoneNumber() {
        return null;
    }
}
