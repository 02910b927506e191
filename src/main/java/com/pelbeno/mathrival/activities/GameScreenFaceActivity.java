/*
 * Runs a two-player quiz on one screen: both sides answer the same generated list of questions,
 * each at its own pace, with its own index, question timer and score. A background thread counts
 * down, then startRound gives each side its first question through askNextQuestion and
 * showQuestion, which starts one CountdownThread per side. A right answer cancels that side's
 * timer, adds the ticks left as points and asks that side's next question; a wrong one subtracts
 * half the question's maxPoint and leaves the timer running. The round ends for both sides as soon
 * as either side passes the last question. The shared gameStopped flag then keeps the countdown
 * thread, the timers and askNextQuestion from acting, and it does the same once the screen is
 * left.
 */
package com.pelbeno.mathrival.activities;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pelbeno.htextviewmodule.HTextView;
import com.pelbeno.mathrival.GameConstants;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.util.Dispatcher;
import com.pelbeno.mathrival.models.configs.Face2FaceGameConfig;
import com.pelbeno.mathrival.util.QuestionGenerator;
import com.pelbeno.mathrival.util.UiUtils;
import com.pelbeno.mathrival.views.VerticalLabelView;

import io.fabric.sdk.android.Fabric;

import java.util.List;

/**
 * Side 1 drives the views without the Op suffix and side 2 drives those with it; every method that
 * takes who or side uses this numbering, and any value other than 1 is handled as side 2.
 */
public class GameScreenFaceActivity extends BaseActivity {

    @BindView(R.id.counter)
    public TextView counter;

    @BindView(R.id.imTimerBar)
    public ImageView imTimerBar;
    @BindView(R.id.imTimerBarOp)
    public ImageView imTimerBarOp;

    @BindView(R.id.imMyCrown)
    public ImageView imMyCrown;
    @BindView(R.id.imOpCrown)
    public ImageView imOpCrown;
    @BindView(R.id.imMyWinLoseBg)
    public ImageView imMyWinLoseBg;
    @BindView(R.id.imOpWinLoseBg)
    public ImageView imOpWinLoseBg;

    @BindView(R.id.imMyScoreBar)
    public ImageView imMyScoreBar;
    @BindView(R.id.imOpScoreBar)
    public ImageView imOpScoreBar;

    @BindView(R.id.relMainGame)
    public RelativeLayout relMainGame;
    @BindView(R.id.relCountdown)
    public RelativeLayout relCountdown;
    @BindView(R.id.relResult)
    public RelativeLayout relResult;

    @BindView(R.id.relTrueFlash)
    public RelativeLayout relTrueFlash;
    @BindView(R.id.relTrueFlashOp)
    public RelativeLayout relTrueFlashOp;
    @BindView(R.id.relWrongFlash)
    public RelativeLayout relWrongFlash;
    @BindView(R.id.relWrongFlashOp)
    public RelativeLayout relWrongFlashOp;

    @BindView(R.id.tvTimer)
    public TextView tvTimer;
    @BindView(R.id.tvTimerOp)
    public TextView tvTimerOp;

    @BindView(R.id.tvCurrentSoalIdx)
    public TextView tvCurrentSoalIdx;
    @BindView(R.id.tvCurrentSoalIdxOp)
    public TextView tvCurrentSoalIdxOp;
    @BindView(R.id.tvNumOfQuestion)
    public TextView tvNumOfQuestion;
    @BindView(R.id.tvNumOfQuestionOp)
    public TextView tvNumOfQuestionOp;

    @BindView(R.id.tvMyScore)
    public VerticalLabelView tvMyScore;
    @BindView(R.id.tvOpScore)
    public VerticalLabelView tvOpScore;
    @BindView(R.id.tvDiff)
    public TextView tvDiff;
    @BindView(R.id.tvMyScoreChange)
    public TextView tvMyScoreChange;
    @BindView(R.id.tvOpScoreChange)
    public TextView tvOpScoreChange;


