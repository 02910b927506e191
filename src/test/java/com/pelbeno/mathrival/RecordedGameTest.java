/*
 * Robolectric tests of playing against a recorded game: finding a recording, the countdown,
 * replaying recorded events during play, and the result screen. Before each test a RecordingServer
 * starts on a free port and the app is pointed at it through the mathrival.api.url system
 * property, which is cleared after the test. Recordings are added to the server as Gson JSON built
 * by recording, in which the rival played u1 of a match with generated questions.
 */
package com.pelbeno.mathrival;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbeno.mathrival.activities.GameResultVsRecordActivity;
import com.pelbeno.mathrival.activities.GameScreenVsRecordActivity;
import com.pelbeno.mathrival.activities.MatchMakingVsRecordingActivity;
import com.pelbeno.mathrival.data.ApiClient;
import com.pelbeno.mathrival.models.GameplayRecording;
import com.pelbeno.mathrival.models.GameplayRecording.GameEvent;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.rest.models.GameRecordingRestModel;
import com.pelbeno.mathrival.util.QuestionGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recordingserver.RecordingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordedGameTest extends AppTestBase {

    private RecordingServer server;

    @Before
    public void startRecordingServer() throws Exception {
        // Port 0 lets the server take any free port; getBaseUrl reports the one it got.
        server = RecordingServer.start(0);
        // Set before any activity launches, so the app's API client talks to this server.
        System.setProperty("mathrival.api.url", server.getBaseUrl());
    }

    @After
    public void stopRecordingServer() {
        server.stop();
        System.clearProperty("mathrival.api.url");
    }

    @Test
    public void findsRecordingNearBestPointShowsOpponentAndOpensGame() {
        server.addRecording("cy", new Gson().toJson(recording("cy", "Cy", 10)));
        server.addRecording("ana", new Gson().toJson(recording("ana", "Ana", 45)));
        // With my point at 40, the test expects Ana (score 45) to be chosen over Cy (score 10).
        signInWithRecord("me", "Me").point = 40;

        MatchMakingVsRecordingActivity activity = launch(MatchMakingVsRecordingActivity.class);
        waitFor("the screen", 5000, () -> activity.relMatched.getVisibility() == View.VISIBLE);
        assertEquals("Ana", activity.tvOpName.getText().toString());
        assertEquals("Me", activity.tvMyName.getText().toString());

        // After the countdown the game screen must start with the chosen recording passed as a
        // serializable extra.
        waitFor("the screen", 6000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameScreenVsRecordActivity.class.getName(), next.getComponent().getClassName());
        GameRecordingRestModel passed = (GameRecordingRestModel) next.getSerializableExtra("inputGameplayRecording");
        assertEquals("ana", passed.data.userKey);
    }

    @Test
    public void leavingDuringTheCountdownOpensNoGame() {
        server.addRecording("ana", new Gson().toJson(recording("ana", "Ana", 45)));
        signInWithRecord("me", "Me");
        ActivityController<MatchMakingVsRecordingActivity> controller = Robolectric.buildActivity(MatchMakingVsRecordingActivity.class);
        MatchMakingVsRecordingActivity activity = launch(controller);
        waitFor("the screen", 5000, () -> activity.relMatched.getVisibility() == View.VISIBLE);

        // Pausing during the countdown must stop it; 3500 ms of real time later, no game screen
        // may have started.
        controller.pause();
        sleep(3500);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void replayListenerClearedBeforeDeliveryHearsNothing() {
        // A single event at time offset 0 worth 10 points, so its delivery is posted almost at
        // once.
        GameplayRecording recorded = recording("ana", "Ana", 10, new GameEvent(0, "RIGHT_ANSWER", 10));
        List<GameEvent> heard = new ArrayList<>();
        // replay needs an Activity, and a bare one that has been set up is enough.
        recorded.replay(Robolectric.buildActivity(Activity.class).setup().get(), heard::add);
        sleep(300); // the event's thread has seen the listener and posted its delivery
        // The listener is cleared after delivery has been posted but before the looper runs it,
        // and the event must still be dropped.
        recorded.setOnGameEventListener(null);
        idle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void noRecordingOrFailedRequestTellsPlayerAndStartsNothing() throws Exception {
        signInWithRecord("me", "Me");
        // The server holds no recordings yet, so the screen must show a toast, finish and start
        // nothing.
        MatchMakingVsRecordingActivity none = launch(MatchMakingVsRecordingActivity.class);
        waitFor("the screen", 5000, none::isFinishing);
        assertEquals("No recording found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());

        // Starting and then stopping a server gives a base URL where nothing is listening, so the
        // request fails.
        RecordingServer stopped = RecordingServer.start(0);
        stopped.stop();
        System.setProperty("mathrival.api.url", stopped.getBaseUrl());
        MatchMakingVsRecordingActivity failed = launch(MatchMakingVsRecordingActivity.class);
        waitFor("the screen", 5000, failed::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gagal getRecord"));
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void recordedAnswersReplayWhilePlayerPlaysThenResultShowsBoth() throws Exception {
        // Events at 300, 1800 and 3500 ms worth +40, -15 and 0, so the opponent's score reads 40
        // and then 25 before the recording ends.
        GameplayRecording recorded = recording("ana", "Ana", 25, new GameEvent(300, "RIGHT_ANSWER", 40),
                new GameEvent(1800, "WRONG_ANSWER", -15), new GameEvent(3500, "FINISHED", 0));
        server.addRecording("ana", new Gson().toJson(recorded));
        signInWithRecord("me", "Me");
        // Fetches the model through the app's own ApiClient, so the game screen can be launched
        // directly with it.
        GameRecordingRestModel model = ApiClient.createApiClient().getRecord(ApiClient.getApiKey(), "me", 0).execute().body();

        long start = System.currentTimeMillis();
        GameScreenVsRecordActivity game = launch(Robolectric.buildActivity(GameScreenVsRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameScreenVsRecordActivity.class)
                        .putExtra("inputGameplayRecording", model)));
        waitFor("the screen", 3000, () -> game.tvOpScore.getText().toString().equals("40"));
        // The first event must not show before its 300 ms offset; the next check holds the second
        // to 1800 ms.
        assertTrue(System.currentTimeMillis() - start >= 300);
        waitFor("the screen", 3000, () -> game.tvOpScore.getText().toString().equals("25"));
        assertTrue(System.currentTimeMillis() - start >= 1800);

        TextView[] choices = {game.tvChoice0, game.tvChoice1, game.tvChoice2, game.tvChoice3};
        // All three questions are answered right, and the game must not leave its screen before
        // the last answer.
        for (int q = 0; q < 3; q++) {
            Match.Question shown = recorded.match.questions.get(q);
            assertEquals(shown.soal, game.tvSoal.getText().toString());
            assertEquals(String.valueOf(q + 1), game.tvCurrentSoalIdx.getText().toString());
            assertNull(shadowOf(game).peekNextStartedActivity());
            TextView right = choices[rightChoice(shown)];
            // The choices only get click listeners once a question is ready, so the test waits for
            // them before clicking.
            waitFor("the choices", 2000, right::hasOnClickListeners);
            right.performClick();
            idle();
        }
        int myScore = Integer.parseInt(game.tvMyScore.getText().toString());
        assertTrue(myScore > 0);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(GameResultVsRecordActivity.class.getName(), next.getComponent().getClassName());
        // The opponent's final score of 25 is passed on to the result screen.
        assertEquals(25, next.getIntExtra("opCurrentScore", 0));

        GameResultVsRecordActivity result = launch(Robolectric.buildActivity(GameResultVsRecordActivity.class, next));
        // The result panel may take up to 6000 ms of real time to appear.
        waitFor("the screen", 6000, () -> result.relResult.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(myScore), result.tvMyScore.getText().toString());
        assertEquals("25", result.tvOpScore.getText().toString());
        assertEquals("Ana", result.tvOpName.getText().toString());
        assertEquals(R.drawable.winner, shadowOf(result.imWinOrLose.getDrawable()).getCreatedFromResId());
    }

    /** A recording as the live game makes it: rivalId played u1 of a match with generated questions. */
    static GameplayRecording recording(String rivalId, String rivalName, int score, GameEvent... events) {
        Match match = new Match();
        match.key = "match-" + rivalId;
        match.u1 = user(rivalId, rivalName);
        match.u2 = user("old-foe", "Old Foe");
        // generateQuestions(3, 1) gives the questions shown in order; the replay test answers
        // three of them.
        match.questions = QuestionGenerator.generateQuestions(3, 1);
        GameplayRecording recording = new GameplayRecording();
        // userKey is the rival's id, which the matchmaking test reads back from the passed model.
        recording.userKey = rivalId;
        recording.opponentKey = "old-foe";
        recording.matchId = match.key;
        recording.match = match;
        recording.score = score;
        recording.gameEvents.addAll(Arrays.asList(events));
        return recording;
    }
}
