// Stand-in for the rating prompt library (rating.prompt.dialog.RatingPrompt): each showAfter(n) call counts
// one open in SharedPreferences; once the count reaches n (and the prompt is enabled and not yet answered)
// it shows a plain AlertDialog with five star choices. The chosen stars go to the RatingListener; a rating
// of at least setMinimumStars(..) then opens the store page, a lower one a mail to the support address.
package rating.prompt.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RatingPrompt {
    public static final String PREFS_NAME = "rating_prompt";
    public static final String KEY_OPENS = "opens";
    public static final String KEY_RATED = "rated";
    private static final String[] CHOICES = {"★", "★★", "★★★", "★★★★", "★★★★★"};

    private final Context context;
    private final String supportEmail;
    private RatingListener ratingListener;
    private boolean enabled = true;
    private int minimumStars = 4;

    public RatingPrompt(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    public RatingPrompt setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RatingPrompt setMinimumStars(int minimumStars) {
        this.minimumStars = minimumStars;
        return this;
    }

    public void showAfter(int opens) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_OPENS, 0) + 1;
        prefs.edit().putInt(KEY_OPENS, count).apply();
        if (enabled && !prefs.getBoolean(KEY_RATED, false) && count >= opens) {
            show(prefs);
        }
    }

    private void show(final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setItems(CHOICES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rated(prefs, which + 1);
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }

    private void rated(SharedPreferences prefs, int stars) {
        prefs.edit().putBoolean(KEY_RATED, true).apply();
        if (ratingListener != null) {
            ratingListener.onRated(stars);
        }
        Intent intent;
        if (stars >= minimumStars) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store or mail app: the rating was still reported.
        }
    }
}
