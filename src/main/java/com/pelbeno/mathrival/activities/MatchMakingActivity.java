/*
 * Runs random matchmaking for a signed-in player. On start it deletes the player's userActiveMatch
 * node in a transaction, then publishes a request id under matchmakings and listens on an
 * active-match key built from the uid and that id. When a match id arrives there, the match is
 * observed through FirebaseRepository, both players are shown, slots are assigned and a
 * three-second countdown opens the game screen. A background timer that sleeps for a remote-config
 * delay opens the recording screen instead if no match has loaded by then. The cancelled and
 * matchFound flags, set on the UI thread, decide which path goes ahead, and leaving by back, pause
 * or stop marks a loaded match cancelled and removes the request nodes.
 */
package com.pelbeno.mathrival.activities;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.models.CurrentGame;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.Notifier;
import com.pelbeno.mathrival.util.UiUtils;

public class MatchMakingActivity extends BaseActivity {
    @BindView(R.id.lottieViewCountDown)
    public LottieAnimationView lottieView;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.relLoading)
    public RelativeLayout relLoading;
    @BindView(R.id.relMatched)
    public RelativeLayout relMatched;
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
    @BindView(R.id.xwalkWebView)
    public WebView xWalkWebView;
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

    /**
     * Each holds "u1" or "u2", set by assignPlayerSlots once a match loads, and stays null before
     * that; cancelMyMatch builds the status child name from myPlayerSlot and isOpponentCancelled
     * reads opponentPlayerSlot.
     */
    private String myPlayerSlot;
    private String opponentPlayerSlot;

    private User myUser;
    private User opponentUser;

    private long startTimeMillis;

    /**
     * Millisecond clock value set by startMatchmaking, written under matchmakings and appended to
     * the active-match key; leaveMatchmaking rebuilds that same key from it, so it must not change
     * between the two.
     */
    private String requestId;
    private DatabaseReference matchRef;
    /**
     * Non-null only from the moment a match loads until the countdown hands it to the game screen;
     * while it is set, leaveMatchmaking writes CANCEL to this player's status.
     */
    private Match match;
    /**
     * Set by leaveMatchmaking or when the opponent had already cancelled; the fallback timer, both
     * listeners and the end of the countdown each check it before acting.
     */
    private boolean cancelled;

    /**
     * Stays null until the userActiveMatch delete transaction commits, so leaveMatchmaking skips
     * its listener and node removal when leaving before that point.
     */
    DatabaseReference activeMatchQuery;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_match_making);
        ButterKnife.bind(this);
        // Reports a MatchMaking analytics event tagged as a random match each time the screen is
        // created.
        CustomEvent reportTracker = new CustomEvent("MatchMaking");
        reportTracker.putCustomAttribute("type","random");
        UiUtils.logEvent(reportTracker);
    }

    @OnClick(R.id.imageBtnCancel)
    public void onCancelClick() {
        // The back action runs only once the 100 ms pulse animation ends, so the press is visible
        // before the screen closes.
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
        // leaveMatchmaking is also called from onPause and onStop, so on exit it can run more than
        // once and each of its steps has to tolerate repeats.
        super.onBackPressed();
        leaveMatchmaking();
    }

    @Override
    public void onStart() {
        super.onStart();
        // startMatchmaking dereferences getCurrentUser several times, so without a signed-in user
        // it must never be reached; the login screen opens instead.
        if (getAuth().getCurrentUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            startTimeMillis = System.currentTimeMillis();
            startMatchmaking();
        }
    }

    boolean searching = false;

    private void startMatchmaking() {
        final String TAG = "MatchMakingActivity";

        // Changes on each start, so the active-match key below is unique to this search and a
        // result left over from an earlier request under another id does not fire the listener.
        requestId = String.valueOf(System.currentTimeMillis());
        // Clears any game left in the session so nothing from an earlier match is read while
        // searching.
        GameSession.getInstance().setCurrentGame(null);
        Logger.log(TAG + " startMatchingSrequence");
        searching = true;
        //start the timer, if there's no opponent, open recording actvity
        // start the timer , if no opponent foudn then open recording screen
        startFallbackTimer(10000);

        //delete my active vs
        FirebaseDatabase.getInstance()
                .getReference()
                .child("userActiveMatch")
                .child(getAuth().getCurrentUser().getUid())
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Logger.log(TAG + " remove vs");
                        // Setting null inside the transaction deletes the node, and returning
                        // success commits that delete.
                        mutableData.setValue(null);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                        // If the delete does not commit, no request is published and no listener
                        // is attached; only the fallback timer can then move the screen on.
                        if (!committed) {
                            if (error != null && error.getMessage() != null) {
                                Logger.log(TAG + " Transaction failed. " + error.getMessage());
                            } else {
                                Logger.log(TAG + " Transaction failed. ");
                            }
                        } else {
                            Logger.log(TAG + " remove vs complete. Listen to matchmakings node");
                            //publish my request
                            FirebaseDatabase.getInstance()
                                    .getReference()
                                    .child("matchmakings")
                                    .child(getAuth().getCurrentUser().getUid())
                                    .setValue(requestId);

                            clearMatchmakingState();

                            // The key joins the uid, a fixed separator and requestId; the same
                            // string is rebuilt in leaveMatchmaking to remove the node.
                            activeMatchQuery = FirebaseDatabase.getInstance().getReference().child("userActiveMatch").child(getAuth().getCurrentUser().getUid() + "_?TCL?_" + requestId);
                            activeMatchQuery.addValueEventListener(activeMatchListener);
                        }
                    }
                });
    }

    private void startFallbackTimer(int time) {
        // Delay in milliseconds read from remote config, which Thread.sleep uses directly.
        long fallback = FirebaseRemoteConfig.getInstance().getLong("time_before_vs_record");
        // The thread is never interrupted or joined. The flags are checked on the UI thread, where
        // matchListener and leaveMatchmaking set them, so only one of the match and the fallback
        // goes ahead.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(fallback);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //if there's no match yet and I havent cancelled, show the recording...
                            if (!matchFound && !cancelled) {
                                openVsRecording();
                                // Setting matchFound here makes matchListener ignore a match that
                                // loads after the fallback has already fired.
                                matchFound = true;
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void openVsRecording() {
        // Runs first so the request nodes and listener are removed and cancelled is set before
        // switching screens.
        leaveMatchmaking();
        Intent intent = new Intent(MatchMakingActivity.this, MatchMakingVsRecordingActivity.class);
        startActivity(intent);
        finish();
    }

    private void clearMatchmakingState() {
    }

    /**
     * Fires when a match id is written to this request's active-match key; the node's value is the
     * match id string.
     */
    ValueEventListener activeMatchListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                String matchId = (String) dataSnapshot.getValue();
                Logger.log("Match Found. MatchId = " + matchId);
                if (!cancelled) {
                    // matchRef is kept so matchListener can detach itself; when already cancelled
                    // no match is observed, but the node below is still removed.
                    matchRef = FirebaseRepository.observeMatch(matchId, matchListener, false);
                }
                // One-shot: the listener is detached after the first existing value, so later
                // writes to the key are ignored.
                activeMatchQuery.removeEventListener(activeMatchListener);
                //delete the userActiveMatch node
                FirebaseRepository.removeActiveMatch(dataSnapshot.getKey());
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Logger.log("MatchMakingActivity userActiveMatch onCancelled " + error.getMessage());
        }
    };

    /**
     * Assigns my and opponent slots by comparing u1's id with the
     * signed-in user.
     */
    private void assignPlayerSlots() {
        if (match.u1.id.equals(getAuth().getCurrentUser().getUid())) {
            //im u1
            myPlayerSlot = "u1";
            opponentPlayerSlot = "u2";
            myUser = match.u1;
            opponentUser = match.u2;
        } else {
            //im u2
            myPlayerSlot = "u2";
            opponentPlayerSlot = "u1";
            myUser = match.u2;
            opponentUser = match.u1;
        }
    }

    /**
     * Writes CANCEL to matches/<key>/<slot>Status; it needs match to be loaded, since both the key
     * and the slot come from it.
     */
    private void cancelMyMatch() {
        // Slots may not be assigned yet if cancel comes before assignPlayerSlots has run.
        if (myPlayerSlot == null) {
            assignPlayerSlots();
        }

        FirebaseDatabase.getInstance()
                .getReference()
                .child("matches")
                .child(match.key)
                .child(myPlayerSlot + "Status")
                .setValue("CANCEL");
    }

    /**
     * Reads the opponent's status from the loaded snapshot rather than the database; for example,
     * with me as u2 the opponent is u1, and a u1Status of "CANCEL" returns true. A null status
     * counts as not cancelled.
     */
    private boolean isOpponentCancelled() {

        boolean opponentCancelled = false;
        if (opponentPlayerSlot.equals("u1")) {
            opponentCancelled = (match.u1Status != null && match.u1Status.equals("CANCEL"));
        } else {
            opponentCancelled = (match.u2Status != null && match.u2Status.equals("CANCEL"));
        }
        return opponentCancelled;
    }

    /**
     * Shared by matchListener and the fallback timer; whichever sets it first wins, and the other
     * does nothing.
     */
    private boolean matchFound = false;

    /**
     * Loads the match once, publishes it to GameSession as the current game, shows both players
     * and then either cancels or starts the countdown.
     */
    private ValueEventListener matchListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Only the first snapshot is used; later updates arriving before the listener is
            // removed are dropped.
            if (!matchFound) {
                 match = dataSnapshot.getValue(Match.class);
                //once the match is loaded, initiate countdown
                if (match != null) {
                    // The key is not part of the stored value, so it is copied from the snapshot
                    // for cancelMyMatch to address the match node.
                    match.key = dataSnapshot.getKey();
                    CurrentGame currentGame = new CurrentGame();
                    currentGame.match = match;
                    GameSession.getInstance().setCurrentGame(currentGame);

                    matchFound = true;
                    // Called before assignPlayerSlots because showMatchFound works out which user
                    // is this player on its own.
                    showMatchFound(match.u1, match.u2);
                    assignPlayerSlots();
                    // if Im cancelled at this point, stop listening and mark my match cancelled
                    if (cancelled) {

                        matchRef.removeEventListener(matchListener);
                        cancelMyMatch();


                    } else {
                        if (isOpponentCancelled()) {
                            // If the opponent already cancelled, the countdown still runs and
                            // shows, but the game screen is not opened at its end.
                            cancelled = true;
                        }
                        if (matchRef != null) {
                            matchRef.removeEventListener(matchListener);
                        }
                        startCountdown(3);
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /**
     * Logs each child event; on a change it shows the new child value as a match id in a toast.
     */
    private ChildEventListener vsChangedListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Logger.log("MatchMakingActivity onVSChanged onChildAdded");
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Logger.log("MatchMakingActivity onVSChanged onChildChanged");
            String matchId = dataSnapshot.getValue(String.class);
            Notifier.show(MatchMakingActivity.this, "Match Id = " + matchId);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Logger.log("MatchMakingActivity onVSChanged onChildRemoved");
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            Logger.log("MatchMakingActivity onVSChanged onChildMoved");
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Logger.log("MatchMakingActivity onVSChanged db error." + error.getMessage());
        }
    };
    String TAG = "MatchMakingActivity";

    /**
     * Shows seconds down to 1, one per second, and then opens the game screen; with seconds = 3
     * the counter reads 3, 2, 1 and the game opens about 3 s after the start unless cancelled is
     * set by then.
     */
    private void startCountdown(final int seconds) {
        Thread countdownThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    for (int i = 0; i < seconds; i++) {
                        // The loop index is copied to a final local so the UI runnable can read
                        // it.
                        final int tick = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                counter.setText(String.valueOf(seconds - tick));
                            }
                        });

                        Thread.sleep(1000L);
                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread after the sleeps, because leaving or
                            // an opponent cancel may have set cancelled during the countdown.
                            if (!cancelled) {
                                // The game screen takes the match over, so leaving this screen
                                // must no longer mark it cancelled.
                                match = null;
                                Intent gameScreenActivity = new Intent(MatchMakingActivity.this, GameScreenActivity.class);
                                startActivity(gameScreenActivity);
                                finish();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        countdownThread.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the search and closes the screen; there is no resume path, and a new
        // search starts only when the activity is started again.
        leaveMatchmaking();
        finish();
    }

    /**
     * Sets both flags first so pending timer, listener and countdown callbacks stop, then cancels
     * a loaded match and removes this request's nodes.
     */
    private void leaveMatchmaking() {
        cancelled = true;
        searching = false;
        if (match != null) {
            //cancel my match
            cancelMyMatch();
        }
        if (activeMatchQuery != null) {
            activeMatchQuery.removeEventListener(activeMatchListener);
            // Removes this request's active-match node, using the key rebuilt from the uid and
            // requestId.
            FirebaseRepository.removeActiveMatch(getAuth().getCurrentUser().getUid() + "_?TCL?_" + requestId);
            // Deletes the player's matchmakings entry through a transaction that sets the node to
            // null; the result is only logged.
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("matchmakings")
                    .child(getAuth().getCurrentUser().getUid())
                    .runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            mutableData.setValue(null);
                            Logger.log(TAG + " onPause hapus matchmakings");
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                            if (!committed) {
                                if (error != null && error.getMessage() != null) {
                                    Logger.log(TAG + " Transaction failed. " + error.getMessage());
                                } else {
                                    Logger.log(TAG + " Transaction failed. ");
                                }
                            } else {
                                Logger.log(TAG + " onPause remove matchmakings complete.");
                            }
                        }
                    });
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        GameSession.getInstance().setCurrentGame(null);
        Logger.log(TAG + " onPause");


        // After the countdown hands over, match is null, so this call does not mark the started
        // game cancelled.
        leaveMatchmaking();
    }

    private void showMatchFound(User u1, User u2) {
        //determine which one is me
        UiUtils.playSound(this, R.raw.ding, false, soundOn);
        User first = u1;
        User second = u2;
        if (!u1.id.equals(getAuth().getCurrentUser().getUid())) {
            first = u2;
            second = u1;
        }

        UiUtils.loadMaskedImage(first.picUrl, imMyPic);
        tvMyName.setText(first.name);
        tvMySpeed.setText(String.valueOf(first.speed));
        tvMyAccuracy.setText(String.valueOf(first.accuracy));

        UiUtils.loadMaskedImage(second.picUrl, imOpPic);
        tvOpName.setText(second.name);
        tvOpSpeed.setText(String.valueOf(second.speed));
        tvOpAccuracy.setText(String.valueOf(second.accuracy));

        progressBar.setVisibility(View.GONE);
        relLoading.setVisibility(View.GONE);
        relMatched.setVisibility(View.VISIBLE);
        lottieView.playAnimation();
    }

}
