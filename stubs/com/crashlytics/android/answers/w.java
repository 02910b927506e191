// Stand-in for Answers' LoginEvent, written `com.crashlytics.android.answers.w`: putMethod written
// `a(String)`, putSuccess written `a(boolean)`.
package com.crashlytics.android.answers;

public class w {
    private String method;
    private boolean success;

    /** putMethod(String). */
    public w a(String method) {
        this.method = method;
        return this;
    }

    /** putSuccess(boolean). */
    public w a(boolean success) {
        this.success = success;
        return this;
    }
}
