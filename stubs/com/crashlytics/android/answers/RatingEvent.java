// Stand-in for Answers' RatingEvent (com.crashlytics.android.answers.RatingEvent).
package com.crashlytics.android.answers;

public class RatingEvent {
    private int rating;

    public RatingEvent putRating(int rating) {
        this.rating = rating;
        return this;
    }
}
