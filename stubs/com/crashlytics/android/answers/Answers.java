// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers). Records nothing.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Empty, unlike Answers, which sends the event; the other log methods are empty too.
     */
    public void logCustom(CustomEvent event) {
    }

    public void logRating(RatingEvent event) {
    }

    public void logShare(ShareEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }
}
