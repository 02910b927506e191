/*
 * User profile model with identity, contact, ranking, stats and notification token fields. Two
 * factories copy the signed-in Firebase user into a new instance. Both return null when no user is
 * signed in. They fill only name, picture URL, email, phone and id, and the two-argument form also
 * fills authProvider. Counters, rank and the other fields keep their defaults.
 */
package com.pelbeno.mathrival.models;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;

public class User extends BaseModel {

    public String id;
    public String inviteCode;
    public String name;
    public String picUrl;
    public long point;
    public int pointVersion;
    public String email;
    public String phone;

    public String authProvider;

    public long lastOnline;
    public String country;
    public HashMap<String, Boolean> notificationTokens;

    public long winCount;
    public long loseCount;
    public long accuracy;
    public long speed;
    public long giveUpCount;
    public long playCount;

    public int rank;

    public String FBEmail;
    public String FBId;
    public String GoogleEmail;
    public String GoogleId;

    /**
     * Same as the one-argument form, but it also records the given auth provider.
     */
    public static User fromFirebaseAuth(FirebaseAuth firebaseAuth,String authProvider) {
        User user = null;
        if (firebaseAuth.getCurrentUser() != null) {
            user = new User();
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            user.name = firebaseUser.getDisplayName();
            user.authProvider = authProvider;
            // getPhotoUrl may be null, so picUrl becomes null instead of failing on toString.
            user.picUrl = (firebaseUser.getPhotoUrl()!=null)?firebaseUser.getPhotoUrl().toString():null;
            user.email = firebaseUser.getEmail();
            user.phone = firebaseUser.getPhoneNumber();
            user.id = firebaseUser.getUid();
        }
        return user;
    }

    /**
     * Leaves authProvider null, so use the two-argument form when the provider must be stored.
     */
    public static User fromFirebaseAuth(FirebaseAuth firebaseAuth) {
        User user = null;
        if (firebaseAuth.getCurrentUser() != null) {
            user = new User();
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            user.name = firebaseUser.getDisplayName();
            user.picUrl = (firebaseUser.getPhotoUrl()!=null)?firebaseUser.getPhotoUrl().toString():null;
            user.email = firebaseUser.getEmail();
            user.phone = firebaseUser.getPhoneNumber();
            user.id = firebaseUser.getUid();
        }
        return user;
    }
}
