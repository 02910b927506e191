/*
 * Accepts an incoming challenge. It reads the challenge id and opponent picture from the intent,
 * then observes that challenge through FirebaseRepository. Each update with a challenge calls
 * acceptChallenge; once the challenge carries a matchId, the match is observed too. A missing
 * challenge shows a "Challenge cancelled" dialog. When a match arrives, it becomes the
 * GameSession's current game, and a three-second countdown opens GameScreenActivity as a challenge
 * game. releaseChallenge is called from the dialog, the countdown and onStop. It sets released,
 * detaches both listeners and deletes the challenge.
 */
package com.pelbeno.mathrival.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import io.fabric.sdk.android.Fabric;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.models.Chalenge;
import com.pelbeno.mathrival.models.CurrentGame;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.util.Dispatcher;
import com.pelbeno.mathrival.util.UiUtils;

public class ReceiveChallengeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before any other work here, so later failures on this screen can
        // be reported.
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_receive_challenge);

        ButterKnife.bind(this);

        // Runs after binding because it writes tvWait and imOpPic.
        loadChallenge();
    }

    @BindView(R.id.relLoading)
    public RelativeLayout relLoading;
    @BindView(R.id.tvWait)
    public TextView tvWait;
    @BindView(R.id.imOpPic)
    public ImageView imOpPic;
    @BindView(R.id.imageBtnCancel)
    public ImageButton imageBtnCancel;


    /**
     * The launching intent must carry extras with challengeId; with no extras at all, getExtras
     * returns null and this throws.
     */
    private void loadChallenge() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        final String id = extras.getString("challengeId");
        extras.getString("name");
        final String picUrl = extras.getString("picUrl");
        tvWait.setText("Accepeting Challenge...");

        // The picture is optional; without picUrl the placeholder in the layout stays.
        if (picUrl != null) {
            UiUtils.loadImage(picUrl, imOpPic);
        }

        listenForChallenge(id);
    }

    /**
     * Kept so releaseChallenge can detach challengeListener from the same reference it was added
     * to.
     */
    private DatabaseReference challengeQuery;

    private void listenForChallenge(final String challengeId) {
        challengeQuery = FirebaseRepository.observeChallenge(challengeId, challengeListener, false);
    }

    /**
     * Latest value read from the challenge node; the dialog uses it for the opponent's name, and
     * releaseChallenge uses it to delete the challenge.
     */
    private Chalenge challenge;

    private ValueEventListener challengeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // An absent node, whether never created or since deleted, is treated as a cancelled
            // challenge.
            if (dataSnapshot.exists()) {
                challenge = dataSnapshot.getValue(Chalenge.class);
                if (challenge != null && dataSnapshot.exists()) {
                    // getValue does not fill in the node key, so the id is copied from the
                    // snapshot before it is passed on.
                    challenge.id = dataSnapshot.getKey();
                    FirebaseRepository.acceptChallenge(challenge.id, challengeListener, false);
                    // Early updates may lack a matchId; the match is only observed once one is
                    // present.
                    if (challenge.matchId != null) {
                        listenForMatch(challenge);
                    }
                } else {
                    showChallengeCancelledDialog();
                }
            } else {
                showChallengeCancelledDialog();
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            UiUtils.logDatabaseError(databaseError);
        }
    };

    /**
     * Not cancelable, so only OK closes it; OK releases the challenge and finishes the screen.
     */
    private void showChallengeCancelledDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_game_stopped);
        dialog.setTitle(null);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        tvTitle.setText("Challenge cancelled");
        // Falls back to a generic message when the challenge or its opponent's name was never
        // loaded.
        if (challenge != null && challenge.opponent != null
                && challenge.opponent.name != null) {
            tvMessage.setText(challenge.opponent.name
                    + " cancelled the challenge");
        } else {
            tvMessage.setText("The opponent cancelled the challenge");
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                releaseChallenge();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private DatabaseReference matchQuery;
    /**
     * A null value means the match node has no data yet, and the update is ignored.
     */
    private ValueEventListener matchListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Match match = dataSnapshot.getValue(Match.class);
            if (match != null) {
                // The match key comes from the snapshot, as getValue leaves it unset.
                match.key = dataSnapshot.getKey();
                CurrentGame currentGame = new CurrentGame();
                currentGame.match = match;
                GameSession.getInstance().setCurrentGame(currentGame);
                Dispatcher.forward(ReceiveChallengeActivity.this,
                        "Chalenge Accepted!");
                // Every non-null match update starts another countdown; only the first to finish
                // opens a game, because of the released check.
                startCountdown(3);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            UiUtils.logDatabaseError(databaseError);
        }
    };

    private void listenForMatch(Chalenge challenge) {
        matchQuery = FirebaseRepository.observeMatch(challenge.matchId,
                matchListener, true);
    }

    /**
     * Sleeps one second per step on a background thread, then opens the game on the main thread;
     * an interrupt skips the opening.
     */
    private void startCountdown(final int seconds) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    for (int i = 0; i < seconds; i++) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        Thread.sleep(1000);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing opens once the screen was left, and releasing here keeps a
                            // countdown started by a later match update from opening a second game.
                            if (released) {
                                return;
                            }
                            releaseChallenge();
                            Intent intent = new Intent(
                                    ReceiveChallengeActivity.this,
                                    GameScreenActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isChallenge", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Set only by releaseChallenge and read by the countdown's final runnable, both on the main
     * thread.
     */
    private boolean released;

    /**
     * Each step is null-guarded, so this can run before either listener is registered. It can also
     * run more than once, for example from the countdown and then onStop. Each run calls
     * deleteChallenge again when a challenge was loaded.
     */
    private void releaseChallenge() {
        released = true;
        if (challengeQuery != null) {
            challengeQuery.removeEventListener(challengeListener);
        }
        if (matchQuery != null) {
            matchQuery.removeEventListener(matchListener);
        }
        if (challenge != null) {
            FirebaseRepository.deleteChallenge(challenge);
        }
    }

    @Override
    public void onStop() {
        // Releasing before super means a stopped screen stops listening and deletes the challenge,
        // and any pending countdown then finds released set and opens nothing.
        releaseChallenge();
        super.onStop();
    }
}
