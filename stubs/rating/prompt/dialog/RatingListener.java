// Stand-in for the rating prompt library's listener (rating.prompt.dialog.RatingListener): told the stars
// the player chose.
package rating.prompt.dialog;

public interface RatingListener {
    void onRated(int stars);
}
