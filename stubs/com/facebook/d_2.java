// Stand-in for the Facebook SDK's CallbackManager, written `com.facebook.d_2`, with its Factory written
// `d_2.a_2` (create() written `a()`). The stand-in LoginButton reports straight to its callback, so
// onActivityResult (written `a(int, int, Intent)`) has nothing of its own to claim.
package com.facebook;

import android.content.Intent;

public class d_2 {
    d_2() {
    }

    /** onActivityResult(int, int, Intent). */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** CallbackManager.Factory. */
    public static class a_2 {
        /** create(). */
        public static d_2 a() {
            return new d_2();
        }
    }
}
