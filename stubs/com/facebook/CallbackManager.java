// Stand-in for the Facebook SDK's CallbackManager, with its Factory. The stand-in LoginButton reports
// straight to its callback, so onActivityResult has nothing of its own to claim.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
