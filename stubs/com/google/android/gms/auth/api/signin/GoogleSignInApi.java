// Stand-in for Google Play services' GoogleSignInApi, reached as Auth.GoogleSignInApi. The account comes
// only from GoogleSignInStandIn; with none set, sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public GoogleSignInApi() {
    }

    /** The intent the app starts for result. */
    public Intent getSignInIntent(GoogleApiClient apiClient) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (apiClient != null && apiClient.getSignInOptions() != null) {
            intent.putExtra("serverClientId", apiClient.getSignInOptions().getServerClientId());
        }
        return intent;
    }

    /**
     * Reads the result data made by GoogleSignInStandIn.resultData();
     * with no such data (for example null), the account set at this moment decides.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return GoogleSignInStandIn.result(data);
    }
}
