/*
 * Base class for the Robolectric tests. Before each test it gives MediaPlayer a media-info
 * provider. It keeps every activity started through launch so that, after the test, it can take
 * each one down and then reset FirebaseAuth, FirebaseDatabase, StandInAccounts,
 * FirebaseInstanceId, GoogleSignInStandIn, FacebookStandIn and GameSession, keeping one test's
 * state out of the next. Helpers drive the main looper (idle, idleFor and waitFor for real-time
 * thread timers), sign a player in, and write or read database paths, idling before they return so
 * listeners have run. Other helpers build users and matches and find a question's right choice for
 * assertions.
 */
package com.pelbeno.mathrival;

import android.app.Activity;
import android.os.Looper;

import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StandInAccounts;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.QuestionGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric with clean stand-ins; activities launched through launch() are destroyed after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Every controller passed to launch, in start order; resetStandIns walks this list to take
     * each activity through pause, stop and destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void soundsPlayInTheHost() {
        // Robolectric's MediaPlayer plays a data source only once it knows its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void resetStandIns() {
        // Activities are taken down before any shared state below is cleared; an exception means
        // the test already ended that activity, and the loop moves on to the next one.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // The activity finished or was destroyed by the test itself.
            }
        }
        // Runs the work that teardown posted to the main looper before the static state below is
        // reset.
        idle();
        FirebaseAuth.resetForTests();
        FirebaseDatabase.resetForTests();
        StandInAccounts.resetForTests();
        FirebaseInstanceId.resetForTests();
        GoogleSignInStandIn.resetForTests();
        FacebookStandIn.resetForTests();
        // GameSession is reached through getInstance, so its user and current game outlive a test
        // unless they are cleared here.
        GameSession.getInstance().setUser(null);
        GameSession.getInstance().setCurrentGame(null);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(Robolectric.buildActivity(type));
    }

    /**
     * The controller is recorded before setup, so it is still torn down after the test even if
     * setup throws.
     */
    protected <T extends Activity> T launch(ActivityController<T> controller) {
        controllers.add(controller);
        controller.setup();
        // setup creates, starts and resumes the activity; idle then runs what those callbacks
        // posted before the activity is handed to the test.
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits in real time (the game's timers are threads that sleep) while the main looper runs, until the condition holds. */
    protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // The condition is checked first, so this returns at once if it already holds. Each round
        // moves Robolectric's clock 20 ms and sleeps 20 ms of real time, so both delayed looper
        // messages and sleeping threads make progress; the timeout is checked only while the
        // condition is still false.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idleFor(20);
            sleep(20);
        }
    }

    /** Real time (SystemClock.sleep only moves Robolectric's clock). */
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being ignored, since a cut-short sleep would
            // make later timing checks meaningless.
            throw new AssertionError(e);
        }
    }

    static User user(String id, String name) {
        // Only id and name are set; every other field keeps its default.
        User user = new User();
        user.id = id;
        user.name = name;
        return user;
    }

    /** A match as the game's server writes it: two players and generated questions. */
    static Match serverMatch(User u1, User u2, int questionCount) {
        // type and createTime are fixed here; tests that need other values overwrite fields
        // afterwards, as ChallengeTest.match does with type and both statuses.
        Match match = new Match();
        match.u1 = u1;
        match.u2 = u2;
        match.type = "random";
        match.createTime = System.currentTimeMillis();
        match.questions = QuestionGenerator.generateQuestions(questionCount, 1);
        return match;
    }

    static int rightChoice(Match.Question question) {
        // Only the four displayed choices are scanned; the first flagged benar wins, and a
        // question with none fails the test.
        for (int i = 0; i < 4; i++) {
            if (question.choices.get(i).benar) {
                return i;
            }
        }
        throw new AssertionError("no right choice in " + question.soal);
    }

    /** Signs a Google account into Firebase through the stand-ins, the way LoginActivity's credential does. */
    protected static String signIn(String uid, String name) {
        // The token is issued for a google.com account under the given uid and name and signed in
        // through a GoogleAuthProvider credential; idle lets the sign-in and its listeners
        // complete.
        String token = StandInAccounts.issue("google.com", uid, name, null, uid + "@mail.example");
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential(token, null));
        idle();
        return uid;
    }

    /** Signs in and stores the player's record under users/uid, as a first login would. */
    protected static User signInWithRecord(String uid, String name) {
        signIn(uid, name);
        // Built from FirebaseAuth's current user, so signIn must run first; the same object goes
        // to users/uid and to GameSession, so the stored record and the session agree.
        User user = User.fromFirebaseAuth(FirebaseAuth.getInstance(), "google");
        write("users/" + uid, user);
        GameSession.getInstance().setUser(user);
        return user;
    }

    protected static void write(String path, Object value) {
        // idle lets the write and any listeners it triggers run before the caller asserts.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    protected static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back to this method.
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value listener is expected to fire during idle; if it has not, or onCancelled
        // ran, result[0] is still null and null is returned.
        idle();
        return result[0];
    }
}
