/*
 * Runs one head-to-head quiz match. It shows the match's questions one at a time, counts each open
 * question's points down, scores clicks on four choices and writes my score and status to the
 * match node in the Firebase Realtime Database. It also listens to that node for the opponent's
 * score and status, and to the opponent's emoji reactions. onCreate picks my role and registers
 * listeners, then showNextQuestion calls showQuestion, which starts a CountdownThread; a right
 * answer or a timeout calls showNextQuestion again. After the last question, or after a wait once
 * the opponent finishes, finishMatch computes speed and accuracy, saves stats and opens
 * GameResultActivity. exitGame, reached from onPause, onStop or back, writes my final status once
 * and detaches every listener.
 */
package com.pelbeno.mathrival.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeno.htextviewmodule.HTextView;
import com.pelbeno.htextviewmodule.HTextViewType;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.ApiClient;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.util.Dispatcher;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.UiUtils;
import com.pelbeno.mathrival.models.CurrentGame;
import com.pelbeno.mathrival.models.GameplayRecording;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.views.animation.TranslationAnimation;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class GameScreenActivity extends BaseActivity {

    @BindView(R.id.relAds)
    public AdView adView;
    /**
     * Its width is resized on each countdown tick to the share of the question's starting points
     * still left, so it shrinks from full screen width to zero.
     */
    @BindView(R.id.imTimerBar)
    public ImageView imTimerBar;
    @BindView(R.id.imMyPic)
    public ImageView imMyPic;
    @BindView(R.id.imOpPic)
    public ImageView imOpPic;
    @BindView(R.id.tvChoice0)
    public TextView tvChoice0;
    @BindView(R.id.tvChoice1)
    public TextView tvChoice1;
    @BindView(R.id.tvChoice2)
    public TextView tvChoice2;
    @BindView(R.id.tvChoice3)
    public TextView tvChoice3;
    @BindView(R.id.tvSoal)
    public TextView tvSoal;
    @BindView(R.id.animatedTvSoal)
    public HTextView animatedTvSoal;
    @BindView(R.id.tvMyScore)
    public TextView tvMyScore;
    @BindView(R.id.tvOpScore)
    public TextView tvOpScore;
    @BindView(R.id.tvCurrentSoalIdx)
    public TextView tvCurrentSoalIdx;
    @BindView(R.id.tvNumOfQuestion)
    public TextView tvNumOfQuestion;
    @BindView(R.id.tvTimer)
    public TextView tvTimer;
    @BindView(R.id.tvMyScoreChange)
    public TextView tvMyScoreChange;
    @BindView(R.id.tvOpScoreChange)
    public TextView tvOpScoreChange;
    @BindView(R.id.relInteraction)
    public RelativeLayout relInteraction;
    @BindView(R.id.relWrongFlash)
    public RelativeLayout relWrongFlash;
    @BindView(R.id.relTrueFlash)
    public RelativeLayout relTrueFlash;
    @BindView(R.id.relChoice)
    public RelativeLayout relChoice;
    @BindView(R.id.hScrollInteractions)
    public HorizontalScrollView hScrollInteractions;
    @BindView(R.id.imEmojiSmile)
    public ImageView imEmojiSmile;
    @BindView(R.id.imEmojiSmile2)
    public ImageView imEmojiSmile2;
    @BindView(R.id.imEmojiGlasses)
    public ImageView imEmojiGlasses;
    @BindView(R.id.imEmojiSleep)
    public ImageView imEmojiSleep;
    @BindView(R.id.imEmojiShocked1)
    public ImageView imEmojiShocked1;
    @BindView(R.id.imEmojiShocked2)
    public ImageView imEmojiShocked2;
    /**
     * This bar and imOpScoreBar split the screen width in proportion to each player's share of
     * totalScore; resetScoreBars starts both at half.
     */
    @BindView(R.id.imMyScoreBar)
    public ImageView imMyScoreBar;
    @BindView(R.id.imOpScoreBar)
    public ImageView imOpScoreBar;
    /**
     * Shown only while my score is larger than the opponent's part of totalScore.
     */
    @BindView(R.id.imCrown)
    public ImageView imCrown;
    @BindView(R.id.imShieldMode)
    public ImageView imShieldMode;
    /**
     * Made visible, with imTali3 and imTali2, the first time a snapshot shows the opponent
     * FINISHED.
     */
    @BindView(R.id.relFinishContainer)
    public RelativeLayout relFinishContainer;
    @BindView(R.id.imTali3)
    public ImageView imTali3;
    @BindView(R.id.imTali2)
    public ImageView imTali2;

    /**
     * Only one countdown is meant to run at a time; every new question and every right answer
     * requests a stop on the current instance before anything else moves on.
     */
    private CountdownThread countdownThread;
    private CurrentGame currentGame;
    /**
     * Either "u1" or "u2". Fields on the match node are named by prefixing it, such as u1Status or
     * u2Score.
     */
    private String myRole;
    // -1 until showNextQuestion advances to the first question, index 0.
    private int questionIndex = -1;
    /**
     * Replaced by the deserialized snapshot whenever the combined score in Firebase changes.
     */
    private Match match;
    /**
     * Shared with CountdownThread, which decrements this object's maxPoint in place while the
     * question is open.
     */
    private Match.Question currentQuestion;
    /**
     * Sum of both players' scores from the latest match snapshot. While it is 0, updateScoreBar
     * leaves the bars untouched, which also avoids dividing by zero.
     */
    private int totalScore;
    /**
     * Set by finishMatch and passed by exitGame to setPlayerStatus, so the final status call knows
     * whether the match ended normally.
     */
    private boolean matchFinished;
    private int screenWidth, screenHeight;
    /**
     * Set once my own match has ended; the opponent-finished wait reads it to skip a second
     * finishMatch.
     */
    private boolean roundFinished;
    private boolean opponentFinished;
    private boolean isChallenge;

    //Progress trace
    private long totalMaxPoint, earnedPoints, answeredCount, wrongAnswers, rightAnswers, clickCount;
    //Game final progress
    private long speed, accuracy, elapsedTime, startTime, endTime;
    /**
     * questionMaxPoint keeps the current question's starting points, while pointsLeft counts down
     * with the timer. A wrong answer's penalty and the right-answer progress are both taken
     * against the starting value.
     */
    private int questionMaxPoint, pointsLeft;
    private User me, opponent;
    private int myScore, opponentScore;

    /**
     * Points at this match's node. It is kept so the value listener can be removed and my status
     * written under it.
     */
    private DatabaseReference matchRef;
    private DatabaseReference reactionRef;
    /**
     * Set for a short time after a wrong answer by lockReactions.
     */
    private boolean isReactionLocked;
    /**
     * Null until recordEvent stores the first scored event. If it is still null at the end,
     * saveFinalStats saves no recording and finishes the activity.
     */
    private GameplayRecording gameplayRecording;
    /**
     * Once set by leaveMatch or onOpponentDisconnected, showNextQuestion neither shows another
     * question nor finishes the match.
     */
    private boolean isStopped;
    /**
     * Set once by exitGame. After that, the timer, question, finish and result steps all do
     * nothing, so a paused or closing screen does not keep playing.
     */
    private boolean isLeaving;
    /**
     * Receives each reaction added under the opponent's reaction list and animates it. Changes,
     * removals and moves are ignored.
     */
    private ChildEventListener reactionListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            if (dataSnapshot != null && dataSnapshot.exists()) {
                Match.Reaction reaction = dataSnapshot.getValue(Match.Reaction.class);
                if (reaction != null) {
                    showReaction(reaction);
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * The order matters here: views must be bound before readIntentExtras can change the shield
     * icon, and the role must be known before setupViews, the listeners or the first status write
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_game_screen);
        ButterKnife.bind(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        GameScreenActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Reads isChallenge, which picks the analytics type below and may swap the shield image.
        readIntentExtras();

        // With no game in the session, the activity closes at once. exitGame then returns early
        // because currentGame stays null.
        currentGame = GameSession.getInstance().getCurrentGame();

        if (currentGame == null) {
            finish();
        } else {
            match = currentGame.match;
            this.currentGame.startGameScreenTime = System.currentTimeMillis();
            if (match.u1.id.equals(getAuth().getCurrentUser().getUid())) {
                myRole = "u1";
                me = match.u1;
                opponent = match.u2;
            } else {
                myRole = "u2";
                me = match.u2;
                opponent = match.u1;
            }

            if (isChallenge) {
            }

            setupViews();

            //number of questions in this match
            int numOfQuestions = match.questions.size();
            tvNumOfQuestion.setText(String.valueOf(numOfQuestions));

            //connect to match in the Firebase
            matchRef = FirebaseRepository.observeMatch(match.key, matchValueListener, false);
            reactionRef = FirebaseRepository.observeReaction(match.key, opponent.id, reactionListener);
            //set my player status in the match
            matchRef.child(myRole + "Status").setValue("PLAYING");
            //set gameplay started time
            startTime = System.currentTimeMillis();
            // Starts the game by advancing from -1 to question index 0.
            showNextQuestion();
            // The banner is requested only when the session reports both online and ready.
            loadBannerAd();

            // Logs one PlayGame event whose type attribute is vsFriend for a challenge and
            // vsRandom otherwise.
            CustomEvent answersEvent = new CustomEvent("PlayGame");
            if (isChallenge) {
                answersEvent.putCustomAttribute("type", "vsFriend");
            } else {
                answersEvent.putCustomAttribute("type", "vsRandom");
            }
            UiUtils.logEvent(answersEvent);
        }
    }

    /**
     * Shows an opponent's reaction as a 64dp emoji. The codes 0 to 5 map to the same drawables
     * that emojiClickListener sends for them.
     */
    private void showReaction(Match.Reaction reaction) {
        int emojiResId = R.drawable.smile;

        // An unknown reactionType keeps the default smile drawable.
        switch (reaction.reactionType) {
            case 0:
                emojiResId = R.drawable.smile;
                break;
            case 1:
                emojiResId = R.drawable.smile2;
                break;
            case 2:
                emojiResId = R.drawable.smile1;
                break;
            case 3:
                emojiResId = R.drawable.sleep2;
                break;
            case 4:
                emojiResId = R.drawable.shocked2;
                break;
            case 5:
                emojiResId = R.drawable.shocked1;
                break;
        }

        final ImageView emoji = new ImageView(this);
        relInteraction.addView(emoji);
        emoji.getLayoutParams().height = (int) UiUtils.dpToPx(this, 64);
        emoji.getLayoutParams().width = (int) UiUtils.dpToPx(this, 64);
        //load emoticon image
        emoji.setImageResource(emojiResId);
        //set emoji postition to the right edge of opponent
        float startX = relInteraction.getX() +
                ((relInteraction.getWidth())
                        - (relInteraction.getWidth() / 6)
                );
        // The start X is five sixths of the way across relInteraction. For a width of 1080 that is
        // 1080 − 180 = 900 pixels past its left edge, on the opponent's side.
        emoji.setX(startX);
        emoji.setY(0.0f);
        emoji.requestLayout();
        // Grows the emoji from 5% to full size over 500 ms while the float animation runs.
        UiUtils.scale(emoji, 500, 0.05F, 1.0F);
        //animating emoji, floating down from the opponent's side for 1 second
        TranslationAnimation floatAnim = new TranslationAnimation(
                0,
                (-UiUtils.dpToPx(this, 16)),
                0,
                tvSoal.getBottom());
        // The animation moves the emoji 16dp to the left and down to the bottom of tvSoal over one
        // second. setFillAfter keeps it at the end position until the listener removes it.
        floatAnim.setInterpolator(new DecelerateInterpolator());
        floatAnim.setDuration(1000);
        floatAnim.setFillAfter(true);
        floatAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emoji.clearAnimation();
                emoji.setVisibility(View.GONE);
                // Removed once this draw pass is over, so shown reactions don't pile up.
                relInteraction.post(new Runnable() {
                    @Override
                    public void run() {
                        relInteraction.removeView(emoji);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        emoji.startAnimation(floatAnim);
    }

    /**
     * Creates the recording on first use, stamped with the match, both players and startTime.
     * Every event then stores its time in milliseconds since startTime, its name and its value.
     */
    private void recordEvent(String eventName, int eventValue) {
        if (gameplayRecording == null) {
            gameplayRecording = new GameplayRecording();
            gameplayRecording.playedOn = startTime;
            gameplayRecording.userKey = me.id;
            gameplayRecording.opponentKey = opponent.id;
            gameplayRecording.matchId = match.key;
            gameplayRecording.gameEvents = new ArrayList<>();
            gameplayRecording.match = match;
        }
        long eventTime = System.currentTimeMillis() - startTime;
        GameplayRecording.GameEvent newEvent = new GameplayRecording.GameEvent(eventTime, eventName, eventValue);
        gameplayRecording.gameEvents.add(newEvent);

    }

    /**
     * When the session is not online and ready, no ad request is made; setOnlineAndReady only
     * toggles the view's visibility.
     */
    private void loadBannerAd() {
        boolean allowBannerAd = GameSession.getInstance().isOnline() && GameSession.getInstance().isReady();
        if (allowBannerAd) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Hides the banner whenever either flag is false and shows it only when both are true.
     */
    @Override
    protected void setOnlineAndReady(boolean online, boolean ready) {
        super.setOnline(online);
        if (online && ready) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one question by index, displaying it 1-based (index 0 shows "1"). It resets and fills
     * the four choices, then after 400 ms starts a fresh countdown and attaches click listeners
     * again.
     */
    private void showQuestion(int questionIndex) {
        tvCurrentSoalIdx.setText(String.valueOf(questionIndex + 1));

        // The starting points are copied into questionMaxPoint and pointsLeft before the countdown
        // lowers currentQuestion.maxPoint. totalMaxPoint adds the starting value, so it ends as
        // the sum of all shown questions' points.
        currentQuestion = match.questions.get(questionIndex);
        questionMaxPoint = currentQuestion.maxPoint;
        pointsLeft = questionMaxPoint;
        totalMaxPoint += currentQuestion.maxPoint;
        tvSoal.setText(currentQuestion.soal);
        tvTimer.setText(String.valueOf(currentQuestion.maxPoint));
        animatedTvSoal.animateText(currentQuestion.soal);
        // The choice panel is hidden while its texts and alphas are reset, then shown again below.
        relChoice.setVisibility(View.GONE);

        //reset choices view
        ((View) tvChoice0.getParent()).setAlpha(1.0f);
        ((View) tvChoice1.getParent()).setAlpha(1.0f);
        ((View) tvChoice2.getParent()).setAlpha(1.0f);
        ((View) tvChoice3.getParent()).setAlpha(1.0f);

        //load choices
        tvChoice0.setText(currentQuestion.choices.get(0).jawaban);
        tvChoice1.setText(currentQuestion.choices.get(1).jawaban);
        tvChoice2.setText(currentQuestion.choices.get(2).jawaban);
        tvChoice3.setText(currentQuestion.choices.get(3).jawaban);

        relChoice.setVisibility(View.VISIBLE);

        // The delay runs on a background thread; the countdown start and listener wiring are
        // posted back to the UI thread.
        Thread readyThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // After this delay, timer and choices become active
                    Thread.sleep(400);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops any previous countdown. The interrupt cuts short a sleep that
                            // is in progress; the thread then sees stopRequested under its lock
                            // and returns without touching the new question.
                            if (countdownThread != null) {
                                countdownThread.requestStop();
                                countdownThread.interrupt();
                            }
                            countdownThread = new CountdownThread();
                            countdownThread.start();
                            // Listeners must be attached again because a clicked choice removes
                            // its own listener.
                            tvChoice0.setOnClickListener(choiceClickListener);
                            tvChoice1.setOnClickListener(choiceClickListener);
                            tvChoice2.setOnClickListener(choiceClickListener);
                            tvChoice3.setOnClickListener(choiceClickListener);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        readyThread.start();
    }

    /**
     * The value shown is the question's remaining points, which fall by one every 100 ms, so 100
     * points shows as 100 and reaches 0 after about ten seconds.
     */
    private void updateTimer(int seconds) {
        if (!isLeaving) {
            tvTimer.setText(String.valueOf(seconds));

            // Every tenth tick plays the timer sound, about once a second, including the tick at
            // 0.
            if (seconds % 10 == 0) {
                UiUtils.playSound(GameScreenActivity.this, R.raw.timer, false, soundOn);
            }

            // For example, 50 points left of 100 on a 1080-pixel-wide screen gives 0.5 × 1080 =
            // 540 pixels.
            int targetWidth = (int) ((seconds / (float) questionMaxPoint) * screenWidth);
            if (targetWidth < 0) {
                targetWidth = 0;
            }
            ViewGroup.LayoutParams params = imTimerBar.getLayoutParams();
            params.width = targetWidth;
            imTimerBar.setLayoutParams(params);
        }
    }

    /**
     * Reached after a right answer, from a countdown timeout and once from onCreate. It either
     * shows the next index or finishes the match.
     */
    private void showNextQuestion() {
        if (!isLeaving) {
            Logger.log(match.key + " showNextQuestion");
            if (!isStopped) {
                // complete previous soal's maxPoint
                if (currentQuestion != null) {
                    // Writes the starting points back into the finished question, which the
                    // countdown lowered in place. The match and recording sent on afterwards then
                    // keep each question's full maxPoint.
                    currentQuestion.maxPoint = questionMaxPoint;
                }

                // Every question is shown once. With 5 questions, indexes 0 to 4 are played and the
                // match finishes when the answer or timeout of index 4 comes in.
                if (questionIndex < match.questions.size() - 1) {
                    //increase activeQuestion index and load next question
                    questionIndex++;
                    // Stops the countdown of the question being left before showQuestion replaces
                    // currentQuestion.
                    if (countdownThread != null) {
                        countdownThread.requestStop();
                    }
                    if (questionIndex < match.questions.size()) {
                        showQuestion(questionIndex);
                    } else {
                        Dispatcher.dispatch(this, "Soal habis");
                        finishMatch();
                    }
                } else {
                    //This can be called by timer thread or onClick right answer
                    Dispatcher.dispatch(this, "Soal habis");
                    finishMatch();
                }
            }
        }
    }

    /**
     * Marks my side FINISHED in Firebase, stops the countdown and computes the final speed and
     * accuracy. It then saves stats and opens the result screen.
     */
    private void finishMatch() {
        if (!isLeaving) {
            endTime = System.currentTimeMillis();
            elapsedTime = endTime - startTime;
            roundFinished = true;
            matchRef.child(myRole + "Status").setValue("FINISHED");
            matchFinished = true;
            // countdownThread is not null-checked here; every path that reaches this line has
            // shown at least one question, which created it.
            countdownThread.requestStop();
            // Speed is earned points as a percentage of all points offered. For example, 340 of
            // 500 gives 68. When totalMaxPoint is 0, the division gives NaN, and a cast of NaN to
            // long gives 0.
            speed = (long) (((float) earnedPoints) / ((float) totalMaxPoint) * 100);
            // Accuracy is the share of clicks that were not wrong. For example, 6 clicks with 2
            // wrong gives (6 − 2) / 6 × 100 = 66. Timeouts count as a click and a wrong answer.
            accuracy = (long) (((((float) clickCount) - ((float) wrongAnswers)) / ((float) clickCount)) * 100);
            Dispatcher.dispatch(this, "FINAL speed = " + speed + ", accuracy = " + accuracy);
            saveGameResult();
            goToResult();
        }
    }

    /**
     * Stats are computed from the user cached in GameSession and written through updateUserStats.
     * A tie raises playCount but neither the win nor the loss count.
     */
    private void saveGameResult() {

        // increment playCount
        long playCount = 1 + GameSession.getInstance().getUser(GameScreenActivity.this).playCount;

        // get existing win count from current user
        long winCount = GameSession.getInstance().getUser(GameScreenActivity.this).winCount;

        // get existing loss count from current user
        long loseCount = GameSession.getInstance().getUser(GameScreenActivity.this).loseCount;

        // determine if victory
        if (myScore > opponentScore) {
            winCount++;
        } else if (myScore < opponentScore) {
            loseCount++;
        }

        // A running average weighted by games played. For example, an old speed of 60 over 4 games
        // plus this game's 68 gives (60 × 4 + 68) / 5 = 61.6, stored as 61.
        long userAvgSpeed = (long) (((float) GameSession.getInstance().getUser(GameScreenActivity.this).speed * (playCount - 1) + speed) / playCount);
        long userAvgAccuracy = (long) (((float) GameSession.getInstance().getUser(GameScreenActivity.this).accuracy * (playCount - 1) + accuracy) / playCount);

        //update playCount, winCount, loseCount, speed and acuracy in my user object
        FirebaseRepository.updateUserStats(me.id, match.key, playCount, winCount, loseCount, userAvgSpeed, userAvgAccuracy);

        //save player's final speed and accuracy
        saveFinalStats(speed, accuracy);
    }

    /**
     * Completes the recording with the final numbers and a FINISHED event. The recording is
     * submitted at most once: either for a new personal best, or by savePointVersion when the
     * user's pointVersion differs from this app's versionCode.
     */
    private void saveFinalStats(long speed, long accuracy) {
        boolean isRecordingSavedRemotely = false;
        long eventTime = System.currentTimeMillis() - startTime;
        GameplayRecording.GameEvent newEvent = new GameplayRecording.GameEvent(eventTime, "FINISHED", 0);

        // No scored event was recorded during play, so nothing is saved and the activity closes.
        if (gameplayRecording == null) {
            finish();
        } else {
            gameplayRecording.speed = (int) speed;
            gameplayRecording.accuracy = (int) accuracy;
            gameplayRecording.score = myScore;
            gameplayRecording.gameEvents.add(newEvent);
            PackageInfo packageInfo = UiUtils.getPackageInfo(this);
            if (packageInfo != null) {
                int appVersion = packageInfo.versionCode;
                // A score above the user's stored point becomes the new point, and the recording
                // is submitted with it.
                if (myScore > GameSession.getInstance().getUser(GameScreenActivity.this).point) {
                    //set master user's point value to highest point
                    FirebaseRepository.setUserPoint(me.id, myScore);
                    //save full recording to remote storage
                    ApiClient.submitRecording(false, me.id, myScore, appVersion, gameplayRecording);
                    isRecordingSavedRemotely = true;
                }
                //update the user's point version if it differs from the app version
                if (GameSession.getInstance().getUser(GameScreenActivity.this).pointVersion != appVersion) {
                    // isRecordingSavedRemotely tells savePointVersion whether the recording was
                    // already sent above.
                    savePointVersion(isRecordingSavedRemotely, appVersion);
                }
            }
        }
    }

    /**
     * Always stores the new point version under the signed-in uid; the recording is submitted only
     * when the personal-best branch did not already do so.
     */
    private void savePointVersion(boolean isRecordingSavedRemotely, int appVersion) {
        FirebaseRepository.setUserPointVersion(getAuth().getCurrentUser().getUid(), appVersion);
        if (!isRecordingSavedRemotely) {
            ApiClient.submitRecording(false, me.id, myScore, appVersion, gameplayRecording);
        }
    }

    /**
     * The listener is removed first so that later snapshots cannot act on a closing screen. The
     * bundle carries my score, role, final speed and accuracy, answer counts, elapsed time and the
     * whole match.
     */
    private void goToResult() {
        if (!isLeaving) {
            matchRef.removeEventListener(matchValueListener);
            Intent intent = new Intent(this, GameResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("myCurrentScore", myScore);
            bundle.putString("matchId", match.key);
            bundle.putString("whichIsMe", myRole);
            bundle.putLong("mySpeed", speed);
            bundle.putLong("myAccuracy", accuracy);
            bundle.putLong("wrongAnswers", wrongAnswers);
            bundle.putLong("rightAnswers", rightAnswers);
            bundle.putLong("myTime", elapsedTime);
            bundle.putSerializable("match", match);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing triggers onPause and onStop, which run exitGame. By then matchFinished is
            // true.
            finish();
        }
    }

    /**
     * Sets the flag now and clears it from a background thread after durationInMs milliseconds.
     */
    private void lockReactions(final int durationInMs) {
        isReactionLocked = true;
        Thread reactionLockThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(durationInMs);
                    isReactionLocked = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        reactionLockThread.start();
    }

    /**
     * Costs half of the question's starting points, rounded down. For 100 points that is −50; for
     * 1 point it is 0, and then the score, text and recording are left unchanged. The sound,
     * vibration, flash and wrongAnswers count happen in every case.
     */
    private void onWrongAnswer() {
        UiUtils.playSound(this, R.raw.wrong, false, soundOn);
        wrongAnswers++;
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        UiUtils.fadeOut(relWrongFlash, 600);
        lockReactions(600);
        int scoreChange = (int) (questionMaxPoint * 0.5F);
        if (scoreChange >= 1) {
            deductScore(scoreChange);
            tvMyScoreChange.setText("-" + scoreChange);
            UiUtils.fadeOut(tvMyScoreChange, 500);
            recordEvent("WRONG_ANSWER", -scoreChange);
        }
    }

    /**
     * Awards the points still left on the question's timer, so a quicker answer earns more. For
     * example, answering with 70 of 100 left adds 70.
     */
    private void onRightAnswer() {
        if (countdownThread != null) {
            countdownThread.requestStop();
        }
        UiUtils.playSound(this, R.raw.right_b, false, soundOn);

        int scoreChange = currentQuestion.maxPoint;
        rightAnswers++;
        answeredCount++;
        earnedPoints += currentQuestion.maxPoint;
        // Progress is the percentage of points left. For example, 70 left of 100 gives 70.
        int progress = (int) (((float) pointsLeft / (float) questionMaxPoint) * 100);
        updateSpeedAccuracy(progress, true);
        UiUtils.fadeOut(relTrueFlash, 300);
        myScore += scoreChange;
        tvMyScoreChange.setText("+" + scoreChange);
        recordEvent("RIGHT_ANSWER", scoreChange);
        UiUtils.fadeOut(tvMyScoreChange, 500);

        // The new score is written to Firebase first, then the match advances.
        // saveMyScore also redraws my score bar.
        saveMyScore();
        showNextQuestion();
    }

    /**
     * The value in speed is replaced by (previous + progress) / answeredCount. For example, a
     * first right answer at 60 gives 60, and a second at 80 gives (60 + 80) / 2 = 70. finishMatch
     * overwrites both speed and accuracy from the totals before they are saved or passed on.
     */
    private void updateSpeedAccuracy(int progress, boolean isRightAnswer) {
        if (isRightAnswer) {
            speed = (speed + progress) / answeredCount;
            accuracy = (long) ((((float) clickCount + 1) / (float) 100) * 100);
        } else {
            accuracy = (long) ((((float) clickCount) / (float) 100) * 100);
        }
        Logger.log("speed = " + speed + ", accuracy = " + accuracy);
    }

    /**
     * The lowered score is written and redrawn through saveMyScore, the same path as a gain.
     */
    private void deductScore(int score) {
        myScore -= score;
        saveMyScore();
    }

    /**
     * Shared by all four choices. The clicked view's id picks which choice's benar flag decides
     * the answer.
     */
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isRightAnswer = false;
            //set clicked choice clickable to false to avoid several click events
            view.setOnClickListener(null);
            // Every click counts, right or wrong; finishMatch uses the total as the accuracy
            // denominator.
            clickCount++;

            // A view whose id matches none of the cases leaves isRightAnswer false and is handled
            // as wrong.
            switch (view.getId()) {
                case R.id.tvChoice0:
                    isRightAnswer = currentQuestion.choices.get(0).benar;
                    break;
                case R.id.tvChoice1:
                    isRightAnswer = currentQuestion.choices.get(1).benar;
                    break;
                case R.id.tvChoice2:
                    isRightAnswer = currentQuestion.choices.get(2).benar;
                    break;
                case R.id.tvChoice3:
                    isRightAnswer = currentQuestion.choices.get(3).benar;
                    break;
            }
            if (isRightAnswer) {
                onRightAnswer();
            } else {
                //set selected wrong answer alpha to 0.2f and clickable false
                ((View) view.getParent()).setAlpha(0.2f);
                // The dimmed wrong choice stays unclickable until showQuestion attaches listeners
                // again for the next question. The other choices stay clickable.
                view.setOnClickListener(null);
                onWrongAnswer();
            }
        }
    };

    /**
     * Loads both avatars, splits the score bars evenly, wires the choices and the six emoji
     * buttons, and sets the EVAPORATE animation used when a question is shown.
     */
    private void setupViews() {
        UiUtils.loadImage(me.picUrl, imMyPic);
        UiUtils.loadImage(opponent.picUrl, imOpPic);
        resetScoreBars();
        tvChoice0.setOnClickListener(choiceClickListener);
        tvChoice1.setOnClickListener(choiceClickListener);
        tvChoice2.setOnClickListener(choiceClickListener);
        tvChoice3.setOnClickListener(choiceClickListener);

        animatedTvSoal.setAnimateType(HTextViewType.EVAPORATE);

        //set interaction buttons
        imEmojiSmile.setOnClickListener(emojiClickListener);
        imEmojiSmile2.setOnClickListener(emojiClickListener);
        imEmojiGlasses.setOnClickListener(emojiClickListener);
        imEmojiSleep.setOnClickListener(emojiClickListener);
        imEmojiShocked1.setOnClickListener(emojiClickListener);
        imEmojiShocked2.setOnClickListener(emojiClickListener);

        hScrollInteractions.setVisibility(View.VISIBLE);
    }

    /**
     * Both scores show 0, and each bar takes half the screen width.
     */
    private void resetScoreBars() {
        tvMyScore.setText(String.valueOf(0));
        tvOpScore.setText(String.valueOf(0));
        ViewGroup.LayoutParams params0 = imMyScoreBar.getLayoutParams();
        params0.width = screenWidth / 2;
        ViewGroup.LayoutParams params1 = imOpScoreBar.getLayoutParams();
        params1.width = screenWidth / 2;
        imMyScoreBar.setLayoutParams(params0);
        imOpScoreBar.setLayoutParams(params1);
    }

    /**
     * My score goes to matches/<key>/u1Score or u2Score according to my role. The bars are then
     * redrawn from the local value without waiting for the snapshot.
     */
    void saveMyScore() {
        String field = "u1Score";
        if (myRole.equals("u2")) {
            field = "u2Score";
        }
        FirebaseDatabase.getInstance().getReference().child("matches").child(match.key).child(field).setValue(myScore);
        updateScoreBar(me, myScore);
    }

    /**
     * Recomputes both bars from one player's score against totalScore, taken from the latest
     * snapshot. Which branch runs depends on whether scoreUser is me.
     */
    void updateScoreBar(User scoreUser, int currentScore) {

        if (totalScore != 0) {

            if (scoreUser.id.equals(me.id)) {

                // For example, totalScore 200 and my score 120 leaves the opponent 80, so the
                // crown shows.
                if (currentScore > (totalScore - currentScore)) {
                    imCrown.setVisibility(View.VISIBLE);
                } else {
                    imCrown.setVisibility(View.GONE);
                }

                tvMyScore.setText(String.valueOf(currentScore));
                int myWidth;
                int opWidth;
                // With a negative score, my bar is empty and the opponent's bar fills the screen.
                if (currentScore < 0) {
                    myWidth = 0;
                    opWidth = screenWidth;
                } else {
                    // For example, 150 of 200 on a 1080-pixel-wide screen gives 810 for my bar and
                    // 270 for the opponent's.
                    myWidth = (int) ((currentScore / (float) totalScore) * screenWidth);
                    opWidth = (int) (((totalScore - currentScore) / (float) totalScore) * screenWidth);
                }
                if (myWidth < 0) {
                    myWidth = 0;
                }
                ViewGroup.LayoutParams params0 = imMyScoreBar.getLayoutParams();
                params0.width = myWidth;
                imMyScoreBar.setLayoutParams(params0);

                if (opWidth < 0) {
                    opWidth = 0;
                }
                ViewGroup.LayoutParams params1 = imOpScoreBar.getLayoutParams();
                params1.width = opWidth;
                imOpScoreBar.setLayoutParams(params1);
            } else {
                // The same split is computed from the opponent's side. A negative opponent score
                // gives me the full width.
                tvOpScore.setText(String.valueOf(currentScore));
                int myWidth;
                int opWidth;
                if (currentScore < 0) {
                    opWidth = 0;
                    myWidth = screenWidth;
                } else {
                    myWidth = (int) (((totalScore - currentScore) / (float) totalScore) * screenWidth);
                    // My bar is also emptied while my local score is negative, even when the
                    // opponent's share would leave it room.
                    if (myWidth < 0 || myScore < 0) {
                        myWidth = 0;
                    }
                    opWidth = (int) ((currentScore / (float) totalScore) * screenWidth);
                    if (opWidth < 0) {
                        opWidth = 0;
                    } else if (myScore <= 0) {
                        opWidth = screenWidth;
                    }
                }
                ViewGroup.LayoutParams params0 = imMyScoreBar.getLayoutParams();
                params0.width = myWidth;
                imMyScoreBar.setLayoutParams(params0);

                ViewGroup.LayoutParams params1 = imOpScoreBar.getLayoutParams();
                params1.width = opWidth;
                imOpScoreBar.setLayoutParams(params1);
            }
        }
    }

    /**
     * isChallenge stays false when the extras or the key are absent. A challenge also swaps the
     * shield icon to the friend-match image.
     */
    private void readIntentExtras() {
        Bundle bundle = GameScreenActivity.this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isChallenge")) {
                isChallenge = bundle.getBoolean("isChallenge", false);
                if (isChallenge) {
                    imShieldMode.setImageResource(R.drawable.shield_friend_match);
                }
            }
        }
    }

    /**
     * Counts the current question's points down by one every 100 ms on a background thread. It
     * posts each new value to updateTimer and hands a timeout back to the UI thread.
     */
    private class CountdownThread extends Thread {
        private volatile boolean stopRequested = false;

        /**
         * Synchronized on this thread object, the same lock as the decrement block in run. A stop
         * therefore cannot land between the stop check and the decrement.
         */
        synchronized void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            super.run();

            // The condition reads the shared question object, so a question whose points are
            // already 0 goes straight to the timeout step.
            while (currentQuestion.maxPoint > 0) {
                if (stopRequested) {
                    return;
                }

                try {
                    // An interrupt during this sleep is logged, and the loop continues into the
                    // locked check, where a pending stop ends the thread.
                    Thread.sleep(100);
                    // This writes the same Question object that showQuestion read. When time runs
                    // out, the question is left with maxPoint 0, and showNextQuestion later
                    // writes questionMaxPoint back into it. A stop is always requested before
                    // showQuestion swaps currentQuestion, so a stop that came during the sleep is
                    // seen here and the next question's points are left alone.
                    synchronized (this) {
                        if (stopRequested) {
                            return;
                        }
                        currentQuestion.maxPoint--;
                        pointsLeft--;
                    }

                    // Reads maxPoint again on the UI thread, so the number displayed is whatever
                    // is current when the post runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer(currentQuestion.maxPoint);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs once the points reach 0. Another question can end with a right answer before
            // this post runs; the check below then returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once the loop has drained the points, the timeout below counts as one wrong
                    // answer and then moves on. It increments answeredCount, clickCount and
                    // wrongAnswers, but not the score. A right answer that came after this was
                    // posted has already stopped the thread and moved on, so nothing is counted.
                    if (stopRequested) {
                        return;
                    }
                    requestStop();
                    if (currentQuestion != null) {
                        //time is up: count as a wrong answer and go to the next question
                        Logger.log("Soal ke-" + answeredCount + " Waktu habis");
                        // The count is taken before the increment, so the first question logs as
                        // 0.
                        answeredCount++;
                        clickCount++;
                        wrongAnswers++;
                        updateSpeedAccuracy(0, false);
                        showNextQuestion();
                    }
                }
            });
        }
    }

    /**
     * Sends my reaction to Firebase with its code 0 to 5 and the milliseconds since the game
     * started. It then animates the same emoji locally from my own side.
     */
    public View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int emojiResId = R.drawable.smile;
            int emojiCode = 0;

            switch (view.getId()) {
                case R.id.imEmojiSmile:
                    emojiResId = R.drawable.smile;
                    emojiCode = 0;
                    break;
                case R.id.imEmojiSmile2:
                    emojiResId = R.drawable.smile2;
                    emojiCode = 1;
                    break;
                case R.id.imEmojiGlasses:
                    emojiResId = R.drawable.smile1;
                    emojiCode = 2;
                    break;
                case R.id.imEmojiSleep:
                    emojiResId = R.drawable.sleep2;
                    emojiCode = 3;
                    break;
                case R.id.imEmojiShocked1:
                    emojiResId = R.drawable.shocked2;
                    emojiCode = 4;
                    break;
                case R.id.imEmojiShocked2:
                    emojiResId = R.drawable.shocked1;
                    emojiCode = 5;
                    break;
            }

            long now = System.currentTimeMillis();
            long delayTime = now - startTime;

            // delayTime is measured from startTime, the same base used for the recording's event
            // times.
            FirebaseRepository.addReaction(match.key, me.id, emojiCode, delayTime);

            final ImageView emoji = new ImageView(GameScreenActivity.this);
            relInteraction.addView(emoji);
            emoji.getLayoutParams().height = (int) UiUtils.dpToPx(GameScreenActivity.this, 64);
            emoji.getLayoutParams().width = (int) UiUtils.dpToPx(GameScreenActivity.this, 64);
            //load emoticon image
            emoji.setImageResource(emojiResId);

            //make it appear from my own container
            emoji.setX(0);
            // The emoji starts at the top-left of relInteraction, on my side, and the animation
            // below moves it 16dp to the right and down to the bottom of tvSoal.
            emoji.setY(0);

            emoji.requestLayout();

            //animate to get attention
            UiUtils.scale(emoji, 500, 0.05F, 1.0F);

            //animating emoji, floating down from my side for 1 second
            TranslationAnimation moveRightAnim = new TranslationAnimation(
                    0,
                    UiUtils.dpToPx(GameScreenActivity.this, 16),
                    0,
                    tvSoal.getBottom());
            // Same timing and cleanup as showReaction: one second, decelerating, then hidden and
            // removed from the layout.
            moveRightAnim.setInterpolator(new DecelerateInterpolator());
            moveRightAnim.setDuration(1000);
            moveRightAnim.setFillAfter(true);
            moveRightAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    emoji.clearAnimation();
                    emoji.setVisibility(View.GONE);
                    // Removed once this draw pass is over, so shown reactions don't pile up.
                    relInteraction.post(new Runnable() {
                        @Override
                        public void run() {
                            relInteraction.removeView(emoji);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            emoji.startAnimation(moveRightAnim);
        }
    };

    /**
     * Reacts to every change of the match node. It reads the opponent's score, checks both
     * statuses and redraws the bars only when the combined score changes.
     */
    private ValueEventListener matchValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Match updatedMatch = dataSnapshot.getValue(Match.class);

            // A missing match node is treated as a disconnect and the activity closes.
            if (updatedMatch == null) {
                Dispatcher.dispatch(GameScreenActivity.this, "You are disconnected from the match.");
                finish();
            } else {
                Logger.log("UpdatedMatch: " + updatedMatch.toString());
                // opponentScore is refreshed on every snapshot, before any status handling, so
                // saveGameResult compares against the latest value.
                opponentScore = myRole.equals("u1") ? updatedMatch.u2Score : updatedMatch.u1Score;
                // Status checks run only once both players have a status. My own DISCONNECTED is
                // checked first and returns before anything else is updated.
                if (updatedMatch.u2Status != null && updatedMatch.u1Status != null) {
                    if (myRole.equals("u1")) {
                        if (updatedMatch.u1Status.equals("DISCONNECTED")) {
                            onMeDisconnected();
                            return;
                        }
                        if (updatedMatch.u2Status.equals("FINISHED")) {
                            onOpponentFinished();
                        } else if (updatedMatch.u2Status.equals("DISCONNECTED")) {
                            onOpponentDisconnected();
                        }
                    } else {
                        if (updatedMatch.u2Status.equals("DISCONNECTED")) {
                            onMeDisconnected();
                            return;
                        }
                        if (updatedMatch.u1Status.equals("FINISHED")) {
                            onOpponentFinished();
                        } else if (updatedMatch.u1Status.equals("DISCONNECTED")) {
                            onOpponentDisconnected();
                        }
                    }
                }

                // For example, if u1Score 120 and u2Score 80 were already summed to 200, a
                // snapshot with the same totals skips the redraw.
                if (updatedMatch.u1Score + updatedMatch.u2Score != totalScore) {
                    totalScore = updatedMatch.u1Score + updatedMatch.u2Score;
                    match = updatedMatch;
                    // The key is copied from the snapshot itself, so match.key stays set after the
                    // object is replaced.
                    match.key = dataSnapshot.getKey();
                    updateScoreBar(match.u1, match.u1Score);
                    updateScoreBar(match.u2, match.u2Score);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            UiUtils.logDatabaseErrorWithMessage(databaseError, "GameScreenActivity matchValueListener ");
        }
    };

    private void onMeDisconnected() {
        Logger.log(currentGame.match.key + " onMeDisconnected");
        leaveMatch();
    }

    /**
     * Stops the countdown, detaches both Firebase listeners and closes the activity. Setting
     * isStopped first keeps a pending timeout from advancing.
     */
    private void leaveMatch() {
        Logger.log(currentGame.match.key + " leaveTheMatch");
        isStopped = true;
        if (countdownThread != null) {
            countdownThread.requestStop();
        }
        if (matchRef != null) {
            matchRef.removeEventListener(matchValueListener);
        }
        if (reactionRef != null) {
            reactionRef.removeEventListener(reactionListener);
        }
        finish();
    }

    private void onOpponentFinished() {
        // Every later snapshot still shows the opponent as finished; the wait starts only once.
        if (opponentFinished) {
            return;
        }
        opponentFinished = true;
        relFinishContainer.setVisibility(View.VISIBLE);
        imTali3.setVisibility(View.VISIBLE);
        imTali2.setVisibility(View.VISIBLE);
        final long waitTime = FirebaseRemoteConfig.getInstance().getLong("wait_time_after_opp_finished");
        Thread waitOpponentThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(waitTime);
                    // roundFinished is read on the waiting thread before the post. finishMatch
                    // itself checks only isLeaving.
                    if (!roundFinished) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishMatch();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        };
        waitOpponentThread.start();
    }

    /**
     * Only the dialog's OK button leaves the game; until then, the screen stays with the countdown
     * still able to run.
     */
    private void onOpponentDisconnected() {
        // isStopped stops showNextQuestion from moving on to more questions while the dialog is
        // showing.
        isStopped = true;
        showOpponentDisconnectedDialog();
    }

    /**
     * Fills the dialog_game_stopped layout with the opponent's name. Because it cannot be
     * cancelled, the only way out is the OK button, which calls exitGame.
     */
    private void showOpponentDisconnectedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_game_stopped);
        dialog.setTitle(null);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        tvMessage.setText(opponent.name + " is disconnected from the game!");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                exitGame();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Back on key down only closes the activity; the lifecycle callbacks then run exitGame.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //When back button down, stop the match
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any pause, such as switching apps, ends the match for this player and closes the screen.
     */
    @Override
    protected void onPause() {
        exitGame();
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        exitGame();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        exitGame();
        super.onStop();
    }

    /**
     * Safe to call repeatedly from onPause, onStop and onBackPressed. The status write and
     * reaction cleanup run only on the first call, guarded by isLeaving. Listener removal and
     * leaveMatch run on every call.
     */
    private void exitGame() {
        // no game was loaded, the activity is already finishing
        if (currentGame == null) {
            return;
        }
        if (!isLeaving) {
            isLeaving = true;
            FirebaseRepository.setPlayerStatus(currentGame.match.key, myRole, matchFinished);
            FirebaseRepository.removeReactions(currentGame.match.key, me.id);
        }
        if (matchRef != null) {
            matchRef.removeEventListener(matchValueListener);
        }
        // leaveMatch calls finish, which is why a pause or stop ends the screen even when finish
        // was already requested.
        this.leaveMatch();
    }
}
