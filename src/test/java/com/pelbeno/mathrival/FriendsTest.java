/*
 * Robolectric tests of the friends screen. Each test signs in with signInWithRecord and, through
 * FacebookStandIn, a Facebook account with friends, stores user records with write, then launches
 * activities and finds list rows by their tvName text. A friend with a record under users shows
 * speed, accuracy and a challenge card, while one without has the card gone. Tapping the card
 * starts ChalengeWaitingActivity with a Chalenge extra. Further tests cover a recycled holder,
 * paging of the list, and the move to LoginActivity when either sign-in is missing.
 */
package com.pelbeno.mathrival;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.pelbeno.mathrival.activities.ChalengeWaitingActivity;
import com.pelbeno.mathrival.activities.FriendsActivity;
import com.pelbeno.mathrival.activities.LoginActivity;
import com.pelbeno.mathrival.activities.MainActivity;
import com.pelbeno.mathrival.models.Chalenge;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.views.recycler.FriendsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {

    /**
     * Builds the record a friend has once they play. fbId must equal the id given to
     * FacebookStandIn.addFriend for the test to pair that friend with this record, as alice with
     * fbAlice.
     */
    private static User player(String uid, String fbId, String name, long speed, long accuracy) {
        User user = new User();
        user.id = uid;
        user.FBId = fbId;
        user.name = name;
        user.speed = speed;
        user.accuracy = accuracy;
        return user;
    }

    /** A local picture, so the Graph's default picture URL sends nothing off the machine. */
    private static final String PICTURE = "android.resource://com.pelbeno.mathrival/" + R.drawable.example_picture;

    /**
     * Makes both sign-ins: the game record "me", and a Facebook login granted public_profile and
     * user_friends. The last two tests show that dropping either one sends the screen to
     * LoginActivity.
     */
    private static void logInWithFacebook() {
        signInWithRecord("me", "Me Player");
        FacebookStandIn.setAccount("fbMe", "Me Player", null, null);
        FacebookStandIn.logIn("public_profile", "user_friends");
    }

    /**
     * Searches only the children the RecyclerView has laid out, so a friend scrolled out of view
     * gives null; the name must match tvName exactly.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView nameView = child.findViewById(R.id.tvName);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void friendWhoPlaysShowsStatsAndChallengeCardOpensWaitingScreen() {
        logInWithFacebook();
        FacebookStandIn.addFriend("fbAlice", "Alice", PICTURE);
        FacebookStandIn.addFriend("fbBob", "Bob", PICTURE);
        write("users/alice", player("alice", "fbAlice", "Alice", 7, 80));

        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.cardVsFriend).performClick();
        idleFor(500);
        // Robolectric records the start instead of running it, so the next activity is built from
        // this captured intent to keep its extras.
        Intent toFriends = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), toFriends.getComponent().getClassName());
        FriendsActivity friends = launch(Robolectric.buildActivity(FriendsActivity.class, toFriends));
        idleFor(100);

        RecyclerView list = friends.findViewById(R.id.recyclerFriends);
        View alice = row(list, "Alice");
        assertEquals("7", ((TextView) alice.findViewById(R.id.tvMySpeed)).getText().toString());
        assertEquals("80", ((TextView) alice.findViewById(R.id.tvMyAccuracy)).getText().toString());
        assertEquals(View.VISIBLE, alice.findViewById(R.id.mainCard).getVisibility());
        // Bob is a Facebook friend with no users record, so his row has the stats card gone.
        assertEquals(View.GONE, row(list, "Bob").findViewById(R.id.mainCard).getVisibility());

        alice.findViewById(R.id.cardChalenge).performClick();
        idleFor(500);
        Intent toWaiting = shadowOf(friends).getNextStartedActivity();
        assertEquals(ChalengeWaitingActivity.class.getName(), toWaiting.getComponent().getClassName());
        // The challenge travels as a Serializable extra, with the friend's uid as opponent, the
        // signed-in uid as challenger and status WAITING.
        Chalenge chalenge = (Chalenge) toWaiting.getSerializableExtra("chalenge");
        assertEquals("alice", chalenge.opponent.id);
        assertEquals("me", chalenge.challenger.id);
        assertEquals(Chalenge.WAITING, chalenge.status);
        assertEquals("me", ((User) toWaiting.getSerializableExtra("me")).id);
    }

    @Test
    public void recycledRowShowsOnlyItsNewFriend() {
        logInWithFacebook();
        FacebookStandIn.addFriend("fbAlice", "Alice", PICTURE);
        FacebookStandIn.addFriend("fbBob", "Bob", PICTURE);
        write("users/alice", player("alice", "fbAlice", "Alice", 7, 80));
        write("users/bob", player("bob", "fbBob", "Bob", 3, 30));
        FriendsActivity friends = launch(FriendsActivity.class);
        idleFor(100);
        RecyclerView list = friends.findViewById(R.id.recyclerFriends);
        FriendsAdapter adapter = (FriendsAdapter) list.getAdapter();
        // The holder is made and bound by hand with viewType 1, so a single holder is reused for
        // positions 1 and 2. Those hold the two friends in an order the test does not fix, hence
        // the check of which name came first.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 1);
        TextView name = holder.itemView.findViewById(R.id.tvName);

        adapter.onBindViewHolder(holder, 1);
        idle();
        String firstUid = name.getText().toString().equals("Alice") ? "alice" : "bob";
        adapter.onBindViewHolder(holder, 2);
        idle();
        String shown = name.getText().toString();
        // Once the holder has moved on to the second friend, a later change to the first friend's
        // record must leave its name untouched; the asserts check it still shows the other friend.
        write("users/" + firstUid + "/speed", 55); // the first friend's record changes afterwards
        assertEquals(shown, name.getText().toString());
        assertEquals(firstUid.equals("alice") ? "Bob" : "Alice", shown);
    }

    /**
     * With 30 friends the first load shows 26 items. Scrolling to position 25, the last of them,
     * must load more so the count reaches 31, and scrolling on lays out Friend 30 where row can
     * find it.
     */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        logInWithFacebook();
        for (int i = 1; i <= 30; i++) {
            FacebookStandIn.addFriend("fb" + i, "Friend " + i, PICTURE);
            // Speed and accuracy equal i, giving every friend a record of its own.
            write("users/u" + i, player("u" + i, "fb" + i, "Friend " + i, i, i));
        }
        FriendsActivity friends = launch(FriendsActivity.class);
        idleFor(100);
        RecyclerView list = friends.findViewById(R.id.recyclerFriends);
        assertEquals(26, list.getAdapter().getItemCount());

        list.scrollToPosition(25);
        idleFor(100);
        assertEquals(31, list.getAdapter().getItemCount());
        list.scrollToPosition(30);
        idleFor(100);
        assertTrue(row(list, "Friend 30") != null);
    }

    /**
     * Game sign-in alone with no Facebook login: the screen must start LoginActivity and finish.
     */
    @Test
    public void playerNotLoggedInWithFacebookGoesToLogin() {
        signInWithRecord("me", "Me Player");
        FriendsActivity friends = launch(FriendsActivity.class);
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(friends.isFinishing());
    }

    /**
     * The reverse case: the Facebook login stays while the game sign-in is gone, and the screen
     * still leaves for LoginActivity.
     */
    @Test
    public void facebookPlayerLoggedOutOfTheGameGoesToLogin() {
        logInWithFacebook();
        FirebaseAuth.getInstance().signOut(); // what the main screen's logout card does; the Facebook token stays
        idle();
        FriendsActivity friends = launch(FriendsActivity.class);
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(friends.isFinishing());
    }
}
