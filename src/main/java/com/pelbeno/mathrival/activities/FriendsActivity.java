/*
 * Lists Facebook friends a page at a time. onCreate checks the sign-in, sets up a two-column grid
 * whose FriendsAdapter reads the friends list, and requests the first page. Each Graph callback
 * appends to that list, saves the cursor for the next page, and notifies the adapter of the
 * inserted range. The scroll listener asks for the next page, and nextPage and loading keep it
 * from asking when no page follows or a request is still pending.
 */
package com.pelbeno.mathrival.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.pelbeno.mathrival.R;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.UiUtils;
import com.pelbeno.mathrival.views.recycler.EndlessScrollListener;
import com.pelbeno.mathrival.views.recycler.FriendsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The player's Facebook friends (Graph "me/friends", one page at a time) in a staggered grid under a
 * header; each row looks the friend up by FBId and offers a challenge. A player not signed in, or not
 * logged in with Facebook, is sent to LoginActivity instead.
 */
public class FriendsActivity extends BaseActivity {
    /**
     * Sent as the Graph "limit" parameter on each request.
     */
    private static final int PAGE_SIZE = 25;

    /**
     * The adapter is given this same list, so rows appear only after the callback appends to it
     * and notifies the insert; nothing here clears it.
     */
    private final ArrayList<User> friends = new ArrayList<>();
    private FriendsAdapter adapter;
    /** Cursor of the next page; null when no page follows. */
    private String nextPage;
    /**
     * True from the start of a request until its callback runs, so scrolling cannot start a second
     * request meanwhile.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getAuth().getCurrentUser() == null || !UiUtils.isFacebookLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_friends);
        RecyclerView recyclerFriends = (RecyclerView) findViewById(R.id.recyclerFriends);
        recyclerFriends.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new FriendsAdapter(this, friends, "Challenge a friend");
        recyclerFriends.setAdapter(adapter);
        recyclerFriends.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(RecyclerView view) {
                // nextPage is still null before the first response arrives, so scrolling before
                // then loads nothing.
                if (nextPage != null && !loading) {
                    loadFriends(nextPage);
                }
            }
        });
        loadFriends(null);
    }

    private void loadFriends(String after) {
        loading = true;
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Cleared before the failure check, so after a failed page a later scroll retries
                // with the unchanged nextPage.
                loading = false;
                JSONObject page = response.getJSONObject();
                if (page == null) {
                    Toast.makeText(FriendsActivity.this, "Failed to load friends", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Index of the first new friend: with 25 already held and 25 more arriving, the
                // adapter positions notified are 26 to 50.
                int start = friends.size();
                JSONArray data = page.optJSONArray("data");
                // A response without a data array adds no friends, and the insert notified below
                // then has a count of 0.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    User friend = new User();
                    friend.FBId = item.optString("id");
                    friend.name = item.optString("name");
                    JSONObject picture = item.optJSONObject("picture");
                    if (picture != null && picture.optJSONObject("data") != null) {
                        friend.picUrl = picture.optJSONObject("data").optString("url");
                    }
                    friends.add(friend);
                }
                JSONObject paging = page.optJSONObject("paging");
                // The cursor is kept only when paging has "next"; otherwise nextPage becomes null
                // and scrolling stops loading.
                nextPage = paging != null && paging.has("next") && paging.optJSONObject("cursors") != null
                        ? paging.optJSONObject("cursors").optString("after") : null;
                // Row 0 is the header, so friend n sits at adapter position n + 1.
                adapter.notifyItemRangeInserted(start + 1, friends.size() - start);
            }
        });
        Bundle parameters = new Bundle();
        // "picture" is requested so that picUrl can be filled from picture.data.url.
        parameters.putString("fields", "id,name,picture");
        parameters.putString("limit", String.valueOf(PAGE_SIZE));
        // The first page is requested without a cursor.
        if (after != null) {
            parameters.putString("after", after);
        }
        request.setParameters(parameters);
        request.executeAsync();
    }
}
