// Stand-in for Google Play services' GoogleApiClient, written `com.google.android.gms.common.api.d_2` in the
// code, with its Builder (`d_2.a_2`) and OnConnectionFailedListener (`d_2.c_2`). Nothing connects anywhere:
// the client only remembers the sign-in options it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class d_2 {
    private final Context context;
    private final GoogleSignInOptions signInOptions;

    d_2(Context context, GoogleSignInOptions signInOptions) {
        this.context = context;
        this.signInOptions = signInOptions;
    }

    public GoogleSignInOptions getSignInOptions() {
        return signInOptions;
    }

    /** OnConnectionFailedListener.onConnectionFailed, written `a(ConnectionResult)`. */
    public interface c_2 {
        void a(ConnectionResult connectionResult);
    }

    /** GoogleApiClient.Builder. */
    public static class a_2 {
        private final Context context;
        private GoogleSignInOptions signInOptions;

        public a_2(Context context) {
            this.context = context;
        }

        /** enableAutoManage(FragmentActivity, OnConnectionFailedListener): the stand-in never fails. */
        public a_2 a(FragmentActivity activity, c_2 listener) {
            return this;
        }

        /** addApi(Api, options). */
        public <O> a_2 a(Api<O> api, O options) {
            if (options instanceof GoogleSignInOptions) {
                signInOptions = (GoogleSignInOptions) options;
            }
            return this;
        }

        /** build(). */
        public d_2 b() {
            return new d_2(context, signInOptions);
        }
    }
}
