/*
 * Robolectric tests of GameScreenActivity, the live match screen. startGame signs in as u1, writes
 * a serverMatch with the given number of questions to matches/m1, sets it as GameSession's current
 * game and launches the screen. Tests answer through the four choice views and write the rival's
 * fields and reactions into the database. They then read back scores, statuses, the saved user
 * stats and reactions. The first test points the API property at a local RecordingServer to catch
 * the gameplay upload, and remote config is reset after each test because one of them sets the
 * wait time.
 */
package com.pelbeno.mathrival;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.pelbeno.mathrival.activities.GameResultActivity;
import com.pelbeno.mathrival.activities.GameScreenActivity;
import com.pelbeno.mathrival.models.CurrentGame;
import com.pelbeno.mathrival.models.GameplayRecording;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import recordingserver.RecordingServer;

import static com.pelbeno.mathrival.MatchMakingTest.rival;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GameScreenTest extends AppTestBase {

    /**
     * Set by startGame, so each test can read the questions it was played with.
     */
    private Match match;

    @After
    public void resetRemoteConfig() {
        FirebaseRemoteConfig.resetForTests();
    }

    /** Signs me in as u1 and hands the server's match on the way MatchMakingActivity does. */
    private GameScreenActivity startGame(int questionCount) {
        User me = signInWithRecord("me1", "Me Player");
        match = serverMatch(me, rival(), questionCount);
        write("matches/m1", match);
        match.key = "m1";
        GameSession.getInstance().setCurrentGame(new CurrentGame(match, 0));
        return launch(GameScreenActivity.class);
    }

    /**
     * Index 0 to 3 follows the order of the question's choices list, as the first test checks.
     */
    private static TextView choice(GameScreenActivity game, int i) {
        return new TextView[]{game.tvChoice0, game.tvChoice1, game.tvChoice2, game.tvChoice3}[i];
    }

    /** Waits for the timer to run, answers right and returns the timer value shown just before. */
    private int answerRightAfterAWhile(GameScreenActivity game, Match.Question question) {
        int max = question.maxPoint;
        waitFor("the timer", 3000, () -> Integer.parseInt(game.tvTimer.getText().toString()) < max - 3);
        int shown = Integer.parseInt(game.tvTimer.getText().toString());
        choice(game, rightChoice(question)).performClick();
        idle();
        return shown;
    }

    /**
     * Reads the stored score for a side, e.g. "u1" reads matches/m1/u1Score.
     */
    private static int score(String role) {
        return read("matches/m1/" + role + "Score").getValue(Integer.class);
    }

    @Test
    public void rightAnswersScorePointsLeftAndTheEndSavesStatsUploadsAndOpensResult() throws Exception {
        // Port 0 lets the server take any free port. The system property sends the game's API
        // calls there, and the finally block clears it and stops the server so later tests are not
        // affected.
        RecordingServer server = RecordingServer.start(0);
        System.setProperty("mathrival.api.url", server.getBaseUrl());
        try {
            GameScreenActivity game = startGame(2);
            Match.Question first = match.questions.get(0);
            Match.Question second = match.questions.get(1);
            int firstMax = first.maxPoint;
            int secondMax = second.maxPoint;
            assertEquals("PLAYING", read("matches/m1/u1Status").getValue());
            assertEquals("2", game.tvNumOfQuestion.getText().toString());
            // The question index counts from 1 against the total of 2.
            assertEquals("1", game.tvCurrentSoalIdx.getText().toString());
            assertEquals(first.soal, game.tvSoal.getText().toString());
            for (int i = 0; i < 4; i++) {
                assertEquals(first.choices.get(i).jawaban, choice(game, i).getText().toString());
            }

            int shown = answerRightAfterAWhile(game, first);
            int firstScore = score("u1");
            // A right answer scores more than zero and at most what the timer showed before the
            // click.
            assertTrue(firstScore > 0 && firstScore <= shown);
            assertEquals("+" + firstScore, game.tvMyScoreChange.getText().toString());
            assertEquals("2", game.tvCurrentSoalIdx.getText().toString());
            assertEquals(second.soal, game.tvSoal.getText().toString());

            answerRightAfterAWhile(game, second);
            int total = score("u1");
            assertTrue(total > firstScore);
            assertEquals("FINISHED", read("matches/m1/u1Status").getValue());
            User saved = read("users/me1").getValue(User.class);
            assertEquals(1, saved.playCount);
            assertEquals(1, saved.winCount);
            assertEquals(0, saved.loseCount);
            // Speed is the total as a share of both maxPoints, times 100 and truncated; e.g. 150
            // of 200 gives 75. Accuracy is 100 with no wrong answer. The rival's score is never
            // changed here, so the game is saved as a win.
            assertEquals((long) ((float) total / (firstMax + secondMax) * 100), saved.speed);
            assertEquals(100, saved.accuracy);
            assertEquals(total, saved.point);

            Intent next = shadowOf(game).getNextStartedActivity();
            assertEquals(GameResultActivity.class.getName(), next.getComponent().getClassName());
            Bundle extras = next.getExtras();
            assertEquals(total, extras.getInt("myCurrentScore"));
            assertEquals("u1", extras.getString("whichIsMe"));
            assertEquals("m1", extras.getString("matchId"));
            assertEquals(2L, extras.getLong("rightAnswers"));
            assertEquals("Rival Player", ((Match) extras.getSerializable("match")).u2.name);

            // The upload arrives asynchronously, so the test waits up to 5000 ms; the recording
            // holds 3 game events for the two answers.
            waitFor("the upload", 5000, () -> server.getRecordings().size() == 1);
            RecordingServer.Recording upload = server.getRecordings().get(0);
            assertEquals("me1", upload.userKey);
            GameplayRecording recording = new Gson().fromJson(upload.recordJson, GameplayRecording.class);
            assertEquals(total, recording.score);
            assertEquals(3, recording.gameEvents.size());
        } finally {
            System.clearProperty("mathrival.api.url");
            server.stop();
        }
    }

    @Test
    public void wrongAnswerDimsTheChoiceAndCostsHalfTheQuestionsPoints() {
        GameScreenActivity game = startGame(4);
        Match.Question first = match.questions.get(0);
        TextView wrong = choice(game, (rightChoice(first) + 1) % 4);

        wrong.performClick();
        idle();
        // A wrong answer costs half the question's maxPoint, truncated: maxPoint 75 gives -37.
        int half = (int) (first.maxPoint * 0.5F);
        assertEquals(-half, score("u1"));
        assertEquals("-" + half, game.tvMyScoreChange.getText().toString());
        // The wrong choice's parent fades to alpha 0.2, and a second click on it changes neither
        // the score nor the question.
        assertEquals(0.2f, ((View) wrong.getParent()).getAlpha(), 0.001f);
        wrong.performClick();
        idle();
        assertEquals(-half, score("u1"));
        assertEquals(first.soal, game.tvSoal.getText().toString());
    }

    @Test
    public void opponentScoreMovesBothBarsAndReactionsGoBothWays() {
        GameScreenActivity game = startGame(4);
        // At the start both bars share the width equally. The rival's 40 against my 0 then takes
        // my bar to 0 and the rival's to the whole width, within 1.
        int half = game.imMyScoreBar.getLayoutParams().width;
        assertEquals(half, game.imOpScoreBar.getLayoutParams().width);

        write("matches/m1/u2Score", 40);
        assertEquals("40", game.tvOpScore.getText().toString());
        assertEquals(0, game.imMyScoreBar.getLayoutParams().width);
        assertEquals(2 * half, game.imOpScoreBar.getLayoutParams().width, 1);

        // Idling plays each reaction's float-down through, after which its view is removed, so the
        // shown reactions are caught as they are added.
        List<View> shown = new ArrayList<>();
        game.relInteraction.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { shown.add(child); }
            public void onChildViewRemoved(View parent, View child) { }
        });
        // The glasses button sends reactionType 2 under matchReactions/m1/me1. A reaction of type
        // 5 written under the rival's key must then appear as the shocked1 picture, the second
        // view added.
        game.imEmojiGlasses.performClick();
        idle();
        DataSnapshot sent = read("matchReactions/m1/me1");
        assertEquals(1, sent.getChildrenCount());
        assertEquals(2, sent.getChildren().iterator().next().getValue(Match.Reaction.class).reactionType);

        Match.Reaction reaction = new Match.Reaction();
        reaction.reactionType = 5;
        write("matchReactions/m1/rival/r1", reaction);
        assertEquals(2, shown.size());
        assertEquals(R.drawable.shocked1, shadowOf(((ImageView) shown.get(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void opponentFinishingStartsTheWaitThenMyGameEndsAsALoss() {
        // Sets the wait after the opponent finishes to 1000 ms; the test waits for the timer to
        // leave "100" so the game is running first.
        FirebaseRemoteConfig.setValueForTests("wait_time_after_opp_finished", "1000");
        GameScreenActivity game = startGame(4);
        waitFor("the timer", 3000, () -> !"100".equals(game.tvTimer.getText().toString()));

        write("matches/m1/u2Score", 300);
        write("matches/m1/u2Status", "FINISHED");
        // The rival finishing with 300 shows relFinishContainer while my status stays PLAYING
        // until the wait ends. Then my game ends, is saved as a loss, and the result opens.
        assertEquals(View.VISIBLE, game.relFinishContainer.getVisibility());
        assertEquals("PLAYING", read("matches/m1/u1Status").getValue());

        waitFor("the end of the wait", 4000, game::isFinishing);
        assertEquals("FINISHED", read("matches/m1/u1Status").getValue());
        User saved = read("users/me1").getValue(User.class);
        assertEquals(1, saved.playCount);
        assertEquals(0, saved.winCount);
        assertEquals(1, saved.loseCount);
        assertEquals(GameResultActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opponentDisconnectingShowsTheDialogAndOkLeavesTheGame() {
        GameScreenActivity game = startGame(4);

        write("matches/m1/u2Status", "DISCONNECTED");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message names the rival; OK closes the dialog and finishes the game without opening
        // any result.
        assertEquals("Rival Player is disconnected from the game!",
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());

        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
