// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers): getInstance is written
// `c()`, and logCustom/logRating/logShare/logSignUp/logLogin are written `a(..)`. Records nothing.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    /** getInstance(). */
    public static Answers c() {
        return INSTANCE;
    }

    /** logCustom(CustomEvent). */
    public void a(CustomEvent event) {
    }

    /** logRating(RatingEvent). */
    public void a(z event) {
    }

    /** logShare(ShareEvent). */
    public void a(aj event) {
    }

    /** logSignUp(SignUpEvent). */
    public void a(ak event) {
    }

    /** logLogin(LoginEvent). */
    public void a(w event) {
    }
}
