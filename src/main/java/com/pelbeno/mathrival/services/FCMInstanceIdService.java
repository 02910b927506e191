/*
 * Runs when the Firebase instance id token refreshes: it reads the new token, logs it and passes
 * it, with this service as context, to UiUtils.registerFcmToken.
 */
package com.pelbeno.mathrival.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.UiUtils;

public class FCMInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.log("Refreshed token: " + refreshedToken);

        UiUtils.registerFcmToken(this,refreshedToken);
    }
}
