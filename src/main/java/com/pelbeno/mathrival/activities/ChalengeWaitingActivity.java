/*
 * Runs the screen shown after a player sends a challenge. It reads the user and challenge from the
 * intent extras, writes the challenge through FirebaseRepository and listens to it for status
 * changes. Meanwhile it asks the API for a stored game of the opponent and starts a WaitingTimer;
 * if the recording arrived and the challenge is still unanswered when the timer ends, it starts a
 * game against the recording instead. An ACCEPTED status switches to observing the match, which
 * shows both players and opens GameScreenActivity after a countdown. The flags below are shared by
 * the UI thread, the timer thread and the network callback, and releaseListeners ends all of this.
 */
package com.pelbeno.mathrival.activities;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.ApiClient;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.models.Chalenge;
import com.pelbeno.mathrival.models.CurrentGame;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.rest.GameRecordingApi;
import com.pelbeno.mathrival.rest.models.GameRecordingRestModel;
import com.pelbeno.mathrival.util.Dispatcher;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.UiUtils;

import io.fabric.sdk.android.Fabric;

public class ChalengeWaitingActivity extends BaseActivity {

    @BindView(R.id.tvWait)
    public TextView tvWait;
    @BindView(R.id.imageBtnCancel)
    public ImageButton imageBtnCancel;

