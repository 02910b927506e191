/*
 * Robolectric tests of the sign-in screen: each test drives LoginActivity, and sometimes
 * MainActivity or MatchMakingActivity, through clicks and activity results, then checks the
 * database, the FirebaseAuth state and what the screens show. Google sign-in goes through
 * googleSignIn, which clicks the Google button, takes the for-result request and feeds back the
 * answer prepared by GoogleSignInStandIn. Facebook sign-in completes from a click plus idle once
 * FacebookStandIn holds an account. Tests set the account before launching LoginActivity. The
 * launch, idle, read and write helpers come from AppTestBase, and signInPlayer comes from
 * MainMenuTest.
 */
package com.pelbeno.mathrival;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelbeno.mathrival.activities.LoginActivity;
import com.pelbeno.mathrival.activities.MainActivity;
import com.pelbeno.mathrival.activities.MatchMakingActivity;
import com.pelbeno.mathrival.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Path segment under a user record where device notification tokens are kept as token-to-true
     * entries; tests append the current FirebaseInstanceId token to it.
     */
    private static final String TOKEN_PATH = "/notificationTokens/";

    // A tap on a MaterialRippleLayout ends in its child's performClick(), where the click listener sits.

    /** Clicks Google and hands back what the stand-in's sign-in screen answers. */
    private static void googleSignIn(LoginActivity login) {
        login.rippleGoogle.getChildView().performClick();
        // Runs the work posted by the click so the sign-in request has been started before it is
        // read back.
        idle();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // The test requires request code 6 for the Google request; any other code fails here
        // before a result is delivered.
        assertEquals(6, request.requestCode);
        // Hands the answer from GoogleSignInStandIn back to LoginActivity through the same request
        // intent, so its result handling runs.
        shadowOf(login).receiveResult(request.intent, GoogleSignInStandIn.resultCode(), GoogleSignInStandIn.resultData());
        // This second idle lets the asynchronous Firebase sign-in and the record write finish
        // before callers assert.
        idle();
    }

    @Test
    public void signedOutPlayerOpeningAModeLandsOnLogin() {
        MainActivity main = launch(MainActivity.class);
        main.cardVsRandom.performClick();
        // Advances 300 ms of looper time; the test relies on the matchmaking screen having been
        // started within that time.
        idleFor(300);

        Intent matchMaking = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchMakingActivity.class.getName(), matchMaking.getComponent().getClassName());
        // Robolectric records the started intent but does not run it, so the matchmaking screen is
        // built from it by hand.
        MatchMakingActivity screen = launch(Robolectric.buildActivity(MatchMakingActivity.class, matchMaking));
        // With nobody signed in, the matchmaking screen must start login and finish itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void googleLoginSavesUserOnceClosesAndMainShowsPlayer() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = launch(mainController);
        // Main is paused and stopped while login runs, so that coming back later goes through
        // restart and resume.
        mainController.pause().stop();
        // The account must be set before LoginActivity is launched and the button is clicked.
        GoogleSignInStandIn.setAccount("g1", "Gina", "gina@mail.example", "https://pics.example/gina.png");
        LoginActivity login = launch(LoginActivity.class);

        googleSignIn(login);

        assertTrue(login.isFinishing());
        // The record is keyed by the account uid g1 and tagged with the provider string Google.
        User saved = read("users/g1").getValue(User.class);
        assertEquals("Gina", saved.name);
        assertEquals("Google", saved.authProvider);
        // After login the test resumes main and expects the profile panel with Gina's name, plus
        // this device's token stored under users/g1.
        mainController.restart().resume();
        idle();
        assertEquals(View.VISIBLE, main.relMe.getVisibility());
        assertEquals("Gina", main.tvMyName.getText().toString());
        assertEquals(Boolean.TRUE, read("users/g1" + TOKEN_PATH + FirebaseInstanceId.getInstance().getToken()).getValue());
    }

    @Test
    public void googleLoginKeepsAnExistingRecord() {
        // A record already stored at users/g2 must survive sign-in: "New Name" from the account
        // must not replace "Old Name", and speed 42 must remain.
        User existing = new User();
        existing.id = "g2";
        existing.name = "Old Name";
        existing.speed = 42;
        write("users/g2", existing);
        GoogleSignInStandIn.setAccount("g2", "New Name", "g2@mail.example", "https://pics.example/g2.png");
        LoginActivity login = launch(LoginActivity.class);

        googleSignIn(login);

        assertTrue(login.isFinishing());
        User kept = read("users/g2").getValue(User.class);
        assertEquals("Old Name", kept.name);
        assertEquals(42, kept.speed);
    }

    @Test
    public void loginAfterLogoutShowsTheNewPlayersRecord() {
        // Ann is signed in with speed 1 and accuracy 2, so if main kept her values after logout,
        // the checks on Gus's 55 and 66 would fail.
        MainMenuTest.signInPlayer("a1", "Ann", 1, 2);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = launch(mainController);
        main.cardLogout.performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout and idling signs Ann out before the next player's record is prepared.
        idle();
        // Gus's record exists before he logs in, so main must show the stored speed 55 and
        // accuracy 66 and not Ann's values.
        User next = new User();
        next.id = "g3";
        next.speed = 55;
        next.accuracy = 66;
        write("users/g3", next);
        // Main is stopped during the second login and resumed afterwards, the same order as in the
        // first Google test.
        mainController.pause().stop();
        GoogleSignInStandIn.setAccount("g3", "Gus", "g3@mail.example", "https://pics.example/g3.png");

        googleSignIn(launch(LoginActivity.class));
        mainController.restart().resume();
        idle();

        assertEquals("Gus", main.tvMyName.getText().toString());
        assertEquals("55", main.tvMySpeed.getText().toString());
        assertEquals("66", main.tvMyAccuracy.getText().toString());
        assertEquals(Boolean.TRUE, read("users/g3" + TOKEN_PATH + FirebaseInstanceId.getInstance().getToken()).getValue());
    }

    @Test
    public void refusedSignInKeepsPlayerOnLoginAndBackWorksAgain() {
        LoginActivity login = launch(LoginActivity.class);
        // No FacebookStandIn account is set in this test. Back is pressed while that attempt runs,
        // and the screen must not close.
        login.rippleFb.getChildView().performClick();
        login.onBackPressed();
        assertFalse(login.isFinishing());
        // Once idle has run, the refused attempt is over: loginInProgress is false and the
        // progress overlay is gone.
        idle();
        assertFalse(login.loginInProgress);
        assertEquals(View.GONE, login.relProgress.getVisibility());

        // No Google account is set in this test either, so this attempt is also refused and nobody
        // ends up signed in.
        googleSignIn(login);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.relProgress.getVisibility());
        // Once no login is in progress, back closes the screen again.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginWritesFacebookFieldsRegistersTokenAndCloses() {
        FacebookStandIn.setAccount("f1", "Fay", "fay@mail.example", "https://pics.example/fay.png");
        LoginActivity login = launch(LoginActivity.class);

        // Facebook needs no activity result here: the click and one idle complete sign-in, the
        // profile fetch and the record write.
        login.rippleFb.getChildView().performClick();
        idle();

        assertTrue(login.isFinishing());
        User saved = read("users/f1").getValue(User.class);
        assertEquals("f1", saved.FBId);
        assertEquals("fay@mail.example", saved.FBEmail);
        // picUrl is built from the Facebook id f1 with width 720, not taken from the picture
        // argument given to setAccount.
        assertEquals("https://graph.facebook.com/f1/picture?width=720", saved.picUrl);
        // As with Google, a Facebook login registers this device's token under the new user's
        // record.
        assertEquals(Boolean.TRUE, read("users/f1" + TOKEN_PATH + FirebaseInstanceId.getInstance().getToken()).getValue());
    }

    @Test
    public void failedFacebookProfileRequestUndoesTheSignIn() {
        FacebookStandIn.setAccount("f3", "Flo", "flo@mail.example", null);
        LoginActivity login = launch(LoginActivity.class);

        login.rippleFb.getChildView().performClick();
        // Runs one main-looper task at a time and stops as soon as Firebase sign-in has succeeded,
        // so the logout below lands between sign-in and the profile request.
        while (FirebaseAuth.getInstance().getCurrentUser() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        FacebookStandIn.logOut(); // the token is gone before the profile request goes out
        idle();

        // A failed profile request must sign out again, reset the login state and leave no
        // users/f3 record.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
        assertFalse(login.loginInProgress);
        assertEquals(View.GONE, login.relProgress.getVisibility());
        assertFalse(read("users/f3").exists());
    }

    @Test
    public void facebookLoginKeepsStoredFacebookIdAndEmail() {
        // On a returning login the stored FBId and FBEmail must win over the account's values and
        // speed 9 must remain, while picUrl is still rebuilt from the uid f2.
        User existing = new User();
        existing.id = "f2";
        existing.FBId = "fb-old";
        existing.FBEmail = "old@mail.example";
        existing.speed = 9;
        write("users/f2", existing);
        FacebookStandIn.setAccount("f2", "Finn", "finn@mail.example", null);
        LoginActivity login = launch(LoginActivity.class);

        login.rippleFb.getChildView().performClick();
        idle();

        assertTrue(login.isFinishing());
        User merged = read("users/f2").getValue(User.class);
        assertEquals("fb-old", merged.FBId);
        assertEquals("old@mail.example", merged.FBEmail);
        assertEquals(9, merged.speed);
        assertEquals("https://graph.facebook.com/f2/picture?width=720", merged.picUrl);
    }
}
