// Stand-in for Answers' ShareEvent (com.crashlytics.android.answers.ShareEvent).
package com.crashlytics.android.answers;

public class ShareEvent {
    private String method;

    public ShareEvent putMethod(String method) {
        this.method = method;
        return this;
    }
}