    @BindView(R.id.imMyPic)
    public ImageView imMyPic;
    @BindView(R.id.tvMyName)
    public TextView tvMyName;
    @BindView(R.id.imOpPic)
    public ImageView imOpPic;
    @BindView(R.id.imOpPicWait)
    public ImageView imOpPicWait;
    @BindView(R.id.tvOpName)
    public TextView tvOpName;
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

    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.relLoading)
    public RelativeLayout relLoading;
    @BindView(R.id.relMatched)
    public RelativeLayout relMatched;
    @BindView(R.id.lottieViewCountDown)
    public LottieAnimationView lottieView;

    private User currentUser;
    private User opponent;
    /**
     * Deserialized from the "chalenge" extra; its opponent fills the waiting view, and
     * releaseListeners deletes it.
     */
    private Chalenge challenge;
    private GameRecordingRestModel gameRecording;

    /**
     * Null until sendChallenge runs; matchRef stays null until the challenge is accepted, so
     * releaseListeners checks both before detaching.
     */
    private DatabaseReference challengeRef;
    private DatabaseReference matchRef;

    /**
     * Set by the challenge listener on REJECTED; the timer and the recording response both check
     * it so that no recording game starts after a rejection.
     */
    boolean challengeRejected;

    boolean challengeAccepted;

    /**
     * Set by the timer when it ends while recordingState is still 0, so that a later successful
     * response starts the recording game itself.
     */
    private boolean timedOut;

    /**
     * Set only by releaseListeners; the countdown and startVersusRecord check it so that no game
     * opens after the screen was released.
     */
    private boolean finished;

    /**
     * Created only when the extras are valid, so it may be null in releaseListeners.
     */
    private ChalengeWaitingActivity.WaitingTimer waitTimer;
    // 0 = pending, 1 = recording loaded, 2 = no recording (404), 3 = request failed
    private int recordingState = 0;
    /**
     * Set just before the recording game opens; the match listener then skips its own countdown.
     */
    boolean recordingLaunched;

    /**
     * Only an ACCEPTED status carrying a matchId or a REJECTED status has an effect; any other or
     * null status is ignored. For example, ACCEPTED without a matchId does nothing until a later
     * update adds the id.
     */
    private ValueEventListener challengeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()){
                Chalenge updatedChallenge = dataSnapshot.getValue(Chalenge.class);
                // The snapshot value does not hold its own key, so the id is copied from the
                // snapshot.
                updatedChallenge.id = dataSnapshot.getKey();

                String status = updatedChallenge.status;
                if (status != null){
                    if (status.equals("ACCEPTED")){
                        if (updatedChallenge.matchId != null){
                            onChallengeAccepted(updatedChallenge);
                        }
                    }else if (status.equals("REJECTED")){
                        // The flag is set before the dialog so that the timer thread, which reads
                        // it under the lock, stops at once.
                        challengeRejected = true;
                        showChallengeRejectedDialog();
                    }
                }
            }else {
                // A missing node is only logged; the screen keeps waiting.
                Logger.log("Chalenege "+ challenge.id + " Datasnapsot doesnt exist");
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            UiUtils.logDatabaseErrorWithMessage(databaseError, "chalenge valueEventListener");
            Toast.makeText(ChalengeWaitingActivity.this, "Failed to send the chalenge", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fires on every change to the match. Each non-null value becomes the current game in
     * GameSession before the players are shown, so GameScreenActivity finds it once the countdown
     * ends.
     */
    private ValueEventListener matchListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Match match = dataSnapshot.getValue(Match.class);
            if (match != null){
                match.key = dataSnapshot.getKey();
                CurrentGame currentGame = new CurrentGame();
                currentGame.match = match;
                GameSession.getInstance().setCurrentGame(currentGame);

                Dispatcher.forward(ChalengeWaitingActivity.this, "Chalenge Accepted!");
                showOpponentMatched(match.u1, match.u2);
                // When the recording game is already opening, only the players are shown.
                if (!recordingLaunched){
                    startCountdown(3);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            UiUtils.logDatabaseErrorWithMessage(databaseError, "match valueEventListener");
            Toast.makeText(ChalengeWaitingActivity.this, "Failed to load the match", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // The title feature has to be requested before setContentView, which is why this order is
        // kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chalenge_waiting);
        ButterKnife.bind(this);

        // Reads the intent extras, starts the timer and requests the
        // recording. It leaves challenge null and calls finish() when the extras are missing, so
        // the early return below skips creating the challenge.
        startWaiting();
        if (challenge == null) {
            return;
        }
        // Listening starts only after the challenge exists, because the listener callbacks read
        // challenge.
        sendChallenge();

        UiUtils.logEvent(new CustomEvent("ChallengeSend"));
    }

    private void sendChallenge() {
        // The listener is attached to the reference createChallenge returns, so updates to that
        // stored challenge reach challengeListener.
        challengeRef = FirebaseRepository.createChallenge(challenge);
        challengeRef.addValueEventListener(challengeListener);
        Logger.log("Listening to Chalenege "+ challenge.id );
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way out; it releases the
     * listeners, which deletes the challenge, and closes the screen.
     */
    private void showChallengeRejectedDialog() {
        UiUtils.logEvent(new CustomEvent("ChallengeRejected"));
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_game_stopped);
        dialog.setTitle(null);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        tvTitle.setText("Challenge rejected");
        tvMessage.setText(challenge.opponent.name +" rejected your challenge");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                releaseListeners();
                finish();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    private void onChallengeAccepted(Chalenge challenge) {
        // Cancelling first keeps the timer from starting a recording game once a real match
        // exists.
        waitTimer.cancel();
        challengeAccepted = true;

        //get match
        matchRef = FirebaseRepository.observeMatch(challenge.matchId, matchListener, true);
        UiUtils.logEvent(new CustomEvent("ChallengeAccepted"));
    }

    /**
     * Both parameters are match users; the first parameter shadows the opponent field. If the
     * first is not the signed-in user, the two are swapped, so the second is taken as the local
     * user. For example, u1 = opponent and u2 = me leads to a swap, giving me on the left.
     */
    private void showOpponentMatched(User opponent, User el) {
        UiUtils.playSound(this, R.raw.ding, false, soundOn);

        //swap so that the first user is me
        if (!opponent.id.equals(getAuth().getCurrentUser().getUid())){
            User p = opponent;
            opponent = el;
            el = p;
        }

        User me = opponent;
        opponent = el;
        UiUtils.loadMaskedImage(me.picUrl, imMyPic);
        tvMyName.setText(me.name);
        tvMySpeed.setText(String.valueOf(me.speed));
        tvMyAccuracy.setText(String.valueOf(me.accuracy));
        UiUtils.loadMaskedImage(opponent.picUrl, imOpPic);
        tvOpName.setText(opponent.name);
        tvOpSpeed.setText(String.valueOf(opponent.speed));
        tvOpAccuracy.setText(String.valueOf(opponent.accuracy));

        // Hides the waiting layout and shows the matched layout with the animation.
        progressBar.setVisibility(View.GONE);
        relLoading.setVisibility(View.GONE);
        relMatched.setVisibility(View.VISIBLE);

        lottieView.playAnimation();
    }

    /**
     * A background thread sleeps one second per step, so 3 gives about 3000 ms, and then opens the
     * game on the UI thread. An interruption skips the launch.
     */
    private void startCountdown(final int countdown){
        Thread timeThread = new Thread()
        {
            public void run() {
                super.run();
                try {

                    for (int i = 0;i < countdown;i++){
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {

                            }
                        });
                        Thread.sleep(1000);
                    }
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Nothing opens once the screen was left, and releasing here keeps a
                            // countdown started by a later match update from opening a second game.
                            if (finished) {
                                return;
                            }
                            releaseListeners();
                            Intent intent = new Intent(ChalengeWaitingActivity.this, GameScreenActivity.class);
                            Bundle bundle = new Bundle();
                            // The flag tells GameScreenActivity that this game came from a
                            // challenge.
                            bundle.putBoolean("isChallenge", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    });
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        };

        timeThread.start();
    }

    /**
     * Both the "me" and "chalenge" extras must be present and non-null; otherwise the screen
     * finishes with challenge left null.
     */
    private void startWaiting()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("me") && extras.containsKey("chalenge") &&
                extras.getSerializable("me") != null &&
                extras.getSerializable("chalenge") != null)
        {

            currentUser = (User)extras.getSerializable("me");
            challenge = (Chalenge)extras.getSerializable("chalenge");
            if (challenge == null){
                finish();
                return;
            }

            opponent = challenge.opponent;
            UiUtils.loadImage(opponent.picUrl, imOpPicWait);
            tvWait.setText("Waiting for\n" + opponent.name + "...");
            // The request uses opponent.id, so it follows the opponent assignment; the timer
            // starts afterwards, so a fast response may finish before the timeout begins.
            requestOpponentRecording();

            waitTimer = new ChalengeWaitingActivity.WaitingTimer();
            waitTimer.start();
        }
        else{
            finish();
        }
    }

    /**
     * Sleeps for the configured time, then decides once whether to start the recording game. It
     * never repeats.
     */
    private class WaitingTimer extends Thread {
        public boolean cancelled;

        /**
         * Read from remote config when the timer is built and used as milliseconds; for example
         * 5000 waits five seconds.
         */
        final long timeoutMillis = FirebaseRemoteConfig.getInstance().getLong("time_before_vs_record");

        public void cancel(){
            cancelled = true;
        }

        @Override
        public void run(){
            try {
                Thread.sleep(timeoutMillis);

                // Decided under the same lock as the recording response, so the response either
                // sees timedOut or is seen here as recordingState 1.
                synchronized (ChalengeWaitingActivity.this) {
                    // With state 1 the recording game starts; with state 0 timedOut is set so the
                    // response can start it later; states 2 and 3 keep waiting for the real
                    // opponent.
                    if (!cancelled && !challengeRejected) {
                        if (recordingState == 1 && gameRecording != null) {
                            if (!challengeAccepted && !challengeRejected) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the UI thread, since an acceptance may
                                        // have cancelled the timer after the post.
                                        if (!cancelled) {
                                            startVersusRecord(gameRecording, 3000);
                                        }
                                    }
                                });
                            }
                        } else if (recordingState == 0) {
                            timedOut = true;
                        }
                    }
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the API for a stored game of the opponent, passing the local
     * user's points (0 when no user is cached). It updates recordingState as described at the
     * field.
     */
    private void requestOpponentRecording(){
        GameRecordingApi apiClient = ApiClient.createApiClient();
        // Points are cast to int for the request; without a cached user, 0 is sent.
        int point = GameSession.getInstance().getUser(ChalengeWaitingActivity.this) != null ? (int)GameSession.getInstance().getUser(ChalengeWaitingActivity.this).point : 0;
        retrofit2.Call<GameRecordingRestModel> call = apiClient.getOpponentRecord(ApiClient.getApiKey(), getAuth().getCurrentUser().getUid(),  opponent.id, point);
        call.enqueue(new retrofit2.Callback<GameRecordingRestModel>() {
            @Override
            public void onResponse(retrofit2.Call<GameRecordingRestModel> call, retrofit2.Response<GameRecordingRestModel> response) {
                // A null body leaves recordingState at 0, so the timer only sets timedOut and the
                // screen keeps waiting.
                if (response.body() != null) {
                    if (response.body().isSuccess) {
                        gameRecording = response.body();
                        Logger.log("userkey: " + gameRecording.data.userKey);
                        Match inputMatch = gameRecording.data.getMatch(true, GameSession.getInstance().getUser(ChalengeWaitingActivity.this));
                        new CurrentGame().match = inputMatch;
                        synchronized (ChalengeWaitingActivity.this) {
                            recordingState = 1;
                            // The timer already fired while the request was pending, so the
                            // response starts the recording game itself, unless the challenge was
                            // accepted or rejected meanwhile.
                            if (timedOut) {
                                waitTimer.cancel();
                                if (!challengeAccepted && !challengeRejected) {
                                    startVersusRecord(gameRecording, 3000);
                                }
                            }
                        }
                    } else if (response.body().responseCode == 404) {
                        recordingState = 2;
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GameRecordingRestModel> call, Throwable t) {
                Logger.log("gagal ngecek gamerecording lawan");
                // After a failure the timer start nothing and the screen waits for the real
                // opponent.
                recordingState = 3;
            }
        });
    }

    /**
     * Shows the players from the recording's match and, unless the screen was already released,
     * opens GameScreenVsRecordActivity with the recording as an extra after a 3000 ms pause.
     */
    private void startVersusRecord(final GameRecordingRestModel inputGameplayRecording, long duration){
        Match match = inputGameplayRecording.data.getMatch(true, GameSession.getInstance().getUser(this));
        showOpponentMatched(match.u1, match.u2);
        if (!finished) {
            Thread timeThread = new Thread() {
                public void run() {
                    try {
                        //wait 3 detik
                        Thread.sleep(3000);

                        if (inputGameplayRecording == null) {

                            Toast.makeText(ChalengeWaitingActivity.this, "unknown error: inputGameplayRecording == null", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // Set before releaseListeners so that a match update arriving late
                            // does not start its own countdown.
                            recordingLaunched = true;
                            releaseListeners();
                            Intent intent = new Intent(ChalengeWaitingActivity.this, GameScreenVsRecordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("inputGameplayRecording", inputGameplayRecording);

                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            timeThread.start();
        }
    }

    /**
     * The back press happens only when the pulse animation ends, so the challenge is released
     * after the animation and not on tap.
     */
    @OnClick(R.id.imageBtnCancel)
    public void onCancelChallenge(){
        UiUtils.pulse(imageBtnCancel, 200, new Animator.AnimatorListener(){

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

    /**
     * Can run several times, for example on pause and then on stop, and each run asks
     * FirebaseRepository to delete the challenge again. Setting finished first stops any pending
     * countdown or recording launch.
     */
    private void releaseListeners(){
        finished = true;
        if (waitTimer != null){
            waitTimer.cancel();
        }

        if (challengeRef != null)
        challengeRef.removeEventListener(challengeListener);

        if (matchRef != null)
            matchRef.removeEventListener(matchListener);

        FirebaseRepository.deleteChallenge(challenge);
    }

    @Override
    public void onStop() {
        // Leaving the screen in any way withdraws the challenge.
        releaseListeners();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing withdraws the challenge too, so the player cannot wait with the screen in the
        // background.
        releaseListeners();
    }

    @Override
    public void onBackPressed() {
        releaseListeners();
        super.onBackPressed();
    }
}
