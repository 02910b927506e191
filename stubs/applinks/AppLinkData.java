// Stand-in for the App Links helper the code imports as `applinks.AppLinkData` (bolts' AppLinks): reads the
// target URL an App Link intent carries in its "al_applink_data" bundle, or null for any other intent.
package applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class AppLinkData {
    private AppLinkData() {
    }

    public static Uri getTargetUrlFromIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        if (appLinkData == null) {
            return null;
        }
        String targetUrl = appLinkData.getString("target_url");
        return targetUrl != null ? Uri.parse(targetUrl) : null;
    }
}
