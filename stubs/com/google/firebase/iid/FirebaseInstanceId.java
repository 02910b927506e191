// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): this device's
// messaging token, made up locally once per process (or after resetForTests).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "stand-in-device-token-" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** Forgets the token; the next getToken() makes a new one. */
    public static void resetForTests() {
        synchronized (INSTANCE) {
            token = null;
        }
    }
}
