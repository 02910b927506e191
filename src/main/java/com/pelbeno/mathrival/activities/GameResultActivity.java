/*
 * Shows the end-of-match screen for a two-player match and lets the player share it. The intent
 * supplies the match, which side is "me" ("u1" or "u2") and this player's stats; these fill a
 * temporary panel while a Firebase listener watches the opponent's status. The opponent's status
 * turning "FINISHED" or "DISCONNECTED", or a 10-second timeout, reveals the final panel after a
 * further 3 seconds: names, scores, proportional score bars, a win or lose image and confetti.
 * Sharing saves a JPEG capture of relResult once storage permission is held, and back press may
 * show an interstitial ad before finishing.
 */
package com.pelbeno.mathrival.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.data.FirebaseRepository;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;

import io.fabric.sdk.android.Fabric;
import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class GameResultActivity extends BaseActivity {
    /**
     * Four confetti colours for a win, against the single dark colour used for a loss.
     */
    private static int[] winColors = {
            Color.parseColor("#fde14f"), Color.parseColor("#6865fe"),
            Color.parseColor("#fa3763"), Color.parseColor("#41e2ac")};

    private static int[] loseColors = {
            Color.parseColor("#142133")};

    /**
     * A win mixes rectangles and circles; a loss uses circles only.
     */
    private static Shape[] winShapes = {Shape.RECT, Shape.CIRCLE};
    private static Shape[] loseShapes = {Shape.CIRCLE};

    @BindView(R.id.relTemp)
    public RelativeLayout relTemp;

    @BindView(R.id.relResult)
    public RelativeLayout relResult;

    @BindView(R.id.relWaitOp)
    public RelativeLayout relWaitOp;

    @BindView(R.id.relShare)
    public RelativeLayout relShare;

    @BindView(R.id.relMark)
    public RelativeLayout relMark;

    @BindView(R.id.imMyPic)
    public ImageView imMyPic;

    @BindView(R.id.imOpPic)
    public ImageView imOpPic;

    @BindView(R.id.imMyScoreBar)
    public ImageView imMyScoreBar;

    @BindView(R.id.imOpScoreBar)
    public ImageView imOpScoreBar;

    @BindView(R.id.viewKonfetti)
    public KonfettiView viewKonfetti;

    @BindView(R.id.imWinOrLose)
    public ImageView imWinOrLose;

    @BindView(R.id.tvMyName)
    public TextView tvMyName;

    @BindView(R.id.tvMyScore)
    public TextView tvMyScore;

    @BindView(R.id.tvOpName)
    public TextView tvOpName;

    @BindView(R.id.tvOpScore)
    public TextView tvOpScore;

    //temp
    @BindView(R.id.imTempMyPic)
    public ImageView imTempMyPic;

    @BindView(R.id.imTempOpPic)
    public ImageView imTempOpPic;

    @BindView(R.id.tvTempOpName)
    public TextView tvTempOpName;

    @BindView(R.id.tvTempScore)
    public TextView tvTempScore;

    @BindView(R.id.tvTempTime)
    public TextView tvTempTime;

    @BindView(R.id.tvTempSpeed)
    public TextView tvTempSpeed;

    @BindView(R.id.tvTempAccuracy)
    public TextView tvTempAccuracy;

    @BindView(R.id.tvTempWrong)
    public TextView tvTempWrong;

    @BindView(R.id.tvTempRight)
    public TextView tvTempRight;


    /**
     * Holds the most recently built confetti emitter, replaced each time a result is shown.
     */
    ParticleSystem konfettiController;
    private DatabaseReference matchRef;
    /**
     * whichIsMe is "u1" or "u2" and picks which half of the match is this player throughout the
     * class.
     */
    private String whichIsMe, matchId;
    private Match match;
    private User myUser;
    /**
     * This player's own stats from the intent, shown only in the temporary panel; the final panel
     * uses the scores stored in the match.
     */
    long myCurrentScore, myTime, mySpeed, myAccuracy;
    private int screenWidth, screenHeight;
    int wrongAnswers, rightAnswers;
    /**
     * Set only by the reveal timeout; once true, further match updates are ignored.
     */
    boolean resultReady;
    /**
     * Recomputed on every reveal; a tie counts as a win because both branches compare with >=.
     */
    private boolean iWon;
    private InterstitialAd interstitialAd;

    /**
     * Each snapshot replaces the match with the stored copy, so the scores shown come from the
     * database rather than from the intent extras.
     */
    ValueEventListener matchListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (resultReady) {
                return;
            }

            // The snapshot's key is copied into both key and id so later code can use either
            // field.
            match = dataSnapshot.getValue(Match.class);
            match.key = dataSnapshot.getKey();
            match.id = match.key;

            // Only the opponent's status matters: for u1 that is u2Status, and the reverse. A null
            // status or any other value leaves the waiting panel up until the next update or the
            // timeout.
            if (whichIsMe.equals("u1")) {
                if (match.u2Status != null && match.u2Status.equals("FINISHED")) {
                    showResult();
                }else if (match.u2Status != null && match.u2Status.equals("DISCONNECTED")) {
                    showDisconnectResult();
                }
            } else {
                if (match.u1Status != null && match.u1Status.equals("FINISHED")) {
                    showResult();
                } else if (match.u1Status != null && match.u1Status.equals("DISCONNECTED")) {
                    showDisconnectResult();
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Runs the setup in a fixed order: window flags, layout, view binding, screen size, then the
     * intent extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_game_result);
        // Binding must happen before loadIntentExtras, because bindPlayerInfo writes into the
        // bound views straight away.
        ButterKnife.bind(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width is the full length for the two score bars and the horizontal span for
        // confetti emission.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // The drawing cache is enabled so the result panel can later be captured as a bitmap for
        // sharing; each capture rebuilds it.
        relResult.setDrawingCacheEnabled(true);


        // Reads the match, fills the temporary panel, starts observing the match and schedules the
        // timed reveal.
        loadIntentExtras();
        UiUtils.playSound(this, R.raw.backsound_a, false, soundOn);

        // Logs one analytics event per result screen, tagged with the type "vsRandom".
        CustomEvent e = new CustomEvent("GameResult");
        e.putCustomAttribute("type", "vsRandom");
        UiUtils.logEvent(e);

    }

    /**
     * Does nothing until the result panel is visible. Without storage permission the request is
     * started instead, and sharing resumes in onRequestPermissionsResult.
     */
    @OnClick(R.id.relShare)
    public void onShareClick() {
        if (relResult.getVisibility() == View.VISIBLE) {
            if (isStoragePermissionGranted()) {
                shareScreenshot();
            }
        }

    }

    /**
     * Hides the share button and shows relMark before the capture, then reverses both once the
     * capture has finished.
     */
    private void shareScreenshot() {
        relShare.setVisibility(View.GONE);
        relMark.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                try {
                    // The 600 ms pause on a background thread lets the visibility changes be drawn
                    // before the view is captured; capture, save and share then run back on the UI
                    // thread.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Answers.getInstance().logShare(new ShareEvent().putMethod("GameResult"));
                        // The file name carries the current time in milliseconds, such as
                        // mr_1234567890123.jpg, so each share writes a new file. A null bitmap or
                        // a failed save skips sharing quietly.
                        Bitmap bitmap = UiUtils.getViewBitmap(relResult, false);
                        if (bitmap != null) {
                            File dir = getScreenshotDirectory(GameResultActivity.this);
                            File f = saveBitmap(bitmap, "mr_" + System.currentTimeMillis() + ".jpg", dir);
                            if (f != null) {
                                shareImage(f);
                            }
                        }

                        // The share button and relMark are restored whether or not the image was
                        // saved.
                        relShare.setVisibility(View.VISIBLE);
                        relMark.setVisibility(View.GONE);
                    }
                });

            }
        }.start();


    }

    /**
     * Returns true only when write access is already held. Otherwise it asks for it with request
     * code 1 and returns false, so the caller must wait for the permission callback.
     */
    public boolean isStoragePermissionGranted() {
        boolean granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("DNY PERMISSION", "Permission is granted");
                granted = true;
            } else {
                Log.v("DNY PERMISSION", "Permission is revoked");
                ActivityCompat.requestPermissions(GameResultActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                granted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("DNY PERMISSION", "Permission is granted");
            granted = true;
        }

        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is not checked: any grant whose first result is PERMISSION_GRANTED
        // triggers a share. A denial or an empty result array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("DNY PERMISSION", "Permission: " + permissions[0] + "was " + grantResults[0]);
            shareScreenshot();
        }
    }

    /**
     * The directory is created if absent. A write failure is logged and gives null, so nothing
     * unwritten is shared.
     */
    public static File saveBitmap(Bitmap bm, String fileName, File dir) {
                 final String dirPath = dir.getAbsolutePath();
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The output path joins the directory path and the given name. On success the file
                // holds a JPEG at quality 95.
                File fileWithinMyDir = new File(dir.getAbsolutePath(), fileName);
                try {
                FileOutputStream out = new FileOutputStream(fileWithinMyDir);
                bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.flush();
                out.close();
        } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return fileWithinMyDir;
    }

    /**
     * Builds the path under the app's own external Pictures directory in a "MathRivals" subfolder.
     * mkdir creates only that last level, and a failed create still returns the same File.
     */
    public static File getScreenshotDirectory(Context ctx) {
        final File dir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MathRivals");
        if (!dir.exists()) {
                if (dir.mkdir()) {
                    Log.e("Create Directory", "Main Directory Created : " + dir);
                }
            }
        return dir;
    }

    private void shareImage(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "Share");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share"));
    }


    /**
     * Expects all of these extras to be present. The match must be read before myUser, which is
     * taken from its u1 or u2 side.
     */
    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        matchId = extras.getString("matchId");
        whichIsMe = extras.getString("whichIsMe");
        match = (Match) extras.getSerializable("match");
        myUser = (whichIsMe.equals("u1")) ? match.u1 : match.u2;


        // The score is read as an int and the other stats as longs. The two answer counts are
        // stored as longs and narrowed to int here.
        myCurrentScore = extras.getInt("myCurrentScore");
        mySpeed = extras.getLong("mySpeed");
        myAccuracy = extras.getLong("myAccuracy");
        myTime = extras.getLong("myTime");
        wrongAnswers = (int) extras.getLong("wrongAnswers");
        rightAnswers = (int) extras.getLong("rightAnswers");

        // Runs after the stats above are set, since the temporary panel shows them.
        bindPlayerInfo();

        // The match's key from the serialized extra names the database node to observe; the
        // returned reference is kept so the listener can be detached later.
        matchRef = FirebaseRepository.observeMatch(match.key, matchListener, false);


        // The ad is only created when online. finishWithAd checks that it exists before touching
        // it, since the device may come online later.
        if (GameSession.getInstance().isOnline()) {
            loadInterstitialAd();
        }

        // Shows the result after 10 seconds even if the opponent never reports a status.
        scheduleDelayedReveal(10);

    }


    /**
     * Sleeps sec * 1000 ms on a background thread, so 10 gives 10000 ms, then hands off to the UI
     * thread. An interrupt skips the reveal entirely.
     */
    private void scheduleDelayedReveal(int sec) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(sec * 1000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRevealTimeout();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sets resultReady first so later snapshots are ignored, and detaches the listener when one is
     * attached. It then reveals using whatever match data is currently held.
     */
    private void onRevealTimeout() {
        resultReady = true;
        if (matchRef != null) {
            matchRef.removeEventListener(matchListener);
        }
        showResult();
    }

    /**
     * Fills the temporary panel: the opponent's name, both pictures, and this player's own stats
     * from the intent.
     */
    private void bindPlayerInfo() {
        if (whichIsMe.equals("u1")) {
            tvTempOpName.setText(match.u2.name);

            UiUtils.loadImage(match.u1.picUrl, imTempMyPic);
            UiUtils.loadImage(match.u2.picUrl, imTempOpPic);
        } else {
            tvTempOpName.setText(match.u1.name);

            UiUtils.loadImage(match.u2.picUrl, imTempMyPic);
            UiUtils.loadImage(match.u1.picUrl, imTempOpPic);
        }

        // The duration is formatted by UiUtils; the other numbers are shown as raw values.
        String timeStr = UiUtils.formatDuration(myTime);
        tvTempScore.setText(String.valueOf(myCurrentScore));
        tvTempTime.setText(timeStr);
        tvTempSpeed.setText(String.valueOf(mySpeed));
        tvTempAccuracy.setText(String.valueOf(myAccuracy));
        tvTempWrong.setText(String.valueOf(wrongAnswers));
        tvTempRight.setText(String.valueOf(rightAnswers));
    }

    /**
     * Builds the same final panel as showResult after the same 3-second delay. It is reached when
     * the opponent's status is "DISCONNECTED".
     */
    private void showDisconnectResult() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (whichIsMe.equals("u1")) {
                                // The outcome comes from the stored match scores, not from
                                // myCurrentScore.
                                iWon = match.u1Score >= match.u2Score;

                                tvMyName.setText(match.u1.name);
                                tvMyScore.setText(String.valueOf(match.u1Score));

                                tvOpName.setText(match.u2.name);
                                tvOpScore.setText(String.valueOf(match.u2Score));

                                UiUtils.loadImage(match.u1.picUrl, imMyPic);
                                UiUtils.loadImage(match.u2.picUrl, imOpPic);
                            } else {
                                iWon = match.u2Score >= match.u1Score;

                                tvMyName.setText(match.u2.name);
                                tvMyScore.setText(String.valueOf(match.u2Score));

                                tvOpName.setText(match.u1.name);
                                tvOpScore.setText(String.valueOf(match.u1Score));

                                UiUtils.loadImage(match.u2.picUrl, imMyPic);
                                UiUtils.loadImage(match.u1.picUrl, imOpPic);
                            }

                            // Both calls resize both bars. With non-negative scores the second
                            // call produces the same widths as the first.
                            updateScoreBars(match.u1, match.u1Score);
                            updateScoreBars(match.u2, match.u2Score);

                            if (iWon) {
                                konfettiController = viewKonfetti.build()
                                        .addColors(winColors)
                                        .setDirection(0d, 359d)
                                        .setSpeed(2f, 10f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(winShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)
                                        })
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                // Emits 300 particles per second for up to 30 * 60 * 1000 =
                                // 1,800,000 ms, which is thirty minutes.
                                konfettiController.streamFor(300, 30 * 60 * 1000);
                                imWinOrLose.setImageResource(R.drawable.winner);
                            } else {
                                konfettiController = viewKonfetti.build()
                                        .addColors(loseColors)
                                        .setDirection(90d)
                                        .setSpeed(2f, 10f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(loseShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)
                                        })
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                // A loss emits only 50 particles per second in a single 90-degree
                                // direction, for the same thirty minutes.
                                konfettiController.streamFor(50, 30 * 60 * 1000);
                                imWinOrLose.setImageResource(R.drawable.loser_b);
                            }


                            // Swaps the waiting panel for the result panel and enables sharing,
                            // which onShareClick requires.
                            relResult.setVisibility(View.VISIBLE);
                            relShare.setVisibility(View.VISIBLE);
                            relWaitOp.setVisibility(View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Splits screenWidth between the two bars in proportion to the scores, and rewrites the score
     * text for the side that user is on. For example, with u1Score 30, u2Score 10 and width 1080,
     * a total of 40 gives bars of 30/40 × 1080 = 810 and 10/40 × 1080 = 270.
     */
    void updateScoreBars(User user, int score) {
        int totalScore = match.u1Score + match.u2Score;
        int myBarW = 0;
        int opBarW = 0;
        // Sides are told apart by comparing user ids with myUser, not by whichIsMe.
        if (user.id.equals(myUser.id)) {
            tvMyScore.setText(String.valueOf(score));
            // A negative score gives its owner a zero-width bar and the other side the full width.
            // Any negative result after the float math is clamped to 0 below.
            myBarW = score < 0 ? 0 : (int) ((float) score / (float) totalScore * (float) screenWidth);
            opBarW = score < 0 ? screenWidth : (int) (((float) totalScore - (float) score) / (float) totalScore * (float) screenWidth);

            myBarW = myBarW < 0 ? 0 : myBarW;
            ViewGroup.LayoutParams pm = imMyScoreBar.getLayoutParams();
            pm.width = myBarW;
            imMyScoreBar.setLayoutParams(pm);

            opBarW = opBarW < 0 ? 0 : opBarW;
            ViewGroup.LayoutParams po = imOpScoreBar.getLayoutParams();
            po.width = opBarW;
            imOpScoreBar.setLayoutParams(po);

        } else {
            tvOpScore.setText(String.valueOf(score));
            // This is the mirror case for the opponent: this player's bar is the part of the total
            // not held by the opponent.
            myBarW = score < 0 ? screenWidth : (int) (((float) totalScore - (float) score) / (float) totalScore * (float) screenWidth);
            myBarW = myBarW < 0 ? 0 : myBarW;
            opBarW = score < 0 ? 0 : (int) ((float) score / (float) totalScore * (float) screenWidth);
            opBarW = opBarW < 0 ? 0 : opBarW;

            ViewGroup.LayoutParams pm = imMyScoreBar.getLayoutParams();
            pm.width = myBarW;
            imMyScoreBar.setLayoutParams(pm);

            ViewGroup.LayoutParams po = imOpScoreBar.getLayoutParams();
            po.width = opBarW;
            imOpScoreBar.setLayoutParams(po);

        }
    }

    /**
     * Waits 3000 ms on a background thread, then builds the final panel on the UI thread. It is
     * reached either when the opponent's status is "FINISHED" or when the reveal times out.
     */
    private void showResult() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (whichIsMe.equals("u1")) {
                                // This player's side is decided by whichIsMe. A tie goes to this
                                // player as a win.
                                iWon = match.u1Score >= match.u2Score;
                                tvMyName.setText(match.u1.name);
                                tvMyScore.setText(String.valueOf(match.u1Score));

                                tvOpName.setText(match.u2.name);
                                tvOpScore.setText(String.valueOf(match.u2Score));

                                UiUtils.loadImage(match.u1.picUrl, imMyPic);
                                UiUtils.loadImage(match.u2.picUrl, imOpPic);
                            } else {
                                iWon = match.u2Score >= match.u1Score;
                                tvMyName.setText(match.u2.name);
                                tvMyScore.setText(String.valueOf(match.u2Score));

                                tvOpName.setText(match.u1.name);
                                tvOpScore.setText(String.valueOf(match.u1Score));

                                UiUtils.loadImage(match.u2.picUrl, imMyPic);
                                UiUtils.loadImage(match.u1.picUrl, imOpPic);
                            }

                            // Both calls resize both bars. With non-negative scores the second
                            // call produces the same widths as the first.
                            updateScoreBars(match.u1, match.u1Score);
                            updateScoreBars(match.u2, match.u2Score);

                            // The confetti and the winner or loser image follow iWon, which is set
                            // just above.
                            if (iWon) {
                                konfettiController = viewKonfetti.build()
                                        .addColors(winColors)
                                        .setDirection(0d, 359d)
                                        .setSpeed(2f, 10f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(winShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)
                                        })
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                // Emits 300 particles per second for up to 30 * 60 * 1000 =
                                // 1,800,000 ms, which is thirty minutes.
                                konfettiController.streamFor(300, 30 * 60 * 1000);
                                imWinOrLose.setImageResource(R.drawable.winner);
                            } else {
                                konfettiController = viewKonfetti.build()
                                        .addColors(loseColors)
                                        .setDirection(90d)
                                        .setSpeed(2f, 10f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(loseShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)
                                        })
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                // A loss emits only 50 particles per second, for the same thirty
                                // minutes.
                                konfettiController.streamFor(50, 30 * 60 * 1000);
                                imWinOrLose.setImageResource(R.drawable.loser_b);
                            }

                            // Swaps the waiting panel for the result panel and enables sharing,
                            // which onShareClick requires.
                            relResult.setVisibility(View.VISIBLE);
                            relShare.setVisibility(View.VISIBLE);
                            relWaitOp.setVisibility(View.GONE);

                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does not call super, so the screen closes only through finishWithAd.
     */
    @Override
    public void onBackPressed() {
        removeMatchListener();
        // finishWithAd finishes the screen itself, after the ad when one is shown.
        finishWithAd("BACK");
    }

    /**
     * Detaches the listener whenever the screen stops. The reveal timer already started keeps
     * running.
     */
    @Override
    public void onStop() {
        removeMatchListener();
        super.onStop();
    }

    /**
     * Safe to call more than once; removing a listener that is no longer attached has no effect
     * here.
     */
    private void removeMatchListener() {
        if (matchRef != null) {
            matchRef.removeEventListener(matchListener);
        }
    }

    ///INTERSTITIAL AD
    private void loadInterstitialAd() {
        // The ad is bound to this activity, and loading begins straight away so it may be ready by
        // the time back is pressed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        requestAdRequest();
    }

    private void requestAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Offline, the screen finishes at once. Online with a loaded ad, the ad is shown and finish
     * waits for it to close. Online without one, the screen finishes immediately. In both online
     * cases finish runs only for the "BACK" action.
     */
    private void finishWithAd(final String action) {

        if (GameSession.getInstance().isOnline()) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                // The close listener is attached right after show and decides on closing whether
                // to finish, using the same action check as the no-ad branch.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (action.equals("BACK")) {
                            finish();
                        }
                    }
                });
            } else {
                if (action.equals("BACK")) {
                    finish();
                }
            }
        } else {
            finish();
        }

    }
}
