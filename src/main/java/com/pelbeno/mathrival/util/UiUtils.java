/*
 * Static helpers used across screens. They cover Picasso image loading with a circle crop or
 * drawable mask, database-error logging through Logger, view animations, and duration and dp
 * conversion. They also handle current-user lookup that merges FirebaseAuth data with GameSession
 * statistics, FCM token registration, dialogs, view screenshots, sound playback and Answers event
 * logging. No method here calls another, so each can be changed on its own.
 */
package com.pelbeno.mathrival.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.models.User;

import java.util.concurrent.TimeUnit;

public final class UiUtils {

    /**
     * Loads asynchronously into the view with a circular crop, taking the Picasso context from the
     * view.
     */
    public static void loadImage(String imageUrl, ImageView imageView) {
        Picasso.with(imageView.getContext())
                .load(imageUrl)
                .transform(new jp.wasabeef.picasso.transformations.CropCircleTransformation())
                .into(imageView);
    }

    /**
     * Picasso keeps only a weak reference to a Target, so the caller must hold profileTarget
     * strongly until it receives the bitmap.
     */
    public static void loadImageInto(String imageUrl, Context context, Target profileTarget) {
        Picasso.with(context)
                .load(imageUrl)
                .transform(new jp.wasabeef.picasso.transformations.CropCircleTransformation())
                .into(profileTarget);
    }

    /**
     * Same load, but the image is cut to the shape of R.drawable.hexa_mask.
     */
    public static void loadMaskedImage(String imageUrl, ImageView imageView) {
        Picasso.with(imageView.getContext())
                .load(imageUrl)
                .transform(new jp.wasabeef.picasso.transformations.MaskTransformation(imageView.getContext(), R.drawable.hexa_mask))
                .into(imageView);
    }

    //////Firebase Stuff////////
    public static void logDatabaseError(DatabaseError error) {
        // Nothing is logged when the error or its message is null.
        if (error != null && error.getMessage() != null) {
            Logger.log("FirebaseDBError : " + error.getMessage());
        }
    }

    public static void logDatabaseErrorWithMessage(DatabaseError error, String message) {
        // Unlike logDatabaseError, a null error still logs the caller's message.
        if (error != null && error.getMessage() != null) {
            Logger.log(message + " | FirebaseDBError : " + error.getMessage());
        } else {
            Logger.log("Error database " + message);
        }
    }

    public static void fadeOut(View viewToDisappear, int time) {
        // A view animation: setFillAfter keeps the view drawn transparent afterwards, but its
        // alpha property stays 1, and it keeps its layout space and touch handling. The alpha is
        // reset to 1 first so the fade always spans fully opaque to invisible.
        AlphaAnimation objAlpha = new AlphaAnimation(1, 0);
        objAlpha.setDuration(time);
        objAlpha.setFillAfter(true);
        viewToDisappear.setAlpha(1f);
        viewToDisappear.startAnimation(objAlpha);
    }

    /**
     * Animates both axes from the from value to the to value over the same time on an accelerating
     * curve; the final scale stays on the view's properties.
     */
    public static void scale(View targetView, int time, float from, float to) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", from, to);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", from, to);

        scaleX.setDuration(time);
        scaleY.setDuration(time);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setInterpolator(new AccelerateInterpolator());
        scaleDown.playTogether(scaleX, scaleY);
        scaleDown.start();
    }

    /**
     * Shrinks the view to 0.9 from its current scale, then reverses both animators back. The
     * caller's listener is on the set, so its end callback fires when the shrink ends, before the
     * grow-back.
     */
    public static void pulse(final View targetView, int time, Animator.AnimatorListener listener) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", 0.9f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", 0.9f);

        scaleX.setDuration(time);
        scaleY.setDuration(time);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleX).with(scaleY);

        scaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Redraws the parent on each scaleX frame; the parent must be a View for this
                // cast.
                View root = (View) targetView.getParent();
                root.invalidate();
            }
        });

        scaleDown.addListener(listener);
        scaleDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Detaching first means a later start of the same set will not trigger another
                // reverse.
                animator.removeListener(this);
                // reverse plays each animator from 0.9 back to the scale it started from.
                scaleX.reverse();
                scaleY.reverse();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        scaleDown.start();
    }

    /**
     * mm:ss with minutes not wrapped at 60: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
     * "02:05", and 3725000 ms gives "62:05".
     */
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Multiplies by the display density, e.g. 16 dp at density 3.0 gives 48 px.
     */
    public static float dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static boolean isFacebookLoggedIn() {
        // True while the Facebook SDK holds a current access token object.
        return AccessToken.getCurrentAccessToken() != null;
    }


    /**
     * Returns an empty User when no Firebase user is signed in. Otherwise it returns the user
     * built from FirebaseAuth, which is null if fromFirebaseAuth returns null, with accuracy and
     * speed copied from the GameSession user when that exists.
     */
    public static User getCurrentUser(Context context) {
        // If Firebase Login
        User user = new User();
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            user = User.fromFirebaseAuth(FirebaseAuth.getInstance());
            if (GameSession.getInstance().getUser(context) != null && user != null) {
                user.accuracy = GameSession.getInstance().getUser(context).accuracy;
                user.speed = GameSession.getInstance().getUser(context).speed;
            }
        }
        return user;
    }

    public static void registerFcmToken(Context context, String token) {
        // Does nothing when GameSession has no user for this context.
        User user = GameSession.getInstance().getUser(context);
        if (user != null) {
            FirebaseRepository.registerFcmToken(user, token, 0);
        }
    }




    /**
     * Null when the package lookup throws, after printing the stack trace; callers must check for
     * null.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    /**
     * Cancelable, so back or an outside tap closes the dialog without calling either listener; a
     * null listener just closes it.
     */
    public static void showDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener listener, String negativeText, DialogInterface.OnClickListener onNegativeListener) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, onNegativeListener)
                .show();
    }

    public static Bitmap getViewBitmap(View v, boolean wholeScreenshot) {
        if (wholeScreenshot) {
            //Get root view and take screenshot
            v = v.getRootView();
        }

        // The cache bitmap is copied before the cache is disabled, because disabling it destroys
        // the cached bitmap.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    public static MediaPlayer playSound(final Context context, int sound, boolean isLooping, boolean hasSound)
    {
        // Returns null when sound is off, so callers must null-check the result.
        if (!hasSound) {
            return null;
        }

        // The application context keeps the player from holding on to an activity.
        final MediaPlayer mediaPlayer = MediaPlayer.create(context.getApplicationContext(), sound);
        mediaPlayer.setLooping(isLooping);
        mediaPlayer.start();

        // The player stops and releases itself on completion, after which the returned reference
        // must not be used. A looping player never completes, so its caller must stop and release
        // it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        });

        return mediaPlayer;

    }

    public static void logEvent(CustomEvent event) {
        // Sends the event to Crashlytics Answers.
        Answers.getInstance().logCustom(event);
    }
}
