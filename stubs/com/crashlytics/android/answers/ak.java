// Stand-in for Answers' SignUpEvent, written `com.crashlytics.android.answers.ak`: putMethod written
// `a(String)`, putSuccess written `a(boolean)`.
package com.crashlytics.android.answers;

public class ak {
    private String method;
    private boolean success;

    /** putMethod(String). */
    public ak a(String method) {
        this.method = method;
        return this;
    }

    /** putSuccess(boolean). */
    public ak a(boolean success) {
        this.success = success;
        return this;
    }
}
