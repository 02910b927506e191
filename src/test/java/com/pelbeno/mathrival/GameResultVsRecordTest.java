/*
 * Robolectric tests of GameResultVsRecordActivity, the result after playing against a recording.
 * showResult builds a match from RecordedGameTest.recording with the player as u2 and passes both
 * scores as extras. One test checks loser_b for 10 against 25 and winner for a 25 to 25 draw. The
 * other walks the share through the storage permission request to a chooser carrying a non-empty
 * screenshot.
 */
package com.pelbeno.mathrival;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.pelbeno.mathrival.activities.GameResultVsRecordActivity;
import com.pelbeno.mathrival.models.Match;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameResultVsRecordTest extends AppTestBase {

    @Test
    public void lossShowsLoserAndDrawShowsWinnerAsOnLiveResult() {
        GameResultVsRecordActivity lost = showResult(10, 25);
        GameResultVsRecordActivity draw = showResult(25, 25);
        // Both screens are opened first and then awaited together, up to 6000 ms.
        waitFor("the screen", 6000, () -> lost.relResult.getVisibility() == View.VISIBLE && draw.relResult.getVisibility() == View.VISIBLE);
        assertEquals("10", lost.tvMyScore.getText().toString());
        assertEquals("25", lost.tvOpScore.getText().toString());
        assertEquals(R.drawable.loser_b, shadowOf(lost.imWinOrLose.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.winner, shadowOf(draw.imWinOrLose.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareAsksStoragePermissionThenSharesScreenshot() {
        GameResultVsRecordActivity result = showResult(60, 25);
        waitFor("the screen", 6000, () -> result.relResult.getVisibility() == View.VISIBLE);

        result.relShare.performClick();
        idle();
        // Without the permission, the share click asks for WRITE_EXTERNAL_STORAGE. Robolectric
        // records this as a started activity with ACTION_REQUEST_PERMISSIONS, and taking it off
        // the queue here lets the later read find the chooser.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(result).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(result).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so after granting the permission the
        // test delivers the result by hand with request code 1.
        result.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitFor("the screen", 3000, () -> shadowOf(result).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // After the chooser starts, the share button is visible again.
        assertEquals(View.VISIBLE, result.relShare.getVisibility());
    }

    /** Opens the result the way GameScreenVsRecordActivity does, the player being u2 against a recording of u1. */
    private GameResultVsRecordActivity showResult(int myScore, int opScore) {
        // The recording supplies u1 with opScore as its score, and u2 is replaced by the local
        // player.
        Match match = RecordedGameTest.recording("ana", "Ana", opScore).match;
        match.u2 = RecordedGameTest.user("me", "Me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameResultVsRecordActivity.class)
                .putExtra("myCurrentScore", myScore).putExtra("opCurrentScore", opScore)
                .putExtra("matchId", match.key).putExtra("whichIsMe", "u2").putExtra("match", match)
                .putExtra("mySpeed", 50L).putExtra("myAccuracy", 80L).putExtra("myTime", 9000L)
                .putExtra("wrongAnswers", 1L).putExtra("rightAnswers", 2L);
        return launch(Robolectric.buildActivity(GameResultVsRecordActivity.class, intent));
    }
}
