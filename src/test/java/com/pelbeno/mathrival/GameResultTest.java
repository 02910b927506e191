/*
 * Robolectric tests of GameResultActivity, the screen after a live match. open writes a match
 * under matches/<key> and launches the screen with the extras a finished game passes, and
 * waitForResult waits until relResult is visible. The tests check the wait panel while the
 * opponent still plays, the final scores and the ratio of the score bars. They also check the
 * winner or loser_b picture, read back by resource id, the confetti, and sharing a screenshot
 * through a chooser.
 */
package com.pelbeno.mathrival;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelbeno.mathrival.activities.GameResultActivity;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.pelbeno.mathrival.MatchMakingTest.rival;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GameResultTest extends AppTestBase {

    /**
     * Starts from a 4-question serverMatch and overrides scores and statuses; the statuses used
     * here are "PLAYING", "FINISHED" and "DISCONNECTED".
     */
    private static Match match(User u1, User u2, int u1Score, int u2Score, String u1Status, String u2Status) {
        Match match = serverMatch(u1, u2, 4);
        match.u1Score = u1Score;
        match.u2Score = u2Score;
        match.u1Status = u1Status;
        match.u2Status = u2Status;
        return match;
    }

    /** Stores the match and opens the result with the extras GameScreenActivity hands on. */
    private GameResultActivity open(String key, String whichIsMe, Match match) {
        write("matches/" + key, match);
        match.key = key;
        // myCurrentScore is taken from the side whichIsMe names, e.g. u2 in a 70 to 50 match gives
        // 50. The other stats are fixed, so rightAnswers shows as "3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameResultActivity.class)
                .putExtra("myCurrentScore", whichIsMe.equals("u1") ? match.u1Score : match.u2Score)
                .putExtra("matchId", key)
                .putExtra("whichIsMe", whichIsMe)
                .putExtra("mySpeed", 64L)
                .putExtra("myAccuracy", 90L)
                .putExtra("wrongAnswers", 1L)
                .putExtra("rightAnswers", 3L)
                .putExtra("myTime", 42000L)
                .putExtra("match", match);
        return launch(Robolectric.buildActivity(GameResultActivity.class, intent));
    }

    /**
     * Gives the drawable resource the ImageView's picture was created from, comparable with
     * R.drawable.winner or R.drawable.loser_b.
     */
    private static int winOrLose(GameResultActivity result) {
        return shadowOf(result.imWinOrLose.getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits for each screen in turn, up to 6000 ms apiece.
     */
    private static void waitForResult(GameResultActivity... results) {
        for (GameResultActivity result : results) {
            waitFor("the result", 6000, () -> result.relResult.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void waitsForTheOpponentThenShowsScoresBarsAndTheWin() {
        User me = signInWithRecord("me1", "Me Player");
        // With the rival still PLAYING, only the temporary score panel and relWaitOp show;
        // finishing the rival in the database then reveals the result.
        GameResultActivity result = open("m1", "u1", match(me, rival(), 120, 80, "FINISHED", "PLAYING"));
        assertEquals("120", result.tvTempScore.getText().toString());
        assertEquals("3", result.tvTempRight.getText().toString());
        assertEquals("Rival Player", result.tvTempOpName.getText().toString());
        assertEquals(View.VISIBLE, result.relWaitOp.getVisibility());
        assertEquals(View.GONE, result.relResult.getVisibility());

        write("matches/m1/u2Status", "FINISHED");
        waitForResult(result);
        assertEquals(View.GONE, result.relWaitOp.getVisibility());
        assertEquals("Me Player", result.tvMyName.getText().toString());
        assertEquals("120", result.tvMyScore.getText().toString());
        assertEquals("80", result.tvOpScore.getText().toString());
        int myBar = result.imMyScoreBar.getLayoutParams().width;
        int opBar = result.imOpScoreBar.getLayoutParams().width;
        assertTrue(opBar > 0);
        // Bar widths follow the scores: 120 against 80 gives a ratio of 1.5, allowed to differ by
        // 0.02.
        assertEquals(1.5, myBar / (double) opBar, 0.02);
        assertEquals(R.drawable.winner, winOrLose(result));
        assertTrue(result.viewKonfetti.isActive());
    }

    @Test
    public void lowerScoreLosesAndADrawCountsAsAWin() {
        User me = signInWithRecord("me1", "Me Player");
        GameResultActivity lost = open("m1", "u2", match(rival(), me, 70, 50, "FINISHED", "FINISHED"));
        GameResultActivity draw = open("m2", "u1", match(me, rival(), 60, 60, "FINISHED", "FINISHED"));
        waitForResult(lost, draw);
        assertEquals("Me Player", lost.tvMyName.getText().toString());
        assertEquals("50", lost.tvMyScore.getText().toString());
        assertEquals("70", lost.tvOpScore.getText().toString());
        assertEquals(R.drawable.loser_b, winOrLose(lost));
        assertTrue(lost.viewKonfetti.isActive());
        assertEquals(R.drawable.winner, winOrLose(draw));
        assertTrue(draw.viewKonfetti.isActive());
    }

    @Test
    public void opponentWhoLeftStillGivesTheResult() {
        User me = signInWithRecord("me1", "Me Player");
        // A DISCONNECTED opponent is treated as done, so the result appears with 30 against 20
        // counted as a win.
        GameResultActivity result = open("m1", "u1", match(me, rival(), 30, 20, "FINISHED", "DISCONNECTED"));
        waitForResult(result);
        assertEquals("30", result.tvMyScore.getText().toString());
        assertEquals("20", result.tvOpScore.getText().toString());
        assertEquals(R.drawable.winner, winOrLose(result));
    }

    @Test
    public void shareSavesAScreenshotAndOpensAChooserThenBackLeaves() {
        // The storage permission is granted beforehand, so the chooser arrives with no permission
        // result delivered by the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        User me = signInWithRecord("me1", "Me Player");
        GameSession.getInstance().setOnline(false); // opened offline: no interstitial ad is made
        GameResultActivity result = open("m1", "u1", match(me, rival(), 30, 20, "FINISHED", "FINISHED"));
        waitForResult(result);

        result.relShare.performClick();
        // While the screenshot is taken, relShare is hidden and relMark shown; both are restored
        // once the chooser has started.
        assertEquals(View.GONE, result.relShare.getVisibility());
        assertEquals(View.VISIBLE, result.relMark.getVisibility());
        waitFor("the share", 3000, () -> shadowOf(result).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared image must be a non-empty file in the directory getScreenshotDirectory gives.
        assertEquals(GameResultActivity.getScreenshotDirectory(result), shot.getParentFile());
        assertTrue(shot.length() > 0);
        assertEquals(View.VISIBLE, result.relShare.getVisibility());
        assertEquals(View.GONE, result.relMark.getVisibility());

        GameSession.getInstance().setOnline(true); // back comes once the device is online again
        result.onBackPressed();
        idle();
        assertTrue(result.isFinishing());
    }
}
