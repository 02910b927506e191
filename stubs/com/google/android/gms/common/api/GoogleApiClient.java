// Stand-in for Google Play services' GoogleApiClient, with its Builder and OnConnectionFailedListener.
// Nothing connects anywhere: the client only remembers the sign-in options it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;
    private final GoogleSignInOptions signInOptions;

    GoogleApiClient(Context context, GoogleSignInOptions signInOptions) {
        this.context = context;
        this.signInOptions = signInOptions;
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final Context context;
        private GoogleSignInOptions signInOptions;

        public Builder(Context context) {
            this.context = context;
        }

        /** The stand-in never fails. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // Ignores both arguments, while Play services ties connecting to the activity's
            // lifecycle and reports failures to the listener.
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            if (options instanceof GoogleSignInOptions) {
                signInOptions = (GoogleSignInOptions) options;
            }
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, signInOptions);
        }
    }
}
