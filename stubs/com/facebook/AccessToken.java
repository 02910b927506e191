// Stand-in for the Facebook SDK's AccessToken. The token string is issued by the Firebase Auth stand-in, so FacebookAuthProvider accepts it.
package com.facebook;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private final String token;
    private final Set<String> permissions;

    /**
     * userId is not kept, while the SDK's AccessToken returns it from getUserId().
     */
    AccessToken(String token, String userId, String... permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(permissions)));
    }

    /** null when not logged in with Facebook. */
    public static AccessToken getCurrentAccessToken() {
        return FacebookStandIn.currentToken();
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED permissions:" + permissions + "}";
    }
}