    @BindView(R.id.tvMyFinalScore)
    public TextView tvMyFinalScore;
    @BindView(R.id.tvOpFinalScore)
    public TextView tvOpFinalScore;
    @BindView(R.id.tvMyScoreNew)
    public TextView tvMyScoreNew;
    @BindView(R.id.tvOpScoreNew)
    public TextView tvOpScoreNew;
    @BindView(R.id.tvQuestionNum)
    public TextView tvQuestionNum;

    @BindView(R.id.animatedTvSoal)
    public HTextView tvSoal;
    @BindView(R.id.animatedTvSoalOpOp)
    public HTextView tvSoalOp;

    @BindView(R.id.tvChoice0)
    public TextView tvChoice0;
    @BindView(R.id.tvChoice1)
    public TextView tvChoice1;
    @BindView(R.id.tvChoice2)
    public TextView tvChoice2;
    @BindView(R.id.tvChoice3)
    public TextView tvChoice3;

    @BindView(R.id.tvChoice0Op)
    public TextView tvChoice0Op;
    @BindView(R.id.tvChoice1Op)
    public TextView tvChoice1Op;
    @BindView(R.id.tvChoice2Op)
    public TextView tvChoice2Op;
    @BindView(R.id.tvChoice3Op)
    public TextView tvChoice3Op;


    @BindView(R.id.tvMyWinLose)
    public TextView tvMyWinLose;
    @BindView(R.id.tvOpWinLose)
    public TextView tvOpWinLose;

    @BindView(R.id.lottieViewCrownMe)
    public LottieAnimationView crownMe;
    @BindView(R.id.lottieViewCrownOp)
    public LottieAnimationView crownOp;
    @BindView(R.id.lottieViewShrugMe)
    public LottieAnimationView shrugMe;
    @BindView(R.id.lottieViewShrugOp)
    public LottieAnimationView shrugOp;

    @BindView(R.id.cardPlay)
    public CardView cardPlay;
    @BindView(R.id.cardBack)
    public CardView cardBack;
    @BindView(R.id.cardSetting)
    public CardView cardSetting;

    /**
     * Both scores start at 0 in startCountdown and can go below zero, since a wrong answer
     * subtracts with no floor.
     */
    private int myScore;
    private int opScore;
    /**
     * Recomputed as myScore + opScore in updateScoreBars before it is used as a divisor.
     */
    private int totalScore;

    /**
     * Pixel size of the default display, read once in onCreate; the timer bars scale against the
     * width and the score bars against the height.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Written on the UI thread and read by the countdown thread and askNextQuestion; once true,
     * the countdown returns at its next tick, the queued startRound is skipped and no side gets a
     * new question. startCountdown sets it back to false.
     */
    boolean gameStopped;

    private InterstitialAd interstitialAd;

    /**
     * Filled on the countdown thread before the first second is shown and replaced on each
     * startCountdown; both sides index into this same list.
     */
    private List<Match.Question> questions;
    /**
     * The question each side is answering now, set by showQuestion and read by onChoiceClick to
     * check the chosen choice.
     */
    private Match.Question myQuestion;
    private Match.Question opQuestion;

    /**
     * Index of the next question to show for each side: showQuestion uses the current value and
     * askNextQuestion then increments it, so it is 1 while the first question is up.
     */
    private int myQuestionIndex;
    private int opQuestionIndex;

