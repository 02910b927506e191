/*
 * Shows the result screen for a match between the local player and an opponent, and lets the
 * player share a picture of it. onCreate binds the views, measures the screen, starts an
 * interstitial ad load when the session is online, and calls readIntentExtras. readIntentExtras
 * fills the score fields from the launching intent, fills the relTemp stat views and schedules
 * showResultWhenFinished. After a 3-second delay the reveal writes names, pictures and scores,
 * sizes the two score bars by each side's share of totalScore, starts win or lose confetti and
 * swaps relWaitOp for relResult. matchListener can start the same reveal, or
 * showResultWhenOpponentLeft, when the opponent's status changes in the match record. onShareClick
 * saves relResult as a JPEG and opens a share chooser, and a back press removes the listener and
 * finishes, after an ad closes when one is loaded.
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
import android.support.v7.widget.CardView;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pelbeno.mathrival.GameSession;
import com.pelbeno.mathrival.R;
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

public class GameResultVsRecordActivity extends BaseActivity {

    /**
     * Scores and stats for the local player, filled by readIntentExtras before any view is
     * populated; opScore is the opponent's score, and comparing the two sets won.
     */
    long myScore;
    long opScore;
    long mySpeed;
    long myAccuracy;
    long myTime;
    int wrongAnswers;
    int rightAnswers;

    private String matchId;

    /**
     * Match taken from the extras and replaced by each update in matchListener; its u1 and u2 are
     * the two players.
     */
    private Match match;
    private User myUser;
    private User opUser;

    /**
     * A value of "u1" means the local player is match.u1; any other value means match.u2.
     */
    private String mySlot;

    /**
     * Score labels, name labels, score bar images and pictures of the two sides, set during a
     * reveal.
     */
    @BindView(R.id.tvMyScore)
    public TextView tvMyScore;
    @BindView(R.id.tvOpScore)
    public TextView tvOpScore;
    @BindView(R.id.tvMyName)
    public TextView tvMyName;
    @BindView(R.id.tvOpName)
    public TextView tvOpName;

    @BindView(R.id.imMyScoreBar)
    public ImageView imMyScoreBar;
    @BindView(R.id.imOpScoreBar)
    public ImageView imOpScoreBar;
    @BindView(R.id.imMyPic)
    public ImageView imMyPic;
    @BindView(R.id.imOpPic)
    public ImageView imOpPic;

    @BindView(R.id.viewKonfetti)
    public KonfettiView viewKonfetti;

    /**
     * Win confetti uses these four colors with two shapes; the lose style uses one color and
     * circles only.
     */
    private static int[] confettiWinColors = {
            Color.parseColor("#fde14f"),
            Color.parseColor("#6865fe"),
            Color.parseColor("#fa3763"),
            Color.parseColor("#41e2ac")
    };

    private static int[] confettiLoseColors = {
            Color.parseColor("#142133"),
    };

    private static Shape[] confettiWinShapes = {Shape.RECT, Shape.CIRCLE};
    private static Shape[] confettiLoseShapes = {Shape.CIRCLE};

    /**
     * Display size in pixels, read in onCreate; screenWidth is the full scale for the score bars
     * and sets the span of the confetti emitter.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Sum of both scores, set in showResultWhenFinished and used as the divisor for the bar
     * widths.
     */
    private float totalScore;

    /**
     * Checked at the top of matchListener; while it is true, database updates are ignored.
     */
    boolean stopped;

    /**
     * Holds the most recently started confetti stream; each reveal replaces it.
     */
    ParticleSystem confettiSystem;

    /**
     * relWaitOp shows until a reveal hides it; relResult is the area captured for sharing, and it
     * must be visible before a share tap does anything.
     */
    @BindView(R.id.relWaitOp)
    public RelativeLayout relWaitOp;
    @BindView(R.id.relResult)
    public RelativeLayout relResult;
    @BindView(R.id.crdRecLogo)
    public CardView crdRecLogo;
    @BindView(R.id.relShare)
    public RelativeLayout relShare;
    @BindView(R.id.relMark)
    public RelativeLayout relMark;
    /**
     * The Temp views belong to the relTemp stat panel, which populateTempViews fills as soon as
     * the extras are read.
     */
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
    /**
     * Set to the winner or the loser_b drawable by the reveal.
     */
    @BindView(R.id.imWinOrLose)
    public ImageView imWinOrLose;
    @BindView(R.id.tvTempWrong)
    public TextView tvTempWrong;
    @BindView(R.id.tvTempRight)
    public TextView tvTempRight;
    @BindView(R.id.relTemp)
    public RelativeLayout relTemp;

    /**
     * Reference whose listener unregisterMatchListener removes.
     */
    private DatabaseReference matchRef;

    /**
     * Created only when the session is online in onCreate, so it can be null in showAdThenFinish.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //init fabric
        Fabric.with(this, new Crashlytics());

        // The title feature must be requested before setContentView, so these window calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//no header
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_game_result);

        // Binds the @BindView fields, so no view field may be used before this line.
        ButterKnife.bind(this);

        //get screen dimensions
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Display metrics are read before readIntentExtras, so the reveal's bar and confetti math
        // has a width to work with.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        if (GameSession.getInstance().isOnline()) {
            loadInterstitialAd();
        }

        // Turns on the drawing cache of relResult, the view that is later turned into a bitmap for
        // sharing.
        relResult.setDrawingCacheEnabled(true);

        // Reads the extras and schedules the first reveal; it needs the bound views and the screen
        // size from the lines above.
        readIntentExtras();

        UiUtils.playSound(this, R.raw.backsound_a, false, soundOn);

    }

    /**
     * Ignores taps until a reveal has made relResult visible. When permission is missing, the
     * request is sent and sharing resumes in onRequestPermissionsResult.
     */
    @OnClick(R.id.relShare)
    public void onShareClick() {
        if (relResult.getVisibility() != View.VISIBLE)
            return;

        if (isStoragePermissionGranted()) {
            shareScreenshot();
        }


    }

    /**
     * Hides the share button and shows relMark, then waits 600 ms off the UI thread so the layout
     * redraws in that state. It then captures relResult on the UI thread and saves it as mr_
     * followed by System.currentTimeMillis() and .jpg, then shares it. The button and relMark are
     * restored whether or not the capture and save worked.
     */
    private void shareScreenshot() {
        relShare.setVisibility(View.GONE);
        relMark.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {
                try {
                    // If the sleep is interrupted, the capture still runs, only sooner.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because it reads the view hierarchy.
                        Bitmap imgBitmap = UiUtils.getViewBitmap(relResult, false);
                        if (imgBitmap != null) {
                            File storagePath = getAppDirectory(GameResultVsRecordActivity.this);
                            File file = saveBitmap(imgBitmap, "mr_" + System.currentTimeMillis() + ".jpg", storagePath);
                            if (file != null) {
                                shareFile(file);
                            }
                        }
                        relShare.setVisibility(View.VISIBLE);
                        relMark.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * Checks the storage write permission and requests it when missing.
     */
    public boolean isStoragePermissionGranted() {
        boolean granted = true;
        // Below API 23 the install-time grant is enough, so true is returned without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("DNY PERMISSION", "Permission is granted");
            } else {
                Log.v("DNY PERMISSION", "Permission is revoked");
                // Request code 1 is sent and the answer arrives in onRequestPermissionsResult;
                // returning false stops the current share attempt.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                granted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("DNY PERMISSION", "Permission is granted");
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and the request code is not, so a grant of the first
        // permission in any request restarts the share.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("DNY PERMISSION", "Permission: " + permissions[0] + "was " + grantResults[0]);
            shareScreenshot();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 into the given directory and returns the target
     * file, or null when writing failed.
     */
    public static File saveBitmap(Bitmap bmp, String filename, File appDirectory) {

        // mkdirs creates every missing level, while getAppDirectory uses mkdir and creates only
        // one.
        File dest = new File(appDirectory.getAbsolutePath());
        if (!dest.exists()) {
            dest.mkdirs();
        }
        File file = new File(appDirectory.getAbsolutePath(), filename);

        FileOutputStream out = null;
        try {
            // An existing file with the same name is overwritten. Any exception while opening,
            // compressing or closing returns null, and shareScreenshot then skips sharing.
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Returns the MathRivals folder under this app's external Pictures directory and creates it
     * when absent. mkdir makes only the last level; if it fails, the path is still returned and
     * saveBitmap tries again with mkdirs.
     */
    public static File getAppDirectory(Context context) {
        File yourAppDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MathRivals");
        if (!yourAppDir.exists()) {

            if (yourAppDir.mkdir()) {
                Log.e("Create Directory", "Main Directory Created : " + yourAppDir);
            }
        }
        return yourAppDir;
    }

    private void shareFile(File file) {
        Uri bmpUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * The launching intent must carry extras with a non-null whichIsMe and a Serializable match,
     * or the dereferences below throw. The fields are filled before populateTempViews and the
     * reveal, which both read them.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();

        matchId = extras.getString("matchId");
        mySlot = extras.getString("whichIsMe");

        match = (Match) extras.getSerializable("match");

        // With whichIsMe "u1", myUser is match.u1 and opUser is match.u2; any other value swaps
        // them.
        myUser = mySlot.equals("u1") ? match.u1 : match.u2;
        opUser = mySlot.equals("u1") ? match.u2 : match.u1;


        // The two scores are read with getInt and the stats with getLong; a Bundle returns 0 for a
        // missing key or for a key stored under another type.
        myScore = extras.getInt("myCurrentScore");


        opScore = extras.getInt("opCurrentScore");
        mySpeed = extras.getLong("mySpeed");
        myAccuracy = extras.getLong("myAccuracy");
        myTime = extras.getLong("myTime");
        // These counts are stored as long in the extras and narrowed to int here.
        wrongAnswers = (int) extras.getLong("wrongAnswers");
        rightAnswers = (int) extras.getLong("rightAnswers");

        populateTempViews();

        crdRecLogo.setVisibility(View.VISIBLE);

        initViews();

        // Starts the 3-second delayed reveal at once, without waiting for any database update.
        showResultWhenFinished();
    }

    private void initViews() {

    }

    /**
     * Fills the relTemp stat panel from fields already read: the opponent's name and both pictures
     * by slot, then the local player's score, formatted time, speed, accuracy, and right and wrong
     * counts.
     */
    private void populateTempViews() {
        if (mySlot.equals("u1")) {
            tvTempOpName.setText(match.u2.name);
            UiUtils.loadImage(match.u1.picUrl, imTempMyPic);
            UiUtils.loadImage(match.u2.picUrl, imTempOpPic);
        } else {
            tvTempOpName.setText(match.u1.name);
            UiUtils.loadImage(match.u2.picUrl, imTempMyPic);
            UiUtils.loadImage(match.u1.picUrl, imTempOpPic);
        }

        String timeStr = UiUtils.formatDuration(myTime);

        tvTempScore.setText(String.valueOf(myScore));
        tvTempTime.setText(timeStr);
        tvTempSpeed.setText(String.valueOf(mySpeed));
        tvTempAccuracy.setText(String.valueOf(myAccuracy));
        tvTempWrong.setText(String.valueOf(wrongAnswers));
        tvTempRight.setText(String.valueOf(rightAnswers));
    }

    /**
     * Reveals the result after a 3-second background wait and posts the view work to the UI
     * thread. If the sleep is interrupted, the trace is printed and the reveal never happens.
     */
    private void showResultWhenOpponentLeft() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tie counts as a win.
                            won = myScore >= opScore;

                            tvOpScore.setText(String.valueOf(myScore));
                            tvMyScore.setText(String.valueOf(opScore));

                            if (mySlot.equals("u1")) {
                                tvMyName.setText(match.u1.name);
                                tvOpName.setText(match.u2.name);

                                UiUtils.loadImage(match.u1.picUrl, imMyPic);
                                UiUtils.loadImage(match.u2.picUrl, imOpPic);
                            } else {
                                tvMyName.setText(match.u2.name);
                                tvOpName.setText(match.u1.name);

                                UiUtils.loadImage(match.u2.picUrl, imMyPic);
                                UiUtils.loadImage(match.u1.picUrl, imOpPic);
                            }


                            updateScoreBars(myUser, (int) myScore);
                            updateScoreBars(opUser, (int) opScore);


                            if (won) {

                                confettiSystem = viewKonfetti.build()
                                        .addColors(confettiWinColors)
                                        .setDirection(0, 359)
                                        .setSpeed(2.0f, 10.0f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(confettiWinShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)}
                                        )
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                confettiSystem.streamFor(300, 1000L * 60L * 30L);

                                imWinOrLose.setImageResource(R.drawable.winner);
                            } else {

                                confettiSystem = viewKonfetti.build()
                                        .addColors(confettiLoseColors)
                                        .setDirection(90)
                                        .setSpeed(2.0f, 10.0f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(confettiLoseShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)}
                                        )
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                // The lose style streams 50 particles per second for the same 30
                                // minutes, all at 90 degrees.
                                confettiSystem.streamFor(50, 1000L * 60L * 30L);
                                imWinOrLose.setImageResource(R.drawable.loser_b);
                            }

                            // Swaps the waiting panel for the result and enables sharing;
                            // onShareClick checks relResult's visibility before it acts.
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
     * Waits 3 seconds on a background thread. Then, on the UI thread, it sets won, the names and
     * pictures by slot, totalScore and both bars, starts the confetti and shows relResult. Each
     * call starts its own thread and confetti stream, so a repeated trigger reveals again.
     */
    private void showResultWhenFinished() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            won = myScore >= opScore;

                            // updateScoreBars writes tvMyScore and tvOpScore again below, first
                            // for myUser and then for opUser when their ids differ, so those later
                            // texts are what stays shown.
                            tvOpScore.setText(String.valueOf(myScore));
                            tvMyScore.setText(String.valueOf(opScore));

                            if (mySlot.equals("u1")) {
                                tvMyName.setText(match.u1.name);
                                tvOpName.setText(match.u2.name);

                                UiUtils.loadImage(match.u1.picUrl, imMyPic);
                                UiUtils.loadImage(match.u2.picUrl, imOpPic);
                            } else {
                                tvMyName.setText(match.u2.name);
                                tvOpName.setText(match.u1.name);

                                UiUtils.loadImage(match.u2.picUrl, imMyPic);
                                UiUtils.loadImage(match.u1.picUrl, imOpPic);
                            }

                            // Set before updateScoreBars, which divides by it; with scores 30 and
                            // 10 it is 40.
                            totalScore = myScore + opScore;

                            // Each call sizes both bars, and the opUser call runs last, so its
                            // widths are the ones that remain.
                            updateScoreBars(myUser, (int) myScore);
                            updateScoreBars(opUser, (int) opScore);

                            if (won) {
                                confettiSystem = viewKonfetti.build()
                                        .addColors(confettiWinColors)
                                        .setDirection(0, 359)
                                        .setSpeed(2.0f, 10.0f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(confettiWinShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)}
                                        )
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                confettiSystem.streamFor(300, 1000L * 60L * 30L);

                                imWinOrLose.setImageResource(R.drawable.winner);
                            } else {
                                confettiSystem = viewKonfetti.build()
                                        .addColors(confettiLoseColors)
                                        .setDirection(90)
                                        .setSpeed(2.0f, 10.0f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(1000L)
                                        .addShapes(confettiLoseShapes)
                                        .addSizes(new Size[]{
                                                new Size(12, 16f),
                                                new Size(16, 6f)}
                                        )
                                        .setPosition(-50f, screenWidth + 50f, -50f, -50f);

                                confettiSystem.streamFor(50, 1000L * 60L * 30L);
                                imWinOrLose.setImageResource(R.drawable.loser_b);
                            }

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
     * Result of the last reveal: true when myScore >= opScore.
     */
    private boolean won;

    /**
     * Writes score into the label for whichever side scoreOf is, matched to myUser by id. It then
     * sets both bar widths from that score's share of totalScore times screenWidth. For example,
     * at screenWidth 1080 with scores 30 and 10, totalScore is 40. The myUser call gives my bar 30
     * / 40 * 1080 = 810 and the opponent bar (40 - 30) / 40 * 1080 = 270, and the opUser call with
     * 10 gives the same pair.
     */
    void updateScoreBars(User scoreOf, int score) {

        int myBarWidth = 0, opBarWidth = 0;

        if (scoreOf.id.equals(myUser.id)) {
            tvMyScore.setText(String.valueOf(score));


            // A negative local score gives the whole width to the opponent bar. When both scores
            // are 0, 0 / 0 is NaN, and the int cast makes both widths 0.
            if (score < 0) {
                opBarWidth = screenWidth;
                myBarWidth = 0;
            } else {
                myBarWidth = (int) (((float) score / totalScore) * screenWidth);
                opBarWidth = (int) (((float) (totalScore - score) / totalScore) * screenWidth);
            }


            // Only negative widths are clamped; a width above screenWidth stays as computed.
            if (myBarWidth < 0) {
                myBarWidth = 0;
            }
            if (opBarWidth < 0) {
                opBarWidth = 0;
            }

            final ViewGroup.LayoutParams pMX = imMyScoreBar.getLayoutParams();
            pMX.width = myBarWidth;
            imMyScoreBar.setLayoutParams(pMX);

            final ViewGroup.LayoutParams pOX = imOpScoreBar.getLayoutParams();
            pOX.width = opBarWidth;
            imOpScoreBar.setLayoutParams(pOX);
        } else {
            tvOpScore.setText(String.valueOf(score));


            // A negative opponent score gives the whole width to the local bar and leaves the
            // opponent bar at 0.
            if (score < 0) {
                myBarWidth = screenWidth;
            } else {
                myBarWidth = (int) (((float) (totalScore - score) / totalScore) * screenWidth);

                if (myBarWidth < 0 || score < 0) {
                    myBarWidth = 0;
                }

                opBarWidth = (int) (((float) score / totalScore) * screenWidth);

                if (opBarWidth < 0) {
                    opBarWidth = 0;
                }
            }


            final ViewGroup.LayoutParams pMX = imMyScoreBar.getLayoutParams();
            pMX.width = myBarWidth;
            imMyScoreBar.setLayoutParams(pMX);

            final ViewGroup.LayoutParams pOX = imOpScoreBar.getLayoutParams();
            pOX.width = opBarWidth;
            imOpScoreBar.setLayoutParams(pOX);
        }
    }

    /**************************************************************
     * FIREBASE logic
     **************************************************************/

    @Override
    public void onBackPressed() {

        unregisterMatchListener();

        // When an ad is ready, finishing waits for the ad to close; otherwise showAdThenFinish
        // finishes at once.
        showAdThenFinish("BACK");
    }

    @Override
    public void onStop() {
        unregisterMatchListener();
        super.onStop();
    }

    /**
     * Does nothing while matchRef is null. It is called from both onBackPressed and onStop.
     */
    private void unregisterMatchListener() {
        if (matchRef != null) {
            matchRef.removeEventListener(matchListener);
        }
    }

    /**
     * On each change of the match record, replaces match with the snapshot and uses its key as
     * both key and id. It then checks the opponent's status: u1 watches u2Status and u2 watches
     * u1Status. FINISHED starts showResultWhenFinished and DISCONNECTED starts
     * showResultWhenOpponentLeft; a null or any other status does nothing.
     */
    ValueEventListener matchListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (stopped)
                return;

            match = dataSnapshot.getValue(Match.class);
            match.key = dataSnapshot.getKey();
            match.id = match.key;

            //u1 should show only when u2 sends FINISHED status.
            if (mySlot.equals("u1")) {
                if (match.u2Status != null && match.u2Status.equals("FINISHED")) {
                    showResultWhenFinished();
                } else if (match.u2Status != null && match.u2Status.equals("DISCONNECTED")) {
                    showResultWhenOpponentLeft();
                }
            } else {
                if (match.u1Status != null && match.u1Status.equals("FINISHED")) {
                    showResultWhenFinished();
                } else if (match.u1Status != null && match.u1Status.equals("DISCONNECTED")) {
                    showResultWhenOpponentLeft();
                }
            }
        }

        // Database errors are ignored and the screen stays as it is.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };


    /***********************************************************************************
     * ADS
     **********************************************************************************/
    private void loadInterstitialAd() {
        // Loading is asynchronous; until it completes, isLoaded is false and a back press finishes
        // without an ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        loadAd();
    }

    /**
     * Builds a request with no options set.
     */
    private void loadAd() {
        AdRequest adIntRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adIntRequest);
    }

    /**
     * Only "BACK" finishes through the ad path; when offline, finish runs for any action.
     */
    private void showAdThenFinish(final String action) {
        if (GameSession.getInstance().isOnline()) {
            // Without a loaded ad, the screen finishes at once on back. The ad is only created
            // when the screen opened online.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();

                // The listener is attached after show() and finishes the screen only when the ad
                // is closed.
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
