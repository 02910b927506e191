// Stand-in for Answers' RatingEvent, written `com.crashlytics.android.answers.z`: putRating written `a(int)`.
package com.crashlytics.android.answers;

public class z {
    private int rating;

    /** putRating(int). */
    public z a(int rating) {
        this.rating = rating;
        return this;
    }
}
