// Stand-in test hook for Google sign-in (no real counterpart): a test or a run sets the Google account
// that the stand-in sign-in returns. By default no account is set and every sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.StandInAccounts;

public final class GoogleSignInStandIn {
    private static final String EXTRA_SIGNED_IN = "standin.google.signedIn";
    private static String accountId;
    private static String displayName;
    private static String email;
    private static String photoUrl;

    private GoogleSignInStandIn() {
    }

    /** Sets the account the next Google sign-ins return (accountId is also the Firebase uid). */
    public static synchronized void setAccount(String id, String name, String mail, String photo) {
        accountId = id;
        displayName = name;
        email = mail;
        photoUrl = photo;
    }

    /** Clears the account: sign-in fails again. */
    public static synchronized void clear() {
        setAccount(null, null, null, null);
    }

    public static void resetForTests() {
        clear();
    }

    /**
     * The data the sign-in screen hands back to onActivityResult: the account set now (RESULT_OK), or a
     * refusal when none is set. Use with the intent from getSignInIntent and request code 6.
     */
    public static synchronized Intent resultData() {
        Intent data = new Intent();
        data.putExtra(EXTRA_SIGNED_IN, accountId != null);
        if (accountId != null) {
            data.putExtra("id", accountId);
            data.putExtra("displayName", displayName);
            data.putExtra("email", email);
            data.putExtra("photoUrl", photoUrl);
        }
        return data;
    }

    /** The result code that goes with resultData(). */
    public static synchronized int resultCode() {
        return accountId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    static synchronized GoogleSignInResult result(Intent data) {
        String id = accountId;
        String name = displayName;
        String mail = email;
        String photo = photoUrl;
        if (data != null && data.hasExtra(EXTRA_SIGNED_IN)) {
            boolean signedIn = data.getBooleanExtra(EXTRA_SIGNED_IN, false);
            id = signedIn ? data.getStringExtra("id") : null;
            name = data.getStringExtra("displayName");
            mail = data.getStringExtra("email");
            photo = data.getStringExtra("photoUrl");
        }
        if (id == null) {
            // 12501 is SIGN_IN_CANCELLED: nobody chose an account.
            return new GoogleSignInResult(null, new Status(12501, "no Google account set on the stand-in"));
        }
        // Issued whether or not requestIdToken was called; real sign-in then gives no id token.
        String idToken = StandInAccounts.issue("google.com", id, name, photo, mail);
        return new GoogleSignInResult(new GoogleSignInAccount(id, idToken, name, mail, photo),
                new Status(0, "SUCCESS"));
    }
}
