// Stand-in for Google Play services' Auth entry point, written `com.google.android.gms.auth.api.a_2`:
// GOOGLE_SIGN_IN_API written `e_3`, GoogleSignInApi written `h`.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a_2 {
    /** Auth.GOOGLE_SIGN_IN_API. */
    public static final Api<GoogleSignInOptions> e_3 = new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    /** Auth.GoogleSignInApi. */
    public static final GoogleSignInApi h = new GoogleSignInApi();

    private a_2() {
    }
}
