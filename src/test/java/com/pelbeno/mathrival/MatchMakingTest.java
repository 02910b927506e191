/*
 * Robolectric tests of random-opponent matchmaking started from the main menu. openFromMain clicks
 * the vs-random card, builds MatchMakingActivity from the started intent and keeps its controller
 * in screenController for later lifecycle steps. A signed-in screen writes a request under
 * matchmakings/<uid>. answer then does the server's part: it reads that request id, stores a match
 * at matches/m1 and writes m1 at userActiveMatch/<uid>_?TCL?_<requestId>, which the screen reacts
 * to. Remote config values a test changes are reset after each test.
 */
package com.pelbeno.mathrival;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeno.mathrival.activities.GameScreenActivity;
import com.pelbeno.mathrival.activities.LoginActivity;
import com.pelbeno.mathrival.activities.MainActivity;
import com.pelbeno.mathrival.activities.MatchMakingActivity;
import com.pelbeno.mathrival.activities.MatchMakingVsRecordingActivity;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MatchMakingTest extends AppTestBase {

    @After
    public void resetRemoteConfig() {
        // Without the reset, the short time_before_vs_record set by one test would carry over into
        // later tests.
        FirebaseRemoteConfig.resetForTests();
    }

    /** The match the game's server writes: two players and generated questions. */
    static User rival() {
        // The opponent's name, speed 41 and accuracy 77 are what the matched panel must show for
        // the rival.
        User rival = new User();
        rival.id = "rival";
        rival.name = "Rival Player";
        rival.speed = 41;
        rival.accuracy = 77;
        return rival;
    }

    /**
     * Set by openFromMain; the game test pauses and stops the screen through it around the game's
     * launch.
     */
    private ActivityController<MatchMakingActivity> screenController;

    private MatchMakingActivity openFromMain() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.cardVsRandom).performClick();
        idleFor(300);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchMakingActivity.class.getName(), intent.getComponent().getClassName());
        screenController = Robolectric.buildActivity(MatchMakingActivity.class, intent);
        return launch(screenController);
    }

    private String answer(String uid, Match match) {
        // The request id is the value the screen stored at matchmakings/<uid>; the reply key must
        // carry it.
        String requestId = (String) read("matchmakings/" + uid).getValue();
        write("matches/m1", match);
        // The match is written first, so it is already stored when this reply key appears.
        write("userActiveMatch/" + uid + "_?TCL?_" + requestId, "m1");
        return requestId;
    }

    @Test
    public void signedOutPlayerIsSentToLogin() {
        MatchMakingActivity screen = openFromMain();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // A signed-out player's screen writes no matchmaking request.
        assertFalse(read("matchmakings").exists());
    }

    @Test
    public void matchFoundShowsBothPlayersCountsDownAndOpensGame() {
        User me = signInWithRecord("me1", "Me Player");
        me.speed = 55;
        // A leftover active-match entry that opening the screen must clear before it asks for a
        // match.
        write("userActiveMatch/me1", "stale");
        MatchMakingActivity screen = openFromMain();
        assertFalse(read("userActiveMatch/me1").exists());
        assertTrue(read("matchmakings/me1").exists());
        final List<String> counts = new ArrayList<>();
        // Records each counter text so the order of the countdown can be checked once it is over.
        screen.counter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { counts.add(s.toString()); }
        });

        String requestId = answer("me1", serverMatch(rival(), me, 5));
        assertEquals(View.VISIBLE, screen.relMatched.getVisibility());
        assertEquals("Me Player", screen.tvMyName.getText().toString());
        assertEquals("55", screen.tvMySpeed.getText().toString());
        assertEquals("Rival Player", screen.tvOpName.getText().toString());
        assertEquals("77", screen.tvOpAccuracy.getText().toString());
        // The screen removes the reply key once it has taken the match from it.
        assertFalse(read("userActiveMatch/me1_?TCL?_" + requestId).exists());

        // Allows up to 6000 ms of real time for the 3, 2, 1 countdown to run and the game screen
        // to start.
        waitFor("the game screen", 6000, () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList("3", "2", "1"), counts);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", GameSession.getInstance().getCurrentGame().match.key);
        screenController.pause(); // the finishing screen pauses as the game opens, and stops after
        GameScreenActivity game = launch(Robolectric.buildActivity(GameScreenActivity.class, next));
        screenController.stop();
        assertFalse(game.isFinishing());
        // Opening the game marks my slot, u2, as PLAYING in the match.
        assertEquals("PLAYING", read("matches/m1/u2Status").getValue());
    }

    @Test
    public void cancelMarksMySlotCancelledRemovesTheRequestAndOpensNoGame() {
        User me = signInWithRecord("me1", "Me Player");
        MatchMakingActivity screen = openFromMain();
        answer("me1", serverMatch(me, rival(), 5));

        screen.imageBtnCancel.performClick();
        idleFor(500);
        assertTrue(screen.isFinishing());
        assertEquals("CANCEL", read("matches/m1/u1Status").getValue());
        assertFalse(read("matches/m1/u2Status").exists());
        assertFalse(read("matchmakings/me1").exists());
        // Sleeps 3500 ms of real time, then drains the looper: even after that the cancelled
        // screen must start no game.
        sleep(3500);
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backBeforeAnAnswerWithdrawsTheRequestAndIgnoresALateMatch() {
        signInWithRecord("me1", "Me Player");
        MatchMakingActivity screen = openFromMain();
        String requestId = (String) read("matchmakings/me1").getValue();

        screen.onBackPressed();
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(read("matchmakings/me1").exists());
        // A match and reply that arrive after back must not bring up the matched panel.
        write("matches/m1", serverMatch(rival(), GameSession.getInstance().getUser(screen), 5));
        write("userActiveMatch/me1_?TCL?_" + requestId, "m1");
        assertEquals(View.GONE, screen.relMatched.getVisibility());
    }

    @Test
    public void noAnswerInTimeOpensTheRecordedOpponentScreen() {
        // Sets time_before_vs_record to 400 so the fallback comes well inside the 4000 ms wait
        // below.
        FirebaseRemoteConfig.setValueForTests("time_before_vs_record", "400");
        signInWithRecord("me1", "Me Player");
        MatchMakingActivity screen = openFromMain();
        assertTrue(read("matchmakings/me1").exists());

        waitFor("the fallback", 4000, screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MatchMakingVsRecordingActivity.class.getName(), next.getComponent().getClassName());
        // Falling back withdraws the unanswered matchmaking request.
        assertFalse(read("matchmakings/me1").exists());
    }
}
