// Stand-in for Google Play services' GoogleSignInOptions with its Builder (written `GoogleSignInOptions.a_2`,
// and DEFAULT_SIGN_IN written `GoogleSignInOptions.d`). It only records what was asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN. */
    public static final GoogleSignInOptions d = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean requestEmail;

    GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    /** GoogleSignInOptions.Builder. */
    public static final class a_2 {
        private String serverClientId;
        private boolean requestEmail;

        public a_2(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.requestEmail = options.requestEmail;
        }

        /** requestIdToken(String serverClientId). */
        public a_2 a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** requestEmail(). */
        public a_2 b() {
            this.requestEmail = true;
            return this;
        }

        /** build(). */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
