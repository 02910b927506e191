// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push's
// sender and data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /** A message as the push server would deliver it (for tests and FirebaseMessagingService). */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<>(data);
    }

    public String getFrom() {
        return from;
    }

    /** The data payload, never null. */
    public Map<String, String> getData() {
        return data;
    }
}
