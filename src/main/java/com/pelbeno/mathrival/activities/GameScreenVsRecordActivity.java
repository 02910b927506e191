/*
 * Runs one quiz match on the device against a recorded playthrough of an opponent. The recording
 * comes from the launching intent, and the match and its questions are taken from it. The
 * opponent's timed events are replayed into opponentScore while the local player answers. Each
 * question is shown, its choices become clickable after a short delay, and a CountdownThread
 * drains the question's points every 100 ms until an answer or a timeout calls showNextQuestion.
 * myScore, opponentScore and totalScore are shared by the replay callback and the answer handlers,
 * and updateScoreBars splits the screen width between two bars by each side's share. When the
 * questions run out, or a wait after the opponent's finish event ends, finishGame computes speed
 * and accuracy, writes stats through FirebaseRepository and opens the result screen; pause, stop,
 * back or a CANCEL event goes through exitGame, which reports the player status at most once.
 */
package com.pelbeno.mathrival.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeno.htextviewmodule.HTextView;
import com.pelbeno.htextviewmodule.HTextViewType;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.messages.UserInfo;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.util.Dispatcher;
import com.pelbeno.mathrival.util.Logger;
import com.pelbeno.mathrival.util.UiUtils;
import com.pelbeno.mathrival.models.CurrentGame;
import com.pelbeno.mathrival.models.GameplayRecording;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.rest.models.GameRecordingRestModel;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameScreenVsRecordActivity extends BaseActivity {

    @BindView(R.id.animatedTvSoal)
    public HTextView animatedTvSoal;
    @BindView(R.id.relChoice)
    public RelativeLayout relChoice;
    @BindView(R.id.relTrueFlash)
    public RelativeLayout relTrueFlash;
    @BindView(R.id.relWrongFlash)
    public RelativeLayout relWrongFlash;

    @BindView(R.id.imOpPic)
    public ImageView imOpPic;
    @BindView(R.id.imMyPic)
    public ImageView imMyPic;

    @BindView(R.id.tvChoice0)
    public TextView tvChoice0;
    @BindView(R.id.tvChoice1)
    public TextView tvChoice1;
    @BindView(R.id.tvChoice2)
    public TextView tvChoice2;
    @BindView(R.id.tvChoice3)
    public TextView tvChoice3;
    @BindView(R.id.tvTimer)
    public TextView tvTimer;
    @BindView(R.id.tvSoal)
    public TextView tvSoal;
    @BindView(R.id.tvNumOfQuestion)
    public TextView tvNumOfQuestion;
    @BindView(R.id.tvCurrentSoalIdx)
    public TextView tvCurrentSoalIdx;
    @BindView(R.id.tvMyScore)
    public TextView tvMyScore;
    @BindView(R.id.tvOpScore)
    public TextView tvOpScore;
    @BindView(R.id.tvMyScoreChange)
    public TextView tvMyScoreChange;
    @BindView(R.id.tvOpScoreChange)
    public TextView tvOpScoreChange;

    @BindView(R.id.imTimerBar)
    public ImageView imTimerBar;
    @BindView(R.id.imMyScoreBar)
    public ImageView imMyScoreBar;
    @BindView(R.id.imOpScoreBar)
    public ImageView imOpScoreBar;
    @BindView(R.id.imCrown)
    public ImageView imCrown;

    @BindView(R.id.imShieldMode)
    public ImageView imShieldMode;

    @BindView(R.id.imTali3)
    public ImageView imTali3;
    @BindView(R.id.imTali2)
    public ImageView imTali2;

    /**
     * Built on the first call to addGameEvent, so it stays null until the local player answers a
     * question right or wrong with a penalty.
     */
    private GameplayRecording gameplayRecording;

    @BindView(R.id.crdRecLogo)
    public CardView crdRecLogo;

    @BindView(R.id.relFinishContainer)
    public RelativeLayout relFinishContainer;
    @BindView(R.id.relAds)
    public AdView adView;

    private Match.Question currentQuestion;
    /**
     * Only one countdown should tick at a time: showQuestion cancels and interrupts the current
     * one before starting its replacement.
     */
    private CountdownThread countdownThread;
    // questionIndex is -1 until showNextQuestion advances to the first question, index 0.
    private int myScore, opponentScore, totalScore, questionIndex = -1, screenWidth, screenHeight;

    private long totalMaxPoints, wrongAnswers, rightAnswers, answeredCount, speed, accuracy, totalTaps, endTime, elapsedTime;

    /**
     * leaving is set by exitGame and checked first in updateTimer, showNextQuestion, finishGame
     * and goToResult, so no game step runs after an exit. inputLocked is true for the lock window
     * after a wrong tap, and finished marks that finishGame has run.
     */
    private boolean finished, inputLocked, challengeMode, leaving, matchLeft;

    /**
     * questionMaxPoint keeps the question's starting points, because the countdown decrements
     * currentQuestion.maxPoint in place. questionPointsLeft counts down in step with it.
     */
    private int questionMaxPoint;
    private int questionPointsLeft;
    private Match match;

    private User myUser, opponentUser;
    private boolean gameCompleted;
    private CurrentGame currentGame;
    /**
     * Either "u1" or "u2". It is sent to setPlayerStatus and to the result screen.
     */
    private String myRole;
    /**
     * Sum of the points awarded for right answers; finishGame divides it by totalMaxPoints to get
     * speed.
     */
    private long earnedPoints;
    private boolean replayMode;
    /**
     * Wall-clock milliseconds at game start; the base for recorded event offsets and for
     * elapsedTime.
     */
    private long startTime;

    private GameRecordingRestModel recordingModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before anything else, so failures in the setup below are reported.
        Fabric.with(this, new Crashlytics());

        // A window feature has to be requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_game_screen);
        // The views must be bound before readIntentExtras runs, because it may set the image of
        // imShieldMode.
        ButterKnife.bind(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels is the full length of the timer bar and of the two score bars
        // together.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        readIntentExtras();


        // currentGame stays null when the extras hold no recording or a null one, and the screen
        // closes before any view or match field is used.
        if (currentGame == null) {
            finish();
            return;
        }

        // The role is chosen by matching u1's id to the signed-in user's uid, and every other case
        // is treated as u2.
        if (match.u1.id.equals(getAuth().getCurrentUser().getUid())) {
            myRole = "u1";
            myUser = match.u1;
            opponentUser = match.u2;
        } else {
            myRole = "u2";
            myUser = match.u2;
            opponentUser = match.u1;
        }

        setupViews();

        int numOfQuestion = match.questions.size();
        tvNumOfQuestion.setText(String.valueOf(numOfQuestion));

        // Set before the replay starts and before the first question, so event offsets and
        // elapsedTime share one origin.
        startTime = System.currentTimeMillis();

        replayOpponentRecording();
        // This shows the first question. questionIndex is incremented before each showQuestion, so
        // the first question shown is index 0, and the game finishes once the last entry of
        // match.questions has been answered or timed out.
        showNextQuestion();
        loadBannerAd();

        // The analytics event tells a friend challenge apart from a random match through the
        // challengeMode extra.
        CustomEvent startGameEvent = new CustomEvent("PlayGame");

        if (challengeMode)
            startGameEvent.putCustomAttribute("type", "vsFriendRecord");
        else
            startGameEvent.putCustomAttribute("type", "vsRandomRecord");

        UiUtils.logEvent(startGameEvent);
    }

    // Replays the opponent's recorded game events against this session.
    private void replayOpponentRecording() {
        // A FINISHED event starts the opponent-finished wait. Any other event adds its signed
        // scoreChange, so a negative change lowers opponentScore. totalScore is then recomputed
        // from both scores before the bars are redrawn.
        recordingModel.data.getRecord().replay(this, new GameplayRecording.OnGameEventHappenListener() {
            @Override
            public void onEventHappen(GameplayRecording.GameEvent gameEvent) {
                if (gameEvent.eventType.equals("FINISHED")) {
                    onOpponentFinished();
                } else {
                    opponentScore += gameEvent.scoreChange;
                    totalScore = opponentScore + myScore;
                    updateScoreBars(opponentUser, opponentScore);
                }
            }
        });
    }

    /**
     * Each event stores its offset in ms from startTime. For example, a wrong answer on a
     * 100-point question 3.2 s in is stored as (3200, "WRONG_ANSWER", -50).
     */
    private void addGameEvent(String eventType, int scoreChange) {
        if (gameplayRecording == null) {
            gameplayRecording = new GameplayRecording();
            gameplayRecording.playedOn = startTime;
            gameplayRecording.userKey = myUser.id;
            gameplayRecording.opponentKey = opponentUser.id;
            gameplayRecording.matchId = match.key;
            gameplayRecording.gameEvents = new ArrayList<>();
            gameplayRecording.match = match;
        }

        long currentTime = System.currentTimeMillis() - startTime;
        GameplayRecording.GameEvent gameEvent = new GameplayRecording.GameEvent(currentTime, eventType, scoreChange);
        gameplayRecording.gameEvents.add(gameEvent);
    }

    // Loads the banner ad when the session allows it.
    private void loadBannerAd() {
        if (GameSession.getInstance().isOnline() && GameSession.getInstance().isReady()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void setOnlineAndReady(boolean online, boolean ready) {
        // Ads are shown only when the session is both online and ready, the same condition
        // loadBannerAd uses before loading one.
        super.setOnline(online);
        if (online && ready) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * Needs at least four choices in the question, since indices 0 to 3 are read. The counter
     * shows the 1-based position, and totalMaxPoints collects each question's starting points as
     * the denominator for speed.
     */
    private void showQuestion(int index) {
        tvCurrentSoalIdx.setText(String.valueOf(index + 1));
        currentQuestion = match.questions.get(index);

        questionMaxPoint = currentQuestion.maxPoint;
        questionPointsLeft = questionMaxPoint;
        totalMaxPoints += currentQuestion.maxPoint;
        tvSoal.setText(currentQuestion.soal);
        tvTimer.setText(String.valueOf(currentQuestion.maxPoint));
        animatedTvSoal.animateText(currentQuestion.soal);

        // Choices dimmed to 0.2 alpha by a wrong tap on the previous question get full opacity
        // again.
        relChoice.setVisibility(View.GONE);
        ((View) tvChoice0.getParent()).setAlpha(1);
        ((View) tvChoice1.getParent()).setAlpha(1);
        ((View) tvChoice2.getParent()).setAlpha(1);
        ((View) tvChoice3.getParent()).setAlpha(1);

        tvChoice0.setText(currentQuestion.choices.get(0).jawaban);
        tvChoice1.setText(currentQuestion.choices.get(1).jawaban);
        tvChoice2.setText(currentQuestion.choices.get(2).jawaban);
        tvChoice3.setText(currentQuestion.choices.get(3).jawaban);

        relChoice.setVisibility(View.VISIBLE);

        // After a 400 ms delay, the UI thread starts a fresh countdown and puts the click
        // listeners back, because a tapped choice lost its listener.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Thread.sleep(400);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // interrupt() wakes a sleeping countdown, and its stopRequested check
                            // then makes it return instead of ticking again.
                            if (countdownThread != null) {
                                countdownThread.cancel();
                                countdownThread.interrupt();
                            }

                            countdownThread = new CountdownThread();
                            countdownThread.start();

                            tvChoice0.setOnClickListener(answerClickListener);
                            tvChoice1.setOnClickListener(answerClickListener);
                            tvChoice2.setOnClickListener(answerClickListener);
                            tvChoice3.setOnClickListener(answerClickListener);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        };

        t.start();

    }

    /**
     * At one tick per 100 ms, left % 10 == 0 plays the timer sound about once a second. The bar is
     * sized in proportion, so 50 of 100 points left on a 1080 px screen gives 540 px, and a
     * negative width is clamped to 0.
     */
    private void updateTimer(int left) {
        if (leaving) return;

        tvTimer.setText(String.valueOf(left));

        if (left % 10 == 0)
            UiUtils.playSound(this, R.raw.timer, false, soundOn);

        int width = (int) (((float) left / (float) questionMaxPoint) * (float) screenWidth);
        if (width < 0)
            width = 0;
        ViewGroup.LayoutParams layoutParams = imTimerBar.getLayoutParams();
        layoutParams.width = width;
        imTimerBar.setLayoutParams(layoutParams);
    }

    // Moves on to the next question, or finishes the game when none are left.
    private void showNextQuestion() {
        if (leaving) return;

        Logger.log(match.key + " showNextQuestion");

        if (matchLeft)
            return;

        // Puts back the starting points the countdown used up, so the question object holds its
        // full value again.
        if (currentQuestion != null)
            currentQuestion.maxPoint = questionMaxPoint;//reset old maxPoint

        // Moves on only while a later question exists. With 10 questions, index 9 fails the test
        // (9 < 9) and the game finishes.
        if (questionIndex < match.questions.size() - 1) {
            questionIndex++;

            // Cancelled before showQuestion swaps currentQuestion, which keeps the old thread from
            // ticking the new question.
            if (countdownThread != null)
                countdownThread.cancel();

            if (questionIndex < match.questions.size()) {
                showQuestion(questionIndex);
            } else {
                Dispatcher.dispatch(this, "Soal habis");
                finishGame();
            }

        } else {
            Dispatcher.dispatch(this, "Soal habis");
            finishGame();
        }
    }

    private void finishGame() {
        if (leaving) return;

        // elapsedTime is the whole game length in ms and goes to the result screen as myTime.
        endTime = System.currentTimeMillis();
        elapsedTime = endTime - startTime;

        finished = true;
        gameCompleted = true;

        countdownThread.cancel();

        // Both values replace the running ones from updateSpeedAccuracy. For example, 420 earned
        // of 1000 possible gives speed 42, and 10 taps with 3 wrong gives accuracy 70. Timeouts
        // count as both a tap and a wrong answer.
        speed = (long) (((float) earnedPoints / (float) totalMaxPoints) * 100);
        accuracy = (long) ((((float) totalTaps - (float) wrongAnswers) / (float) totalTaps) * 100);

        Dispatcher.dispatch(this, "FINAL speed = " + speed + ", accuracy = " + accuracy);
        // Stats are written before goToResult finishes this screen.
        updateUserStats();
        goToResult();
    }

    private void updateUserStats() {
        // playCount already includes this game. A tie changes neither winCount nor loseCount.
        long playCount = GameSession.getInstance().getUser(this).playCount + 1;
        long loseCount = GameSession.getInstance().getUser(this).loseCount;
        long winCount = GameSession.getInstance().getUser(this).winCount;

        if (myScore > opponentScore)
            winCount++;
        else if (myScore < opponentScore)
            loseCount++;


        // Speed and accuracy are running averages. For example, a stored speed of 60 over 4 games
        // and this game's 42 give (60*4 + 42) / 5 = 56.4, which is stored as 56.
        float totalSpeedBeforeCurrent = (float) GameSession.getInstance().getUser(this).speed * (playCount - 1);
        long newSpeed = (long) ((totalSpeedBeforeCurrent + (float) speed) / (float) playCount);

        float totalAccuracyBeforeCurrent = (float) GameSession.getInstance().getUser(this).accuracy * (playCount - 1);
        long newAccuracy = (long) ((totalAccuracyBeforeCurrent + (float) accuracy) / (float) playCount);

        FirebaseRepository.updateUserStats(myUser.id, match.key, playCount, winCount, loseCount, newSpeed, newAccuracy);
    }

    private void goToResult() {
        if (leaving) return;

        // The result screen gets the final scores, stats and the serialized match. finish() keeps
        // back navigation from returning to a finished game.
        Intent intent = new Intent(this, GameResultVsRecordActivity.class);

        Bundle extras = new Bundle();
        extras.putInt("myCurrentScore", myScore);
        extras.putInt("opCurrentScore", opponentScore);
        extras.putString("matchId", match.key);
        extras.putString("whichIsMe", myRole);
        extras.putLong("mySpeed", speed);
        extras.putLong("myAccuracy", accuracy);
        extras.putLong("wrongAnswers", wrongAnswers);
        extras.putLong("rightAnswers", rightAnswers);
        extras.putLong("myTime", elapsedTime);
        extras.putSerializable("match", match);

        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    /**
     * Clicks are ignored while the flag is set, and a background thread clears it after msLock ms.
     */
    private void lockInput(final int msLock) {
        inputLocked = true;

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(msLock);
                    inputLocked = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        t.start();
    }

    /**
     * The sound, vibration, flash and 600 ms input lock happen on every wrong tap, and the
     * countdown keeps running.
     */
    private void onWrongAnswer() {
        wrongAnswers++;

        UiUtils.playSound(this, R.raw.wrong, false, soundOn);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
        UiUtils.fadeOut(relWrongFlash, 600);
        lockInput(600);

        // Integer half of the question's starting points, so 100 gives 50. A 1-point question
        // gives 0, so there is no deduction and no event.
        int penalty = questionMaxPoint / 2;

        if (penalty > 0) {
            deductScore(penalty);
            tvMyScoreChange.setText("-" + penalty);
            UiUtils.fadeOut(tvMyScoreChange, 500);

            addGameEvent("WRONG_ANSWER", -penalty);
        }
    }

    private void onRightAnswer() {
        // The countdown is stopped first so that maxPoint no longer changes while it is read as
        // the award.
        if (countdownThread != null)
            countdownThread.cancel();

        UiUtils.playSound(this, R.raw.right_b, false, soundOn);

        // The award is the points still left, so a faster answer scores more. A 100-point question
        // answered after 3 s (30 ticks) gives 70.
        int points = currentQuestion.maxPoint;

        rightAnswers++;
        answeredCount++;
        earnedPoints += points;

        // The share of points left, as a percentage; 70 of 100 gives 70.
        int percent = (int) (((float) questionPointsLeft / (float) questionMaxPoint) * 100);
        updateSpeedAccuracy(percent, true);

        UiUtils.fadeOut(relTrueFlash, 300);

        myScore += points;

        tvMyScoreChange.setText("+" + points);

        addGameEvent("RIGHT_ANSWER", points);

        UiUtils.fadeOut(tvMyScoreChange, 500);

        // totalScore is raised before the refresh, so the bars use the new total.
        totalScore += points;
        refreshMyScore();
        showNextQuestion();
    }

    /**
     * Each tapped choice loses its listener, so the same choice cannot be tapped twice for one
     * question. Input-locked taps are dropped before being counted.
     */
    private View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (inputLocked) return;

            v.setOnClickListener(null);
            totalTaps++;

            boolean isCorrect = false;

            int id = v.getId();

            // The view id maps to choice index 0 to 3 and its benar flag. Any other id keeps
            // isCorrect false and is handled as wrong.
            switch (id) {
                case R.id.tvChoice0:
                    isCorrect = currentQuestion.choices.get(0).benar;
                    break;
                case R.id.tvChoice1:
                    isCorrect = currentQuestion.choices.get(1).benar;
                    break;
                case R.id.tvChoice2:
                    isCorrect = currentQuestion.choices.get(2).benar;
                    break;
                case R.id.tvChoice3:
                    isCorrect = currentQuestion.choices.get(3).benar;
                    break;
            }

            if (isCorrect) {
                onRightAnswer();
            } else {
                ((View) v.getParent()).setAlpha(0.2f);
                v.setOnClickListener(null);
                onWrongAnswer();
            }
        }
    };

    /**
     * These running values are only logged, since finishGame recomputes speed and accuracy before
     * use. For example, a first right answer at 70 percent sets speed to (0 + 70) / 1 = 70.
     */
    private void updateSpeedAccuracy(int percent, boolean correctAns) {

        if (correctAns) {
            speed = (speed + percent) / answeredCount;
            float totalRightAnswer = (float) totalTaps + 1;
            accuracy = (long) (totalRightAnswer / 100f * 100f);
        } else {
            accuracy = (long) ((float) totalTaps / 100f * 100f);
        }

        Logger.log("speed = " + speed + ", accuracy = " + accuracy);
    }

    /**
     * Each tick lasts 100 ms and removes one point from both currentQuestion.maxPoint and
     * questionPointsLeft, so a 100-point question lasts about 10 s. cancel() always comes before
     * showQuestion swaps currentQuestion, and it is checked with the tick under one lock, so a
     * cancelled thread never ticks the next question.
     */
    private class CountdownThread extends Thread {
        /**
         * Volatile, so the check at the top of the loop sees a cancel made on the UI thread.
         */
        private volatile boolean stopRequested = false;

        synchronized void cancel() {
            stopRequested = true;
        }

        @Override
        public void run() {
            super.run();

            // The loop ends when the question's points reach 0, which means the time ran out.
            while (currentQuestion.maxPoint > 0) {

                if (stopRequested)
                    return;

                try {
                    Thread.sleep(100);
                    synchronized (this) {
                        if (stopRequested)
                            return;
                        currentQuestion.maxPoint--;
                        questionPointsLeft--;
                    }

                    // Only the UI thread may touch views, so the new value is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer(currentQuestion.maxPoint);
                        }
                    });

                } catch (InterruptedException e) {
                    Logger.log("Timer thread interupted");
                    e.printStackTrace();
                }
            }

            // On timeout, the question counts as a tap and a wrong answer with no score change.
            // Then the game moves on, unless a right answer already cancelled this thread and
            // moved on after the timeout was posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (stopRequested)
                        return;
                    cancel();

                    if (currentQuestion != null) {//make sure is not null
                        Logger.log("Soal ke-" + answeredCount + " Waktu habis");

                        answeredCount++;
                        totalTaps++;
                        wrongAnswers++;
                        updateSpeedAccuracy(0, false);

                        showNextQuestion();
                    }
                }
            });
        }
    }

    /**
     * Both score bars start at half the width. The recording logo marks this screen as a match
     * against a recording.
     */
    private void setupViews() {
        UiUtils.loadImage(myUser.picUrl, imMyPic);
        UiUtils.loadImage(opponentUser.picUrl, imOpPic);

        resetScoreBars();

        tvChoice0.setOnClickListener(answerClickListener);
        tvChoice1.setOnClickListener(answerClickListener);
        tvChoice2.setOnClickListener(answerClickListener);
        tvChoice3.setOnClickListener(answerClickListener);

        animatedTvSoal.setAnimateType(HTextViewType.EVAPORATE);

        crdRecLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Gives each side half the screen width and zero on both score labels.
     */
    private void resetScoreBars() {
        tvMyScore.setText(String.valueOf(0));
        tvOpScore.setText(String.valueOf(0));
        ViewGroup.LayoutParams myLayoutParams = imMyScoreBar.getLayoutParams();
        myLayoutParams.width = screenWidth / 2;
        ViewGroup.LayoutParams opLayoutParams = imOpScoreBar.getLayoutParams();
        opLayoutParams.width = screenWidth / 2;
        imMyScoreBar.setLayoutParams(myLayoutParams);
        imOpScoreBar.setLayoutParams(opLayoutParams);
    }

    // Refreshes the score display with the local player's current score.
    void refreshMyScore() {
        if (myRole.equals("u2")) {
        }

        updateScoreBars(myUser, myScore);
    }

    void updateScoreBars(User user, int score) {
        // With a total of 0, the bar split would divide by zero, so the bars keep their last
        // widths.
        if (totalScore == 0)
            return;

        // The crown shows while this score is above the rest of the total. For example, 100 of 150
        // on a 1080 px screen gives 720 px to my bar and 360 px to the opponent's.
        if (user.id.equals(myUser.id)) {
            if (score > totalScore - score) {
                imCrown.setVisibility(View.VISIBLE);
            } else {
                imCrown.setVisibility(View.GONE);
            }

            tvMyScore.setText(String.valueOf(score));
            int myWidth;
            int opWidth;
            // A negative own score gives the opponent's bar the whole width.
            if (score < 0) {
                opWidth = this.screenWidth;
                myWidth = 0;
            } else {
                myWidth = (int) (((float) score / (float) totalScore) * this.screenWidth);
                opWidth = (int) ((((float) totalScore - (float) score) / (float) totalScore) * this.screenWidth);
            }

            if (myWidth < 0) myWidth = 0;
            ViewGroup.LayoutParams myLayoutParams = imMyScoreBar.getLayoutParams();
            myLayoutParams.width = myWidth;
            imMyScoreBar.setLayoutParams(myLayoutParams);
            if (opWidth < 0) opWidth = 0;
            ViewGroup.LayoutParams opLayoutParams = imOpScoreBar.getLayoutParams();
            opLayoutParams.width = opWidth;
            imOpScoreBar.setLayoutParams(opLayoutParams);
        } else {
            tvOpScore.setText(String.valueOf(score));
            int opWidth = 0;
            int myWidth;
            // A negative opponent score gives the local bar the whole width and leaves the
            // opponent's at 0.
            if (score < 0) {
                myWidth = this.screenWidth;
            } else {
                myWidth = (int) ((((float) totalScore - (float) score) / (float) totalScore) * this.screenWidth);
                if (myWidth < 0 || myScore < 0)
                    myWidth = 0;

                opWidth = (int) (((float) score / (float) totalScore) * this.screenWidth);
                if (opWidth < 0) {
                    opWidth = 0;
                } else if (myScore <= 0) {
                    opWidth = this.screenWidth;
                }
            }

            ViewGroup.LayoutParams myLayoutParams = imMyScoreBar.getLayoutParams();
            myLayoutParams.width = myWidth;
            imMyScoreBar.setLayoutParams(myLayoutParams);
            ViewGroup.LayoutParams opLayoutParams = imOpScoreBar.getLayoutParams();
            opLayoutParams.width = opWidth;
            imOpScoreBar.setLayoutParams(opLayoutParams);
        }
    }

    /**
     * The penalty lowers both the local score and the combined total before the bars are redrawn.
     */
    private void deductScore(int points) {
        myScore -= points;
        totalScore -= points;
        refreshMyScore();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {


            // A challenge match swaps the shield icon for the friend-match drawable.
            if (extras.containsKey("isChallenge")) {
                challengeMode = extras.getBoolean("isChallenge", false);

                if (challengeMode) {
                    imShieldMode.setImageResource(R.drawable.shield_friend_match);
                }
            }

            // The match is rebuilt from the recording, and currentGame is created only here. A
            // null recording closes the screen, and onCreate then returns on the null currentGame.
            if (extras.containsKey("inputGameplayRecording")) {
                recordingModel = (GameRecordingRestModel) extras.getSerializable("inputGameplayRecording");
                if (recordingModel != null) {
                    replayMode = true;
                    recordingModel.data.getRecord();
                    match = recordingModel.data.getMatch(true, GameSession.getInstance().getUser(this));
                    this.currentGame = new CurrentGame(this.match, System.currentTimeMillis());
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Runs on every exitGame call, not only the first, so a second call cancels and finishes
     * again.
     */
    private void leaveMatch() {
        Logger.log(currentGame.match.key + " leaveTheMatch");
        // Setting matchLeft stops showNextQuestion from advancing any further.
        matchLeft = true;

        if (countdownThread != null)
            countdownThread.cancel();

        finish();
    }


    /**
     * The overlay shows that the opponent is done. The local player then has the remote-config
     * wait_time_after_opp_finished milliseconds left before finishGame is forced on the UI thread.
     */
    private void onOpponentFinished() {
        relFinishContainer.setVisibility(View.VISIBLE);
        imTali3.setVisibility(View.VISIBLE);
        imTali2.setVisibility(View.VISIBLE);

        long opponentFinishedThreadWait = FirebaseRemoteConfig.getInstance().getLong("wait_time_after_opp_finished");

        Thread t = new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(opponentFinishedThreadWait);
                    if (!finished) {//when we are not finished within x seconds...
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishGame();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        };

        t.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and consumes the key. finish() leads to onPause, which
        // runs exitGame.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        // Leaving the foreground ends the match: the status is reported, then the screen closes,
        // so a game is never resumed.
        exitGame();

        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * EventBus delivers this on the main thread. Only a message named CANCEL ends the game.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameStatusChanged(UserInfo info) {
        if (info.name.equals("CANCEL")) {
            exitGame();
        }
    }


    @Override
    public void onBackPressed() {
        exitGame();
        super.onBackPressed();
    }

    @Override
    public void onStop() {

        // onStop follows onPause, and the leaving flag stops the status from being reported twice.
        exitGame();
        super.onStop();
    }

    /**
     * gameCompleted is true only after finishGame ran, so a quit mid-game is reported as not
     * completed.
     */
    private void exitGame() {
        if (!leaving) {
            leaving = true;

            FirebaseRepository.setPlayerStatus(currentGame.match.key, myRole, gameCompleted);
        }

        leaveMatch();
    }

}