    /**
     * The running per-question timer of each side; it is replaced on each new question and
     * cancelled on a right answer, at round end and when the screen stops.
     */
    private CountdownThread myTimer;
    private CountdownThread opTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // The title feature has to be requested before setContentView, so these window settings
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_game_screen_face);
        ButterKnife.bind(this);

        // The display size is read before any bar is sized, because updateTimerBar and
        // updateScoreBars multiply by it.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;


        // The interstitial object always exists but is loaded only when the session is online;
        // leaveScreen checks the same flag before using it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        if (GameSession.getInstance().isOnline()) {
            loadAd();
        }

        // A three-second countdown leads straight into the first round.
        startCountdown(3);
    }

    @OnClick(R.id.cardPlay)
    public void play() {
        // The pulse runs for 200 ms and only its end triggers leaveScreen, so the press animation
        // finishes before a new round starts or the ad shows.
        UiUtils.pulse(cardPlay, 200, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                leaveScreen("PLAY");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @OnClick(R.id.cardBack)
    public void back() {
        // Same pulse as play, then leaves with BACK, which ends the activity.
        UiUtils.pulse(cardBack, 200, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                leaveScreen("BACK");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    @OnClick(R.id.cardSetting)
    public void onSettingClick() {
        // Setting the flag first makes the countdown thread and any queued startRound do nothing
        // once the settings screen opens; this activity is finished rather than kept behind it.
        gameStopped = true;
        startActivity(new Intent(this, SettingsFace2FaceGameActivity.class));
        finish();
    }


    /**
     * Resets both sides and shows the countdown layer, then a background thread generates the
     * questions and ticks down the seconds before startRound runs on the UI thread. PLAY also
     * restarts a round in place through this method, so every per-round field has to be reset
     * here.
     */
    private void startCountdown(final int seconds) {
        totalScore = 0;
        myScore = 0;
        opScore = 0;
        myQuestionIndex = 0;
        opQuestionIndex = 0;

        // Cleared here so a round restarted from the result screen, where pauseTimers set it, can
        // run.
        gameStopped = false;

        relResult.setVisibility(View.GONE);
        relCountdown.setVisibility(View.VISIBLE);
        relMainGame.setVisibility(View.VISIBLE);

        // Settings default to 20 questions and difficulty 1; the difficulty value indexes
        // GameConstants.difficultyLevels directly, so it has to be a valid index of that array.
        final int questionCount = Face2FaceGameConfig.getInt(this, "numberOfQuestions", 20);
        tvNumOfQuestion.setText(String.valueOf(questionCount));
        tvNumOfQuestionOp.setText(String.valueOf(questionCount));
        final int difficulty = Face2FaceGameConfig.getInt(this, "difficulty", 1);
        final String difficultyLevel = GameConstants.difficultyLevels[difficulty];
        tvDiff.setText(difficultyLevel);

        tvQuestionNum.setText(String.valueOf(questionCount));

        // Manage the countdown in a new thread
        Thread countdownThread = new Thread() {
            public void run() {
                super.run();

                // Generated off the UI thread; questions is assigned before the first tick, so
                // startRound, which runs after all ticks, sees the new list.
                questions = QuestionGenerator.generateQuestions(questionCount, difficulty);

                // Do the countdown
                try {
                    // With seconds = 3 the counter shows 3, 2 and 1 for one second each, and the
                    // flag is checked once per tick, so leaving the screen ends this thread within
                    // about a second.
                    for (int i = 0; i < seconds; i++) {
                        if (gameStopped) return;

                        final int j = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.playSound(GameScreenFaceActivity.this, R.raw.timer, false, soundOn);
                                counter.setText(String.valueOf(seconds - j));
                            }
                        });

                        Thread.sleep(1000);
                    }

                    // Do the actions after countdown is finished
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the flag can be set during
                            // the last sleep.
                            if (!gameStopped) {
                                startRound();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt ends the countdown without starting the round.
                    e.printStackTrace();
                }
            }
        };

        // Start the countdown thread
        countdownThread.start();
    }

    /**
     * Logs a PlayGame analytics event with the type and difficulty name, hides the countdown,
     * draws the score bars in their zero-score state and gives both sides their first question.
     */
    private void startRound() {
        CustomEvent answer = new CustomEvent(
                "PlayGame");
        answer.putCustomAttribute("type", "face2face");
        int difficulty = Face2FaceGameConfig.getInt(this, "difficulty", 1);
        String difficultyLevel = GameConstants.difficultyLevels[difficulty];
        answer.putCustomAttribute("difficultyLevel", difficultyLevel);
        UiUtils.logEvent(answer);

        relCountdown.setVisibility(View.GONE);

        updateScoreBars();

        askFirstQuestions();
    }

    private void askFirstQuestions() {
        askNextQuestion(1);
        askNextQuestion(2);
    }

    /**
     * Shows the side's next question, or ends the round once that side's index has passed the last
     * question. With 20 questions the index reaches 20 when the 20th is shown, so the next call
     * ends the round. It does nothing after gameStopped is set, so a late expiry or answer cannot
     * show a new question.
     */
    private void askNextQuestion(int who) {
        if (!gameStopped)
            if (who == 1) {
                if (myQuestionIndex < questions.size()) {
                    showQuestion(1, myQuestionIndex);
                    myQuestionIndex++;
                } else {
                    showRoundResult(1);
                }
            } else {
                if (opQuestionIndex < questions.size()) {
                    showQuestion(2, opQuestionIndex);
                    opQuestionIndex++;
                } else {
                    showRoundResult(2);
                }
            }
    }

    /**
     * Ends the round for both sides as soon as either one finishes: timers stop and gameStopped is
     * set, then the final scores decide the crowns, shrug animations, labels and which side's
     * background gets the highlight colour. Equal scores, including 0 and 0, give a draw with
     * neither side highlighted.
     */
    private void showRoundResult(int who) {
        UiUtils.playSound(this, R.raw.backsound_a, false, soundOn);
        pauseTimers();

        Dispatcher.dispatch(this, who + " finished!!!");

        tvMyFinalScore.setText(String.valueOf(myScore));
        tvOpFinalScore.setText(String.valueOf(opScore));

        relMainGame.setVisibility(View.GONE);
        if (myScore > opScore) {
            crownMe.setVisibility(View.VISIBLE);
            crownOp.setVisibility(View.GONE);

            shrugMe.setVisibility(View.GONE);
            shrugOp.setVisibility(View.VISIBLE);

            tvMyWinLose.setText("YOU WIN!");
            tvOpWinLose.setText("YOU LOSE");
            imMyWinLoseBg.setBackgroundColor(ContextCompat.getColor(this, R.color.main_yellow));
            imOpWinLoseBg.setBackgroundColor(Color.parseColor("#aaffffff"));
        } else if (myScore == opScore) {
            crownMe.setVisibility(View.GONE);
            crownOp.setVisibility(View.GONE);

            shrugMe.setVisibility(View.GONE);
            shrugOp.setVisibility(View.GONE);

            tvMyWinLose.setText("DRAW");
            tvOpWinLose.setText("DRAW");
            imMyWinLoseBg.setBackgroundColor(Color.parseColor("#aaffffff"));
            imOpWinLoseBg.setBackgroundColor(Color.parseColor("#aaffffff"));
        } else {
            crownMe.setVisibility(View.GONE);
            crownOp.setVisibility(View.VISIBLE);

            shrugMe.setVisibility(View.VISIBLE);
            shrugOp.setVisibility(View.GONE);

            tvMyWinLose.setText("YOU LOSE");
            tvOpWinLose.setText("YOU WIN!");
            imMyWinLoseBg.setBackgroundColor(Color.parseColor("#aaffffff"));
            imOpWinLoseBg.setBackgroundColor(ContextCompat.getColor(this, R.color.main_yellow));
        }

        relResult.setVisibility(View.VISIBLE);
    }

    /**
     * Handles all eight choice buttons: the view id picks the side and the choice index 0 to 3,
     * and that choice's benar flag decides the outcome. For maxPoint 50, a right answer after 2
     * seconds (20 ticks) gives 30 points. A wrong answer costs maxPoint / 2 with integer division,
     * 25 here, and keeps the same question and timer so the side can try again.
     */
    @OnClick({R.id.tvChoice0, R.id.tvChoice1, R.id.tvChoice2, R.id.tvChoice3, R.id.tvChoice0Op, R.id.tvChoice1Op, R.id.tvChoice2Op, R.id.tvChoice3Op})
    public void onChoiceClick(View view) {

        // The current questions normally come from showQuestion; these lines fill them only when a
        // side has none yet, taking the question at that side's current index.
        if (myQuestion == null) myQuestion = questions.get(myQuestionIndex);
        if (opQuestion == null) opQuestion = questions.get(opQuestionIndex);

        boolean benar = false;

        switch (view.getId()) {
            case R.id.tvChoice0:
                benar = myQuestion.choices.get(0).benar;
                break;
            case R.id.tvChoice1:
                benar = myQuestion.choices.get(1).benar;
                break;
            case R.id.tvChoice2:
                benar = myQuestion.choices.get(2).benar;
                break;
            case R.id.tvChoice3:
                benar = myQuestion.choices.get(3).benar;
                break;
            case R.id.tvChoice0Op:
                benar = opQuestion.choices.get(0).benar;
                break;
            case R.id.tvChoice1Op:
                benar = opQuestion.choices.get(1).benar;
                break;
            case R.id.tvChoice2Op:
                benar = opQuestion.choices.get(2).benar;
                break;
            case R.id.tvChoice3Op:
                benar = opQuestion.choices.get(3).benar;
                break;
        }

        if (view.getId() == R.id.tvChoice0
                || view.getId() == R.id.tvChoice1
                || view.getId() == R.id.tvChoice2
                || view.getId() == R.id.tvChoice3) {
            if (benar) {
                // No points are given while the side has no timer; cancel stops that timer before
                // awardPoints asks the next question, so its expiry callback does not advance the
                // side a second time.
                if (myTimer != null) {
                    int remaining = myTimer.getRemaining();
                    myTimer.cancel();
                    awardPoints(1, remaining);
                }
            } else {
                deductPoints(1, myQuestion.maxPoint / 2);
            }
        } else if (view.getId() == R.id.tvChoice0Op
                || view.getId() == R.id.tvChoice1Op
                || view.getId() == R.id.tvChoice2Op
                || view.getId() == R.id.tvChoice3Op) {
            if (benar) {
                if (opTimer != null) {
                    int remaining = opTimer.getRemaining();
                    opTimer.cancel();
                    awardPoints(2, remaining);
                }
            } else {
                deductPoints(2, opQuestion.maxPoint / 2);
            }
        }
    }

    /**
     * Subtracts the deduction from the side's score, plays the wrong sound, fades that side's
     * flash and shows the amount as a negative change label, then redraws the bars; it never moves
     * to another question.
     */
    private void deductPoints(int who, int deduction) {
        UiUtils.playSound(this, R.raw.wrong, false, soundOn);
        if (who == 1) {
            myScore -= deduction;
            UiUtils.fadeOut(relWrongFlash, 300);
            UiUtils.fadeOut(relWrongFlash, 300);

            tvMyScoreChange.setText("-" + deduction);
            UiUtils.fadeOut(tvMyScoreChange, 500);
        } else {
            opScore -= deduction;
            UiUtils.fadeOut(relWrongFlashOp, 300);

            tvOpScoreChange.setText("-" + deduction);
            UiUtils.fadeOut(tvOpScoreChange, 500);
        }

        updateScoreBars();
    }

    /**
     * Adds the bonus, shows it as a positive change, redraws the bars, then asks that side's next
     * question, which ends the round if that was the last one.
     */
    private void awardPoints(int who, int bonus) {
        UiUtils.playSound(this, R.raw.right_b, false, soundOn);
        if (who == 1) {
            myScore += bonus;
            UiUtils.fadeOut(relTrueFlash, 300);

            tvMyScoreChange.setText("+" + bonus);
            UiUtils.fadeOut(tvMyScoreChange, 500);
        } else {
            opScore += bonus;
            UiUtils.fadeOut(relTrueFlashOp, 300);

            tvOpScoreChange.setText("+" + bonus);
            UiUtils.fadeOut(tvOpScoreChange, 500);
        }
        updateScoreBars();

        askNextQuestion(who);
    }

    /**
     * Puts the question at index on the given side and shows index + 1 as its 1-based position. It
     * fills the four choice labels from choices 0 to 3, so each question must hold at least four
     * choices. The side's old timer is cancelled and interrupted before a new one starts at the
     * question's maxPoint.
     */
    private void showQuestion(int who, int index) {
        Match.Question question = questions.get(index);
        if (who == 1) {
            myQuestion = question;
            tvSoal.animateText(question.soal);
            tvCurrentSoalIdx.setText(String.valueOf(index + 1));
            tvChoice0.setText(question.choices.get(0).jawaban);
            tvChoice1.setText(question.choices.get(1).jawaban);
            tvChoice2.setText(question.choices.get(2).jawaban);
            tvChoice3.setText(question.choices.get(3).jawaban);
            if (myTimer != null) {
                myTimer.cancel();
                // The interrupt wakes the old thread from its sleep; its loop then sees stopped
                // and returns instead of ticking again.
                myTimer.interrupt();
            }
            myTimer = new CountdownThread(index, who);
            myTimer.start();
        } else {
            opQuestion = question;
            tvSoalOp.animateText(question.soal);
            tvCurrentSoalIdxOp.setText(String.valueOf(index + 1));
            tvChoice0Op.setText(question.choices.get(0).jawaban);
            tvChoice1Op.setText(question.choices.get(1).jawaban);
            tvChoice2Op.setText(question.choices.get(2).jawaban);
            tvChoice3Op.setText(question.choices.get(3).jawaban);
            if (opTimer != null) {
                opTimer.cancel();
                opTimer.interrupt();
            }
            opTimer = new CountdownThread(index, who);
            opTimer.start();
        }
    }

    /**
     * Counts one question's time in 100 ms ticks, from maxPoint down to 0, and posts each tick to
     * updateTimerBar; maxPoint 50 lasts 5 seconds. Reaching 0 without being cancelled asks the
     * side's next question, so a question that times out scores nothing.
     */
    public class CountdownThread extends Thread {

        /**
         * Ticks left, which is also the score a right answer earns at this moment.
         */
        private int remaining;
        private int maxTime;
        private int index;
        private Match.Question question;
        private int side;
        /**
         * Set by cancel from the UI thread and checked before each tick and again before the
         * expiry callback.
         */
        boolean stopped;

        public CountdownThread(int index, int side) {
            this.index = index;
            // Reads the question from the list when constructed, so the list must already hold
            // index.
            this.question = questions.get(index);
            this.maxTime = question.maxPoint;
            this.remaining = question.maxPoint;
            this.side = side;
        }

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            while (remaining > 0) {
                if (stopped) return;
                try {
                    Thread.sleep(100);
                    remaining--;
                    updateTimerBar(remaining, maxTime, side);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A right answer in the last tick cancels this timer and has already asked
                    // the next question.
                    if (!stopped) {
                        askNextQuestion(side);
                    }
                }
            });
        }

        public int getRemaining() {
            return remaining;
        }
    }

    /**
     * Posts to the UI thread because it is called from a CountdownThread. The bar width is the
     * share of time left times the screen width: 30 of 50 ticks on a 1080-pixel screen gives 648
     * pixels, while the label shows the raw ticks.
     */
    private void updateTimerBar(final int remaining, final int maxTime, final int side) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (side == 1) {
                    tvTimer.setText(String.valueOf(remaining));
                    int width = (int) (((float) remaining / maxTime) * screenWidth);
                    // Keeps the width at zero or more.
                    if (width < 0) width = 0;

                    ViewGroup.LayoutParams params = imTimerBar.getLayoutParams();
                    params.width = width;
                    imTimerBar.setLayoutParams(params);
                } else {
                    tvTimerOp.setText(String.valueOf(remaining));
                    int width = (int) (((float) remaining / maxTime) * screenWidth);
                    if (width < 0) width = 0;

                    ViewGroup.LayoutParams params = imTimerBarOp.getLayoutParams();
                    params.width = width;
                    imTimerBarOp.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Shows a crown on the leading side and none on a tie, and sizes each score bar by its share
     * of the combined score.
     */
    private void updateScoreBars() {
        totalScore = myScore + opScore;
        if (myScore > opScore) {
            imMyCrown.setVisibility(View.VISIBLE);
            imOpCrown.setVisibility(View.GONE);
        } else if (opScore > myScore) {
            imMyCrown.setVisibility(View.GONE);
            imOpCrown.setVisibility(View.VISIBLE);
        } else {
            imMyCrown.setVisibility(View.GONE);
            imOpCrown.setVisibility(View.GONE);
        }
        // Shares are drawn only when the two scores don't sum to zero, which avoids dividing by
        // zero; otherwise (a new round, or scores that cancel out such as 10 and -10) the labels
        // show the scores and both bars go back to their starting height.
        if (totalScore != 0) {
            // Shares can exceed 1 or go negative when a score is negative: 30 and -10 give a total
            // of 20, so side 1's share is 1.5 and side 2's is -0.5, which is drawn as height 0.
            float myScorePercent = ((float) myScore / (float) totalScore);
            float opScorePercent = ((float) opScore / (float) totalScore);
            tvMyScoreNew.setText(String.valueOf(myScore));
            tvOpScoreNew.setText(String.valueOf(opScore));

            ViewGroup.LayoutParams myParams = imMyScoreBar.getLayoutParams();
            // With 30 and 10 the shares are 0.75 and 0.25, so side 1's bar takes three quarters of
            // the screen height.
            float height = (myScorePercent * screenHeight);
            if (height > 0) myParams.height = (int) (height);
            else myParams.height = 0;
            imMyScoreBar.setLayoutParams(myParams);

            ViewGroup.LayoutParams opParams = imOpScoreBar.getLayoutParams();
            height = (opScorePercent * screenHeight);
            if (height > 0) opParams.height = (int) (height);
            else opParams.height = 0;
            imOpScoreBar.setLayoutParams(opParams);
        } else {
            tvMyScoreNew.setText(String.valueOf(myScore));
            tvOpScoreNew.setText(String.valueOf(opScore));
            // Height 0 with equal weights, as in the layout: the two bars split the screen.
            ViewGroup.LayoutParams myParams = imMyScoreBar.getLayoutParams();
            myParams.height = 0;
            imMyScoreBar.setLayoutParams(myParams);
            ViewGroup.LayoutParams opParams = imOpScoreBar.getLayoutParams();
            opParams.height = 0;
            imOpScoreBar.setLayoutParams(opParams);
        }
    }

    /**
     * Leaving the foreground ends the game and finishes the activity; a game is never paused and
     * resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopAndFinish();
    }

    /**
     * The system back key takes the same path as the back card, including the ad when one is
     * loaded.
     */
    @Override
    public void onBackPressed() {
        leaveScreen("BACK");
    }

    /**
     * Runs the same stop as onPause, which has already been called by this point.
     */
    @Override
    public void onStop() {
        super.onStop();

        stopAndFinish();
    }

    /**
     * Sets gameStopped and cancels both timers so no background work acts on the activity after
     * finish.
     */
    private void stopAndFinish() {
        gameStopped = true;
        if (myTimer != null) myTimer.cancel();
        if (opTimer != null) opTimer.cancel();
        finish();
    }

    /**
     * Stops the game like stopAndFinish but keeps the activity open so the result screen can be
     * shown.
     */
    private void pauseTimers() {
        gameStopped = true;
        if (myTimer != null) myTimer.cancel();
        if (opTimer != null) opTimer.cancel();
    }

    private void loadAd() {
        requestAd();
    }

    /**
     * Each request loads interstitialAd for one later show; leaveScreen requests again on PLAY so
     * a later exit can show an ad.
     */
    private void requestAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Chooses between BACK, which always ends the activity, and PLAY, which starts another round.
     * Online with a loaded ad, the ad is shown and the choice waits until it is closed; PLAY then
     * opens a fresh instance of this activity and finishes this one. With no ad loaded, or
     * offline, PLAY restarts the countdown in this same instance, requesting a new ad first when
     * online.
     */
    private void leaveScreen(final String action) {
        if (GameSession.getInstance().isOnline()) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (action.equals("BACK")) {
                            stopAndFinish();
                            finish();
                        } else {
                            requestAd();
                            restartActivity();
                            finish();
                        }
                    }
                });
            } else {
                if (action.equals("BACK")) {
                    stopAndFinish();
                    finish();
                } else {
                    requestAd();
                    startCountdown(3);
                }
            }
        } else {
            if (action.equals("BACK")) {
                stopAndFinish();
                finish();
            } else
                startCountdown(3);
        }
    }

    /**
     * Only starts the new instance; the caller finishes the current one.
     */
    private void restartActivity() {
        startActivity(new Intent(this, GameScreenFaceActivity.class));
    }
}
