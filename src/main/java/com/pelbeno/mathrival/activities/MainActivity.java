/*
 * Drives the home screen. onCreate makes the window full-screen, inflates and binds the layout,
 * sets up the rating prompt, and fills GameSession and the stats labels from the user JSON kept in
 * preferences. onResume and each AuthStateEvent run showLoginState, which switches between the
 * signed-in and signed-out layouts and attaches or detaches userListener on the current user's
 * database record through userQuery. When that record arrives, userListener registers the device's
 * messaging token if it is missing, caches the user as JSON and refreshes GameSession and the
 * labels; a missing record signs the user out. The three mode cards play a sound and a pulse, then
 * open their screen once the pulse ends.
 */
package com.pelbeno.mathrival.activities;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.AppLinks;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.balysv.materialripple.MaterialRippleLayout;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.MathGameApp;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.messages.AuthStateEvent;
import com.pelbeno.mathrival.util.Dispatcher;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.PreferenceHelper;
import com.pelbeno.mathrival.util.UiUtils;
import com.pelbeno.mathrival.models.User;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rating.prompt.dialog.RatingListener;
import rating.prompt.dialog.RatingPrompt;

/**
 * Home/Main Activity for the Game. From this screen, the user can navigate to the following:
 * <ul><li>Random matchmaking (Go to {@link MatchMakingActivity})</li>
 * <li>Friendly matchmaking (Go to {@link com.pelbeno.mathrival.activities.FriendsActivity})</li>
 * <li>Face to face mode</li>
 * <li>About screen {@link AboutActivity}</li>
 * </ul>
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.rippleMatchMaking)
    public MaterialRippleLayout rippleMatchMaking;

    @BindView(R.id.lottieView)
    public LottieAnimationView lottieView;

    @BindView(R.id.userPic)
    public ImageView userPic;

    @BindView(R.id.xwalkWebView)
    public WebView xWalkWebView;

    @BindView(R.id.relMe)
    public RelativeLayout relMe;

    @BindView(R.id.relNotif)
    public RelativeLayout relNotif;

    @BindView(R.id.imMyPic)
    public ImageView imMyPic;

    @BindView(R.id.tvMyName)
    public TextView tvMyName;

    @BindView(R.id.tvMySpeed)
    public TextView tvMySpeed;

    @BindView(R.id.tvMyAccuracy)
    public TextView tvMyAccuracy;

    @BindView(R.id.imLogo)
    public ImageView imLogo;

    @BindView(R.id.imLogoLarge)
    public ImageView imLogoLarge;

    @BindView(R.id.cardVsRandom)
    public CardView cardVsRandom;

    @BindView(R.id.cardVsFriend)
    public CardView cardVsFriend;

    @BindView(R.id.cardFaceToFace)
    public CardView cardFaceToFace;

    @BindView(R.id.cardLogout)
    public CardView cardLogout;

    @BindView(R.id.relLogout)
    public RelativeLayout relLogout;

    @BindView(R.id.imgSound)
    public ImageView imgSound;

    /**
     * Used by onCreate to parse the cached user and by userListener to serialize the fresh one, so
     * both sides share the same JSON mapping.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, because a window feature has to be
        // requested before any content is added or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The App Links target URL, when the launching intent carries one, is only logged here and
        // does not change what the screen shows.
        Uri data = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (data != null) {
            Log.i("Activity", "App Link Target URL: " + data.toString());
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setupRatingPrompt();
        // The cached JSON lets the stats show before the database answers; a null result means
        // nothing was cached, and the block is skipped.
        String myJson = PreferenceHelper.getUserJson(this);
        if (myJson != null) {
            User me = null;
            try {
                // Malformed JSON throws here and is caught below, which leaves the labels unset
                // while the method still goes on to connect.
                me = gson.fromJson(myJson, User.class);
                // Gson returns null for an empty JSON document; returning here also skips
                // setupPresence below.
                if (me == null) {
                    return;
                }
                GameSession.getInstance().setUser(me);
                // Concatenating with an empty string turns each stat into its string form for the
                // label.
                tvMyAccuracy.setText(me.accuracy + "");
                tvMySpeed.setText(me.speed + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The database client is put back online before presence is set up and before any user
        // listener is attached.
        FirebaseDatabase.getInstance().goOnline();
        setupPresence();
    }

    private void setupRatingPrompt() {
        Logger.logMessage("APP REVIEW", "minstar askForReview()");
        // Both thresholds come from Remote Config as longs and are narrowed to int; openTimes goes
        // to showAfter and minstar to setMinimumStars.
        int openTimes = ((int) FirebaseRemoteConfig.getInstance().getLong("open_times_for_review"));
        int minstar = ((int) FirebaseRemoteConfig.getInstance().getLong("minimum_rating_star"));
        Logger.logMessage("APP REVIEW", "minstar = " + minstar + ", showAfter = " + openTimes);

        RatingPrompt rater = new RatingPrompt(this,
                "support@mail.example");
        rater.setRatingListener(
                new RatingListener() {
                    @Override
                    public void onRated(int stars) {
                        // Each rating is reported to Answers as a RatingEvent that carries its
                        // star count.
                        Answers.getInstance().logRating(new RatingEvent().putRating(stars));
                    }
                });
        rater.setEnabled(true).setMinimumStars(minstar).showAfter(openTimes);
    }

    private void showSoundIcon() {
        // soundOn is inherited; the icon follows it and is redrawn on every resume and after every
        // toggle.
        if (soundOn) {
            imgSound.setImageResource(R.drawable.ic_volume_up_white_36dp);
        } else {
            imgSound.setImageResource(R.drawable.ic_volume_off_white_36dp);
        }
    }

    @OnClick(R.id.cardSound)
    public void changeSoundState() {
        // The flag is flipped, stored under "soundState" so it outlives this screen, and only then
        // is the icon redrawn.
        soundOn = !soundOn;
        PreferenceHelper.putValue(this, "soundState", soundOn);
        showSoundIcon();
    }

    @OnClick(R.id.cardAbout)
    public void onAboutClick() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.cardLogout)
    public void onLogoutClick() {
        UiUtils.playSound(this, R.raw.button, false, soundOn);
        UiUtils.showDialog(this, "Are you sure you want to logout?", "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils.playSound(MainActivity.this, R.raw.button, false, soundOn);
                // The handler changes no views itself; the layout is redrawn the next time
                // showLoginState runs.
                getAuth().signOut();
                dialog.dismiss();
            }
        }, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils.playSound(MainActivity.this, R.raw.button, false, soundOn);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen syncs the sound icon and the login layout again, since
        // either may have changed while another screen was on top.
        showSoundIcon();
        lottieView.playAnimation();
        UiUtils.playSound(this, R.raw.backsound_a, false, soundOn);
        showLoginState();
    }

    private void showLoggedInView(boolean show) {
        // Signed in shows the profile block, the logout card and the small logo; signed out hides
        // them and shows the large logo. The notification block is hidden in both cases.
        if (show) {
            relMe.setVisibility(View.VISIBLE);
            relLogout.setVisibility(View.VISIBLE);
            relNotif.setVisibility(View.GONE);
            // Assumes the signed-in user has a photo; showLoginState checks that before calling
            // this with show set to true.
            UiUtils.loadMaskedImage(getAuth().getCurrentUser().getPhotoUrl().toString(), imMyPic);
            tvMyName.setText(getAuth().getCurrentUser().getDisplayName());
            imLogo.setVisibility(View.VISIBLE);
            imLogoLarge.setVisibility(View.INVISIBLE);
        } else {
            relMe.setVisibility(View.GONE);
            relLogout.setVisibility(View.GONE);
            relNotif.setVisibility(View.GONE);
            imLogo.setVisibility(View.INVISIBLE);
            imLogoLarge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set to true once a user snapshot has been handled.
     */
    private boolean userLoaded;

    @Subscribe
    public void onLoginEvent(AuthStateEvent event) {
        // Presence is set up only for a login event; a logout event goes straight to the
        // signed-out layout, which also detaches userQuery.
        if (event.loggedIn) {
            MathGameApp.setupPresence();
        }
        showLoginState();
    }

    /**
     * Non-null only while userListener is attached; showLoginState and onDestroy both detach it
     * and set it to null, so a later sign-in attaches a new one.
     */
    private DatabaseReference userQuery;

    private void showLoginState() {
        // A signed-in user counts as signed in here only when a photo URL exists too; a user
        // without a photo gets the signed-out layout.
        if (getAuth().getCurrentUser() != null && getAuth().getCurrentUser().getPhotoUrl() != null) {
            showLoggedInView(true);
            // Cached stats show at once and are overwritten when userListener delivers the record.
            if (GameSession.getInstance().getUser(this) != null) {
                tvMyAccuracy.setText(GameSession.getInstance().getUser(this).accuracy + "");
                tvMySpeed.setText(GameSession.getInstance().getUser(this).speed + "");
            }
            // Attaches the listener at most once per signed-in session; logout clears userQuery.
            if (userQuery == null) {
                userQuery = FirebaseRepository.observeUser(getAuth().getCurrentUser().getUid(), userListener, false);

                // keepSynced keeps this location cached locally and up to date, so later reads can
                // be served from the local copy.
                userQuery.keepSynced(true);
            }
        } else {
            showLoggedInView(false);
            if (userQuery != null) {
                userQuery.removeEventListener(userListener);
                userQuery = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener holds this screen and writes into its views, so it goes with the screen.
        if (userQuery != null) {
            userQuery.removeEventListener(userListener);
            userQuery = null;
        }
        super.onDestroy();
    }

    private ValueEventListener userListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value means the record is absent, so the session is ended: the user is signed
            // out and a logged-out event is posted so that subscribers such as onLoginEvent
            // redraw.
            final User me = dataSnapshot.getValue(User.class);
            if (me == null) {
                Dispatcher.dispatch(MainActivity.this, "User = null");
                getAuth().signOut();
                EventBus.getDefault().post(new AuthStateEvent(false, null));
                return;
            }

            // register this device's token when the user does not have it yet
            if (me.notificationTokens == null || me.notificationTokens.size() == 0) {
                UiUtils.registerFcmToken(MainActivity.this, FirebaseInstanceId.getInstance().getToken());
            } else {
                boolean hasToken = false;
                // Scans every key; hasToken turns true once the current device token is found
                // among the keys and stays true, so the token is saved only when absent.
                for (Map.Entry<String, Boolean> entry : me.notificationTokens.entrySet()) {
                    // Example: with keys {a, b} and device token b, key a leaves hasToken false,
                    // key b sets it true, and no registration follows.
                    hasToken = entry.getKey().equals(FirebaseInstanceId.getInstance().getToken()) ? true : hasToken;
                }
                if (!hasToken) {
                    UiUtils.registerFcmToken(MainActivity.this, FirebaseInstanceId.getInstance().getToken());
                }
            }

            // This runs before me.key is assigned, so the cached JSON holds the key field as it
            // came from the snapshot, not the node key.
            String myJson = gson.toJson(me);
            PreferenceHelper.putValue(MainActivity.this, "me", myJson);

            userLoaded = true;

            // Store the snapshot key on the user
            me.key = dataSnapshot.getKey();

            // GameSession receives the keyed user, and the labels read it back through getUser.
            GameSession.getInstance().setUser(me);
            tvMyAccuracy.setText(GameSession.getInstance().getUser(MainActivity.this).accuracy + "");
            tvMySpeed.setText(GameSession.getInstance().getUser(MainActivity.this).speed + "");
        }

        /**
         * Called when reading the current user fails.
         *
         * @param error A description of the error that occurred
         */
        @Override
        public void onCancelled(DatabaseError error) {
            // Only logs the failure, so the labels keep the stats they last showed.
            UiUtils.logDatabaseErrorWithMessage(error, "Read Me Failed");
        }
    };

    @OnClick(R.id.cardVsRandom)
    public void goToMatchMakingScreen(final android.view.View v) {
        UiUtils.playSound(this, R.raw.button, false, soundOn);
        // The matchmaking screen opens only in onAnimationEnd, so the pulse on the card finishes
        // first; the other three callbacks exist because the interface requires them and do
        // nothing.
        UiUtils.pulse(cardVsRandom, 100, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(MainActivity.this, MatchMakingActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @OnClick(R.id.cardFaceToFace)
    public void goToFaceToFace(final android.view.View v) {
        UiUtils.playSound(this, R.raw.button, false, soundOn);
        // Same pattern as the random card: the face-to-face screen starts only after the pulse
        // ends.
        UiUtils.pulse(cardFaceToFace, 100, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(MainActivity.this, GameScreenFaceActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @OnClick(R.id.cardVsFriend)
    public void goToFriendlyMatchMakingScreen(final android.view.View v) {
        UiUtils.playSound(this, R.raw.button, false, soundOn);
        // Same pattern again: the friends screen starts only after the pulse on this card ends.
        UiUtils.pulse(cardVsFriend, 100, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(MainActivity.this, FriendsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
