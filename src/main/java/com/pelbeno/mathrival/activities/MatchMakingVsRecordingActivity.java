/*
 * Runs the matchmaking screen for a game against a recorded opponent. On start, a signed-out user
 * is sent to login. Otherwise the screen asks the API for a recording, using the user's uid and
 * point value. A body with responseCode 200 is turned into a Match, and both players are shown. A
 * three-second countdown then runs on a background thread and opens GameScreenVsRecordActivity
 * with the recording as an extra. Any other result shows or logs a message and finishes. The
 * cancelled flag is set by back press and onPause and checked at the end of the countdown, so
 * leaving early keeps the game from opening.
 */
package com.pelbeno.mathrival.activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.ApiClient;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.rest.models.GameRecordingRestModel;
import com.pelbeno.mathrival.util.Dispatcher;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MatchMakingVsRecordingActivity extends BaseActivity {




    /**
     * Filled in by ButterKnife.bind in onCreate through
     * MatchMakingVsRecordingActivity_ViewBinding; every bound field is null before that call and
     * after unbind.
     */
    @BindView(R.id.lottieViewCountDown)
    public LottieAnimationView lottieView;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.relLoading)
    public RelativeLayout relLoading;
    @BindView(R.id.relMatched)
    public RelativeLayout relMatched;
    @BindView(R.id.textView4)
    public TextView textView4;
    @BindView(R.id.imageBtnCancel)
    public ImageButton imageBtnCancel;
    @BindView(R.id.imMyPic)
    public ImageView imMyPic;
    @BindView(R.id.tvMyName)
    public TextView tvMyName;
    @BindView(R.id.imOpPic)
    public ImageView imOpPic;
    @BindView(R.id.tvOpName)
    public TextView tvOpName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws, so these
        // window calls stay ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake through the wait and the countdown, since neither needs a touch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_match_making);

        // Binding looks views up in the content view, so it must follow setContentView; the view
        // accesses below would throw on null fields if moved above it.
        ButterKnife.bind(this);

        Toast.makeText(MatchMakingVsRecordingActivity.this, "Searching for opponents' best score.", Toast.LENGTH_LONG).show();

        // Hides the shield logo and shows both recording cards, for the loading and matched states
        // alike.
        imShieldLogo.setVisibility(View.INVISIBLE);
        crdRecLogo.setVisibility(View.VISIBLE);
        crdRecLogoMatched.setVisibility(View.VISIBLE);
        textView4.setText("Waiting for opponents game play recording...");

        // Sends an analytics event tagged type=randomRecord once per creation of this screen.
        CustomEvent matchMakingEvent = new CustomEvent("MatchMaking");
        matchMakingEvent.putCustomAttribute("type", "randomRecord");
        UiUtils.logEvent(matchMakingEvent);


    }

    /**
     * Set to System.currentTimeMillis() as a decimal string when the match is shown.
     */
    private String startTime;

    @Override
    public void onStart() {



        // A signed-out user is sent to login and this screen closes, so requestRecording can
        // call getUid() without a null check.
        super.onStart();
        if (getAuth().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            requestRecording();
        }
    }


    boolean loaded = false;

    /**
     * The user's point value is narrowed with an int cast before it is sent with the uid and API
     * key; the call is queued, and Retrofit runs the callback on the main thread, so it may touch
     * views.
     */
    private void requestRecording() {
        ApiClient.createApiClient().getRecord(ApiClient.getApiKey(), getAuth().getCurrentUser().getUid(), (int) GameSession.getInstance().getUser(this).point).enqueue(new Callback<GameRecordingRestModel>() {
            @Override
            public void onResponse(Call<GameRecordingRestModel> call, Response<GameRecordingRestModel> response) {
                // Retrofit leaves body() null for a non-2xx HTTP status or an empty body; both
                // cases close the screen without a message.
                if (response.body() != null) {
                    Logger.logMessage("DNY REST", "responseCode = "  + response.body().responseCode);
                    // The API's own responseCode sits inside the body, apart from the HTTP status;
                    // only 200 proceeds, and any other value shows the body's errorMessage and
                    // closes.
                    if (response.body().responseCode == 200) {
                        GameRecordingRestModel recording = response.body();
                        Logger.logMessage("DNY REST", "userkey: " + recording.data.userKey);
                        // showMatchedPlayers reorders u1 and u2 itself, so the order getMatch
                        // returns does not matter here.
                        Match match = recording.data.getMatch(true, GameSession.getInstance().getUser(MatchMakingVsRecordingActivity.this));
                        showMatchedPlayers(match.u1, match.u2);
                        startTime = String.valueOf(System.currentTimeMillis());
                        // With 3, the counter reads 3, 2 and 1 a second apart, and the game opens
                        // about three seconds after the match is shown.
                        startCountdown(3, recording);
                    } else {
                        Logger.logMessage("DNY REST", "response.body() isSuccess false");
                        Toast.makeText(MatchMakingVsRecordingActivity.this, response.body().errorMessage, Toast.LENGTH_LONG).show();
                        finish();
                    }


                } else {
                    Logger.logMessage("DNY REST", "response.body() == null");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<GameRecordingRestModel> call, Throwable t) {
                // A network or parsing failure shows the throwable's message and closes the
                // screen.
                Toast.makeText(MatchMakingVsRecordingActivity.this, "Gagal getRecord:\n" + t.getMessage(), Toast.LENGTH_LONG).show();
                Logger.logMessage("DNY REST", "onFailure retrofit");


                finish();
            }
        });


    }

    /**
     * Called on the main thread about three seconds after matching, so the user may have left by
     * then; cancelled is checked for that. This screen is not finished here: starting the game
     * pauses it, and onPause finishes it.
     */
    private void openGameScreen(GameRecordingRestModel gameRecord) {

        if (!cancelled) {
            Intent intent = new Intent(this, GameScreenVsRecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("inputGameplayRecording", gameRecord);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Written by onBackPressed and onPause and read by openGameScreen, all on the main thread, so
     * the countdown thread never touches it directly.
     */
    private boolean cancelled;

    /**
     * Plays a 100 ms pulse on the button and only goes back when the animation ends, so the pulse
     * is seen before the screen closes.
     */
    @OnClick(R.id.imageBtnCancel)
    public void onCancelClick() {
        UiUtils.pulse(imageBtnCancel, 100, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onBackPressed();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the flag is set on the same main thread
        // before any later countdown runnable can run, so that runnable sees it.
        super.onBackPressed();
        cancelled = true;
    }

    /**
     * On a child change, reads the child's value as a String match id and shows it through
     * Dispatcher; the other callbacks only log.
     */
    private ChildEventListener matchListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Logger.log("MatchMakingActivity onVSChanged onChildAdded");
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            Logger.log("MatchMakingActivity onVSChanged onChildChanged");
            String matchId = dataSnapshot.getValue(String.class);
            Dispatcher.dispatch(MatchMakingVsRecordingActivity.this, "Match Id = " + matchId);

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Logger.log("MatchMakingActivity onVSChanged onChildRemoved");
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            Logger.log("MatchMakingActivity onVSChanged onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Logger.log("MatchMakingActivity onVSChanged db error." + error.getMessage());
        }
    };

    /**
     * A plain background thread sleeps one second per step and posts each counter update back to
     * the main thread. An interrupt ends the loop and skips opening the game.
     */
    private void startCountdown(final int seconds, final GameRecordingRestModel gameRecordSession) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    for (int i = 0; i < seconds; i++) {
                        // The anonymous Runnable can only capture a final local, so the loop index
                        // is copied; seconds - i1 gives 3, 2, 1 for seconds = 3.
                        final int i1 = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                counter.setText(String.valueOf(seconds - i1));
                            }
                        });
                        Thread.sleep(1000);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openGameScreen(gameRecordSession);

                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void showMatchedPlayers(User u1, User u2) {
        // Plays the ding once, without looping; soundOn decides whether it is heard.
        UiUtils.playSound(this, R.raw.ding, false, soundOn);

        // If u1 is not the signed-in user, the pair is swapped, so the "my" views show the current
        // user whenever the match includes them.
        if (!u1.id.equals(getAuth().getCurrentUser().getUid())) {
            User userTemp = u1;
            u1 = u2;
            u2 = userTemp;
        }

        UiUtils.loadMaskedImage(u1.picUrl, imMyPic);
        tvMyName.setText(u1.name);
        tvMySpeed.setText(String.valueOf(u1.speed));
        tvMyAccuracy.setText(String.valueOf(u1.accuracy));
        UiUtils.loadMaskedImage(u2.picUrl, imOpPic);
        tvOpName.setText(u2.name);
        tvOpSpeed.setText(String.valueOf(u2.speed));
        tvOpAccuracy.setText(String.valueOf(u2.accuracy));
        // Switches from the loading layout to the matched layout and starts the countdown
        // animation alongside the numeric counter.
        progressBar.setVisibility(View.GONE);
        relLoading.setVisibility(View.GONE);
        relMatched.setVisibility(View.VISIBLE);
        lottieView.playAnimation();
    }

    @BindView(R.id.tvMySpeed)
    public TextView tvMySpeed;
    @BindView(R.id.tvMyAccuracy)
    public TextView tvMyAccuracy;
    @BindView(R.id.tvOpSpeed)
    public TextView tvOpSpeed;
    @BindView(R.id.tvOpAccuracy)
    public TextView tvOpAccuracy;
    @BindView(R.id.counter)
    public TextView counter;
    @BindView(R.id.xwalkWebView)
    public WebView xWalkWebView;

    /**
     * Finishes on any pause, so leaving the screen abandons matchmaking instead of resuming it
     * later; cancelled keeps a pending countdown from opening the game afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelled = true;
        finish();
    }

    @BindView(R.id.crdRecLogo)
    public CardView crdRecLogo;
    @BindView(R.id.imShieldLogo)
    public ImageView imShieldLogo;
    @BindView(R.id.crdRecLogoMatched)
    public CardView crdRecLogoMatched;

    @Override
    public void onStop() {
        super.onStop();
        // Clears the session's current game whenever this screen stops, so no game state from
        // matchmaking is carried forward.
        GameSession.getInstance().setCurrentGame(null);
        Logger.log("MatchMakingActivity onPause");
    }

}
