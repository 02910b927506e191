/*
 * Tests the friend-challenge flow. One set of tests sends a challenge and checks how
 * ChalengeWaitingActivity reacts to statuses written under challenges/id: accepted, rejected,
 * cancelled, or unanswered, which falls back to an opponent's recorded game served by
 * RecordingServer. Others push a challenge notification through FCMMessagingService and check that
 * tapping it accepts in ReceiveChallengeActivity and that dismissing it rejects. Tests write to
 * the database as the other player or the server would, and idle so listeners fire. Screens that
 * count down on threads are awaited in real time through awaitNextActivity. The last two tests
 * check where FCMInstanceIdService stores a refreshed token.
 */
package com.pelbeno.mathrival;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.pelbeno.mathrival.activities.ChalengeWaitingActivity;
import com.pelbeno.mathrival.activities.GameScreenActivity;
import com.pelbeno.mathrival.activities.GameScreenVsRecordActivity;
import com.pelbeno.mathrival.activities.ReceiveChallengeActivity;
import com.pelbeno.mathrival.models.Chalenge;
import com.pelbeno.mathrival.models.GameplayRecording;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.rest.models.GameRecordingRestModel;
import com.pelbeno.mathrival.services.FCMInstanceIdService;
import com.pelbeno.mathrival.services.FCMMessagingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import recordingserver.RecordingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChallengeTest extends AppTestBase {

    /**
     * Only the recorded-game test starts a server; in every other test it stays null, which
     * stopServer checks for.
     */
    private RecordingServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Undoes the API URL and remote config value that the recorded-game test sets, so later
        // tests see neither.
        System.clearProperty("mathrival.api.url");
        FirebaseRemoteConfig.resetForTests();
    }

    private static Match match(User u1, User u2) {
        // A ten-question CHALLENGE match with both players PLAYING, as tests acting for the server
        // write it under matches/.
        Match match = serverMatch(u1, u2, 10);
        match.u1Status = "PLAYING";
        match.u2Status = "PLAYING";
        match.type = "CHALLENGE";
        return match;
    }

    /** Sends a challenge to Alice the way the friends list's challenge card does. */
    private ChalengeWaitingActivity sendChallenge() {
        // The signed-in "me" challenges alice with status WAITING; the Chalenge and the user go in
        // as extras, and challengeId later reads the id back from the chalenge extra.
        User me = signInWithRecord("me", "Me Player");
        Chalenge chalenge = new Chalenge(System.currentTimeMillis(), me, user("alice", "Alice"), Chalenge.WAITING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChalengeWaitingActivity.class);
        intent.putExtra("chalenge", chalenge);
        intent.putExtra("me", me);
        return launch(Robolectric.buildActivity(ChalengeWaitingActivity.class, intent));
    }

    private static String challengeId(Activity waiting) {
        return ((Chalenge) waiting.getIntent().getSerializableExtra("chalenge")).id;
    }

    /** Idles the main looper until the activity has started another one (the screens count down on threads). */
    private static Intent awaitNextActivity(Activity activity, long millis) {
        // peek checks without consuming, then getNext consumes, so a later getNextStartedActivity
        // on the same activity sees only activities started after this one.
        waitFor("the next screen", millis, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String title(Dialog dialog) {
        // Both the rejected and the cancelled dialogs carry their title in tvTitle.
        return ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void acceptedChallengeShowsBothPlayersAndOpensChallengeGame() throws Exception {
        ChalengeWaitingActivity waiting = sendChallenge();
        String id = challengeId(waiting);
        // Opening the waiting screen has stored the challenge under its id with status WAITING.
        assertEquals(Chalenge.WAITING, read("challenges/" + id + "/status").getValue(String.class));
        assertEquals("Waiting for\nAlice...", waiting.tvWait.getText().toString());

        // The match is written before status and matchId, as the server would, so the match
        // already exists when the screen follows matchId.
        write("matches/m1", match(user("me", "Me Player"), user("alice", "Alice")));
        write("challenges/" + id + "/status", Chalenge.ACCEPTED);
        write("challenges/" + id + "/matchId", "m1");
        assertEquals("Me Player", waiting.tvMyName.getText().toString());
        assertEquals("Alice", waiting.tvOpName.getText().toString());
        assertEquals(View.VISIBLE, waiting.relMatched.getVisibility());
        // A second change to the match during the countdown; the check after the first game starts
        // makes sure it does not launch another one.
        write("matches/m1/u2Status", "READY"); // the match changes again during the countdown

        Intent game = awaitNextActivity(waiting, 10000);
        assertEquals(GameScreenActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("isChallenge", false));
        // Half a second of real time and an idle give a duplicate launch the chance to appear;
        // none may have started.
        sleep(500);
        idle();
        assertNull(shadowOf(waiting).getNextStartedActivity());
        GameScreenActivity screen = launch(Robolectric.buildActivity(GameScreenActivity.class, game));
        // Challenge games show the friend-match shield.
        assertEquals(R.drawable.shield_friend_match, shadowOf(screen.imShieldMode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backDuringTheCountdownOpensNoGame() {
        ChalengeWaitingActivity waiting = sendChallenge();
        String id = challengeId(waiting);
        write("matches/m1", match(user("me", "Me Player"), user("alice", "Alice")));
        write("challenges/" + id + "/status", Chalenge.ACCEPTED);
        write("challenges/" + id + "/matchId", "m1");
        assertEquals(View.VISIBLE, waiting.relMatched.getVisibility());

        // Back is pressed after the match is shown but before the countdown ends; 3.5 s of real
        // sleep and an idle let anything the countdown thread posts run, and still no activity may
        // start.
        waiting.onBackPressed();
        sleep(3500);
        idle();
        assertNull(shadowOf(waiting).getNextStartedActivity());
    }

    @Test
    public void rejectedChallengeShowsDialogAndOkCloses() {
        ChalengeWaitingActivity waiting = sendChallenge();
        // The same status write that ChallengeRejection makes when the challenged player dismisses
        // the notification.
        write("challenges/" + challengeId(waiting) + "/status", Chalenge.REJECTED);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Challenge rejected", title(dialog));
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void unansweredChallengeStartsTheOpponentsRecordedGame() throws Exception {
        // time_before_vs_record is set for this test; the waiting screen must open the recorded
        // game within the 10 s awaited below.
        FirebaseRemoteConfig.setValueForTests("time_before_vs_record", "300");
        // Port 0 lets the server take any free port; the app reaches it through the
        // mathrival.api.url system property.
        server = RecordingServer.start(0);
        System.setProperty("mathrival.api.url", server.getBaseUrl());
        GameplayRecording recording = new GameplayRecording();
        recording.userKey = "alice";
        recording.score = 40;
        recording.match = match(user("alice", "Alice"), user("bob", "Bob"));
        recording.gameEvents.add(new GameplayRecording.GameEvent(1000, "CORRECT", 10));
        // Alice's recording is served as JSON under her key; the screen must pass it on as
        // inputGameplayRecording and show her name.
        server.addRecording("alice", new Gson().toJson(recording));

        ChalengeWaitingActivity waiting = sendChallenge();
        Intent next = awaitNextActivity(waiting, 10000);
        assertEquals(GameScreenVsRecordActivity.class.getName(), next.getComponent().getClassName());
        GameRecordingRestModel played = (GameRecordingRestModel) next.getSerializableExtra("inputGameplayRecording");
        assertEquals("alice", played.data.userKey);
        assertEquals("Alice", waiting.tvOpName.getText().toString());
    }

    @Test
    public void cancelDeletesTheChallenge() {
        ChalengeWaitingActivity waiting = sendChallenge();
        String id = challengeId(waiting);
        assertTrue(read("challenges/" + id).exists());

        // Cancel removes challenges/id and finishes the screen; idleFor lets any delayed work run
        // before the read.
        waiting.imageBtnCancel.performClick();
        idleFor(500);
        assertFalse(read("challenges/" + id).exists());
        assertTrue(waiting.isFinishing());
    }

    private static Notification pushChallenge(String challengeId, String icon) {
        // An FCM data payload shaped like the challenge push; icon is optional, and the second
        // test sends none.
        Map<String, String> data = new HashMap<>();
        data.put("challengeId", challengeId);
        data.put("challengerName", "Alice");
        data.put("body", "Alice");
        if (icon != null) {
            data.put("icon", icon);
        }
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        service.onMessageReceived(new RemoteMessage("server", data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is awaited in real time rather than read at once; it must appear under
        // tag NewChallenge and id 0, the pair ChallengeRejection cancels.
        waitFor("the notification", 5000, () -> shadowOf(manager).getNotification("NewChallenge", 0) != null);
        return shadowOf(manager).getNotification("NewChallenge", 0);
    }

    private static void storeChallengeFromAlice(String id) {
        // Alice challenges "me"; the id is set on the record as well as used as its path, so both
        // agree.
        Chalenge chalenge = new Chalenge(1L, user("alice", "Alice"), user("me", "Me Player"), Chalenge.WAITING);
        chalenge.id = id;
        write("challenges/" + id, chalenge);
    }

    @Test
    public void tappingChallengeNotificationAcceptsAndOpensGameOnceMatched() throws Exception {
        signInWithRecord("me", "Me Player");
        storeChallengeFromAlice("c1");
        Notification notification = pushChallenge("c1",
                "android.resource://com.pelbeno.mathrival/" + R.drawable.example_picture);
        assertNotNull(notification);
        assertEquals("New Challenge!", shadowOf(notification).getContentTitle().toString());

        // The tap's saved intent opens ReceiveChallengeActivity, and launching it the way a tap
        // would marks the challenge ACCEPTED.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ReceiveChallengeActivity.class.getName(), tap.getComponent().getClassName());
        ReceiveChallengeActivity receive = launch(Robolectric.buildActivity(ReceiveChallengeActivity.class, tap));
        assertEquals(Chalenge.ACCEPTED, read("challenges/c1/status").getValue(String.class));

        // The server's part after acceptance: the match, then its id on the challenge, after which
        // the screen opens the challenge game with m2 as GameSession's current game.
        write("matches/m2", match(user("alice", "Alice"), user("me", "Me Player")));
        write("challenges/c1/matchId", "m2");
        Intent game = awaitNextActivity(receive, 10000);
        assertEquals(GameScreenActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("isChallenge", false));
        assertEquals("m2", GameSession.getInstance().getCurrentGame().match.key);
    }

    @Test
    public void vanishedChallengeShowsCancelled() {
        signInWithRecord("me", "Me Player");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveChallengeActivity.class);
        // Nothing is stored at challenges/gone, so the screen must report the challenge as
        // cancelled.
        intent.putExtra("challengeId", "gone");
        ReceiveChallengeActivity receive = launch(Robolectric.buildActivity(ReceiveChallengeActivity.class, intent));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Challenge cancelled", title(dialog));
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(receive.isFinishing());
    }

    @Test
    public void dismissingChallengeNotificationRejectsIt() throws Exception {
        signInWithRecord("me", "Me Player");
        storeChallengeFromAlice("c2");
        Notification notification = pushChallenge("c2", null);

        // The delete intent is the broadcast that ChallengeRejection receives, which writes
        // REJECTED.
        notification.deleteIntent.send();
        idle();
        assertEquals(Chalenge.REJECTED, read("challenges/c2/status").getValue(String.class));
    }

    @Test
    public void refreshedTokenIsSavedUnderTheSessionUser() {
        signInWithRecord("me", "Me Player");
        // Starting the service makes it handle a token refresh; the current FirebaseInstanceId
        // token must end up as true under users/me/notificationTokens.
        Robolectric.buildService(FCMInstanceIdService.class).create().startCommand(0, 1);
        idle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(Boolean.TRUE, read("users/me/notificationTokens/" + token).getValue(Boolean.class));
    }

    @Test
    public void refreshedTokenAfterLogoutIsSavedForNobody() {
        signInWithRecord("me", "Me Player");
        // Only FirebaseAuth is signed out; no token may be stored under users/me afterwards.
        FirebaseAuth.getInstance().signOut();
        idle();
        Robolectric.buildService(FCMInstanceIdService.class).create().startCommand(0, 1);
        idle();
        assertFalse(read("users/me/notificationTokens").exists());
    }
}
