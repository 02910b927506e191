// Stand-in for Google Play services' GoogleSignInApi, reached as `com.google.android.gms.auth.api.a_2.h`
// (Auth.GoogleSignInApi): getSignInIntent written `a(GoogleApiClient)`, getSignInResultFromIntent written
// `a(Intent)`. The account comes only from GoogleSignInStandIn; with none set, sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.d_2;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public GoogleSignInApi() {
    }

    /** getSignInIntent(GoogleApiClient): the intent the app starts for result. */
    public Intent a(d_2 apiClient) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (apiClient != null && apiClient.getSignInOptions() != null) {
            intent.putExtra("serverClientId", apiClient.getSignInOptions().getServerClientId());
        }
        return intent;
    }

    /**
     * getSignInResultFromIntent(Intent): reads the result data made by GoogleSignInStandIn.resultData();
     * with no such data (for example null), the account set at this moment decides.
     */
    public GoogleSignInResult a(Intent data) {
        return GoogleSignInStandIn.result(data);
    }
}
