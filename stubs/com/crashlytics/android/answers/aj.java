// Stand-in for Answers' ShareEvent, written `com.crashlytics.android.answers.aj`: its one setter written
// `a(String)` (putMethod).
package com.crashlytics.android.answers;

public class aj {
    private String method;

    /** putMethod(String). */
    public aj a(String method) {
        this.method = method;
        return this;
    }
}
