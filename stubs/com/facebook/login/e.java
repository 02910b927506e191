// Stand-in for the Facebook SDK's LoginResult, written `com.facebook.login.e`: getAccessToken written `a()`.
package com.facebook.login;

import com.facebook.AccessToken;

public class e {
    private final AccessToken accessToken;

    public e(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** getAccessToken(). */
    public AccessToken a() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{" + accessToken + "}";
    }
}
