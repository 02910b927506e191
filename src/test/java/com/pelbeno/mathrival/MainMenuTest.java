/*
 * Robolectric tests of MainActivity's main menu: signed-out and signed-in layouts, caching the
 * player, notification tokens, the rating prompt, the sound toggle, the about screen and logout.
 * signInPlayer is the shared setup, also used by LoginTest: it signs in through FirebaseAuth with
 * a token from StandInAccounts, then stores a users/<uid> record built from that auth user with
 * the given speed and accuracy. Each test does its setup before launching MainActivity, so the
 * screen starts with that state already stored.
 */
package com.pelbeno.mathrival;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StandInAccounts;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.pelbeno.mathrival.activities.AboutActivity;
import com.pelbeno.mathrival.activities.MainActivity;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTestBase {

    /** Signs in an account with a photo (the main screen shows its logged-in view only then) and stores its record. */
    static User signInPlayer(String uid, String name, long speed, long accuracy) {
        // The photo URL is derived from the uid, so every account made here has a photo, and the
        // email is the uid followed by a fixed domain.
        String token = StandInAccounts.issue("google.com", uid, name, "https://pics.example/" + uid + ".png", uid + "@mail.example");
        FirebaseAuth.getInstance().signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential(token, null));
        // signInWithCredential completes asynchronously; idle lets it finish before the current
        // user is read.
        idle();
        // fromFirebaseAuth reads the now-current auth user and tags the record with the provider
        // Google; speed and accuracy are set after it.
        User user = User.fromFirebaseAuth(FirebaseAuth.getInstance(), "Google");
        user.speed = speed;
        user.accuracy = accuracy;
        write("users/" + uid, user);
        return user;
    }

    @Test
    public void signedOutStartShowsLargeLogoAndModesOnly() {
        MainActivity main = launch(MainActivity.class);
        assertEquals(View.VISIBLE, main.imLogoLarge.getVisibility());
        assertEquals(View.GONE, main.relMe.getVisibility());
        assertEquals(View.GONE, main.relLogout.getVisibility());
        // isShown is true only if each ancestor is visible too, so this checks all three mode
        // cards can actually be seen.
        assertTrue(main.cardVsRandom.isShown() && main.cardVsFriend.isShown() && main.cardFaceToFace.isShown());
    }

    @Test
    public void signedInStartShowsProfileCachesMeAndAddsDeviceToken() {
        User stored = signInPlayer("u1", "Ada", 37, 88);
        // Adds another device's token before launch so the test can check that main adds this
        // device's token without dropping the existing one.
        stored.notificationTokens = new HashMap<>();
        stored.notificationTokens.put("other-device", true);
        write("users/u1", stored);
        // Nothing cached yet: the signed-in account stands in for the cached player.
        assertEquals("u1", new Gson().fromJson(PreferenceHelper.getUserJson(RuntimeEnvironment.getApplication()), User.class).id);

        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = launch(controller);

        assertEquals(View.VISIBLE, main.relMe.getVisibility());
        assertEquals(View.VISIBLE, main.relLogout.getVisibility());
        assertEquals(View.INVISIBLE, main.imLogoLarge.getVisibility());
        assertEquals("Ada", main.tvMyName.getText().toString());
        assertEquals("37", main.tvMySpeed.getText().toString());
        assertEquals("88", main.tvMyAccuracy.getText().toString());
        // Main caches the player as JSON under preference key "me"; accuracy 88 shows the cached
        // copy carries the stored record's values.
        User cached = new Gson().fromJson(PreferenceHelper.getString(main, "me"), User.class);
        assertEquals("u1", cached.id);
        assertEquals(88, cached.accuracy);
        assertEquals(Boolean.TRUE, read("users/u1/notificationTokens/" + FirebaseInstanceId.getInstance().getToken()).getValue());
        assertEquals(Boolean.TRUE, read("users/u1/notificationTokens/other-device").getValue());

        // After destroy, a new stored speed of 99 must not reach the old screen, which must still
        // show 37.
        controller.pause().stop().destroy();
        write("users/u1/speed", 99);
        assertEquals("37", main.tvMySpeed.getText().toString());
    }

    @Test
    public void ratingPromptAsksForStarsAfterConfiguredOpens() {
        // open_times_for_review is 5 in the shipped remote config defaults.
        for (int open = 1; open < 5; open++) {
            // Four launches, for opens 1 to 4, all below the threshold, so no dialog yet.
            launch(MainActivity.class);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The fifth launch reaches the configured count and must show the prompt.
        MainActivity main = launch(MainActivity.class);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        // Picks the list item at index 4; the test expects that choice to open this app's store
        // page.
        shadowOf(prompt).clickOnItem(4);
        idle();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.pelbeno.mathrival", store.getDataString());
    }

    @Test
    public void soundToggleIsSavedAndReadByTheNextScreen() {
        MainActivity main = launch(MainActivity.class);
        assertEquals(R.drawable.ic_volume_up_white_36dp, shadowOf(main.imgSound.getDrawable()).getCreatedFromResId());

        // One tap flips soundState from its default true to false and swaps the icon to the muted
        // one.
        main.findViewById(R.id.cardSound).performClick();
        idle();

        assertFalse(PreferenceHelper.getBoolean(main, "soundState", true));
        assertEquals(R.drawable.ic_volume_off_white_36dp, shadowOf(main.imgSound.getDrawable()).getCreatedFromResId());
        // A fresh MainActivity must read the saved soundState and start with the muted icon.
        MainActivity next = launch(MainActivity.class);
        assertEquals(R.drawable.ic_volume_off_white_36dp, shadowOf(next.imgSound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutCardOpensAboutWithNameAndVersion() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.cardAbout).performClick();
        idle();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // As in the other tests, the started intent is turned into an activity by hand.
        AboutActivity about = launch(Robolectric.buildActivity(AboutActivity.class, intent));
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tvAboutName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvAboutVersion)).getText().toString());
    }

    @Test
    public void logoutYesTurnsMainToSignedOutView() {
        signInPlayer("u2", "Bo", 10, 20);
        MainActivity main = launch(MainActivity.class);

        // Logout asks first; the dialog is a support-library AlertDialog, so it is fetched as the
        // latest dialog and cast.
        main.cardLogout.performClick();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming signs out of FirebaseAuth, closes the dialog and switches the running main
        // screen to the signed-out layout without a relaunch.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, main.relMe.getVisibility());
        assertEquals(View.GONE, main.relLogout.getVisibility());
        assertEquals(View.VISIBLE, main.imLogoLarge.getVisibility());
    }

    @Test
    public void logoutNoLeavesPlayerSignedIn() {
        signInPlayer("u3", "Cy", 10, 20);
        MainActivity main = launch(MainActivity.class);

        main.cardLogout.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // The negative button only closes the dialog; the auth user and the profile panel stay.
        assertFalse(dialog.isShowing());
        assertEquals("u3", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(View.VISIBLE, main.relMe.getVisibility());
        assertEquals("Cy", main.tvMyName.getText().toString());
    }
}
