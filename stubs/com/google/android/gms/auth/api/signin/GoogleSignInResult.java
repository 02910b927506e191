// Stand-in for Google Play services' GoogleSignInResult: isSuccess written `c()`, getSignInAccount written
// `a()`, getStatus written `b()`.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** isSuccess(). */
    public boolean c() {
        return account != null;
    }

    /** getSignInAccount(): null when the sign-in failed. */
    public GoogleSignInAccount a() {
        return account;
    }

    /** getStatus(). */
    public Status b() {
        return status;
    }
}
