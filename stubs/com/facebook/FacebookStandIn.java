// Stand-in test hook for the Facebook SDK (no real counterpart): holds the Facebook account a test or a run
// sets (profile and friends), the current access token, and answers the stand-in Graph requests ("me" and
// "me/friends" with cursor paging). By default no account is set and every login fails.
package com.facebook;

import android.os.Bundle;

import com.google.firebase.auth.StandInAccounts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FacebookStandIn {
    private static String accountId;
    private static String accountName;
    private static String accountEmail;
    private static String accountPicture;
    private static final List<String[]> friends = new ArrayList<>();
    private static AccessToken current;

    private FacebookStandIn() {
    }

    /** Sets the Facebook account the next logins return (its id is also the Firebase uid). */
    public static synchronized void setAccount(String id, String name, String email, String pictureUrl) {
        accountId = id;
        accountName = name;
        accountEmail = email;
        accountPicture = pictureUrl;
    }

    /** Adds one friend (who plays the game) to the account's Graph friends list, in order. */
    public static synchronized void addFriend(String id, String name, String pictureUrl) {
        friends.add(new String[]{id, name, pictureUrl});
    }

    /** Clears the account, its friends and the current access token. */
    public static synchronized void clear() {
        setAccount(null, null, null, null);
        friends.clear();
        current = null;
    }

    public static void resetForTests() {
        clear();
    }

    /**
     * Logs in with the account set now, as the login button does: returns the new current access token
     * (its getToken() is accepted by Firebase's FacebookAuthProvider), or null, changing nothing, when no account
     * is set.
     */
    public static synchronized AccessToken logIn(String... permissions) {
        if (accountId == null) {
            return null;
        }
        String token = StandInAccounts.issue("facebook.com", accountId, accountName, accountPicture, accountEmail);
        current = new AccessToken(token, accountId, permissions);
        return current;
    }

    /** LoginManager.logOut(): no current access token any more. */
    public static synchronized void logOut() {
        current = null;
    }

    static synchronized AccessToken currentToken() {
        return current;
    }

    static synchronized GraphResponse answer(AccessToken token, String graphPath, Bundle parameters) {
        if (token == null || current == null || !current.getToken().equals(token.getToken()) || accountId == null) {
            return new GraphResponse(null, "Invalid OAuth access token.");
        }
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            if (path.equals("me")) {
                Set<String> fields = fields(parameters);
                return new GraphResponse(person(fields, accountId, accountName, accountEmail, accountPicture), null);
            }
            if (path.equals("me/friends")) {
                return new GraphResponse(friendsPage(parameters), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(null, "Unknown path components: /" + path);
    }

    private static Set<String> fields(Bundle parameters) {
        String value = parameters != null ? parameters.getString("fields") : null;
        if (value == null || value.trim().isEmpty()) {
            value = "id,name";
        }
        Set<String> fields = new HashSet<>();
        for (String field : Arrays.asList(value.split(","))) {
            String name = field.trim();
            // "picture.type(large)" and the like count as "picture".
            int cut = name.indexOf('.');
            fields.add(cut > 0 ? name.substring(0, cut) : name);
        }
        return fields;
    }

    private static JSONObject person(Set<String> fields, String id, String name, String email, String picture)
            throws JSONException {
        JSONObject json = new JSONObject();
        if (fields.contains("id")) {
            json.put("id", id);
        }
        if (fields.contains("name") && name != null) {
            json.put("name", name);
        }
        if (fields.contains("email") && email != null) {
            json.put("email", email);
        }
        if (fields.contains("picture")) {
            String url = picture != null ? picture : "https://graph.facebook.com/" + id + "/picture";
            JSONObject data = new JSONObject();
            data.put("url", url);
            data.put("is_silhouette", picture == null);
            json.put("picture", new JSONObject().put("data", data));
        }
        return json;
    }

    private static JSONObject friendsPage(Bundle parameters) throws JSONException {
        Set<String> fields = fields(parameters);
        int limit = 25;
        int from = 0;
        if (parameters != null) {
            if (parameters.get("limit") != null) {
                limit = Math.max(1, Integer.parseInt(parameters.get("limit").toString()));
            }
            if (parameters.get("after") != null) {
                // Cursors here are list offsets, not the Graph API's opaque strings. A non-numeric
                // or negative after throws out of answer, where real Graph gives an error
                // response.
                from = Integer.parseInt(parameters.get("after").toString());
            }
        }
        int to = Math.min(friends.size(), from + limit);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            String[] friend = friends.get(i);
            data.put(person(fields, friend[0], friend[1], null, friend[2]));
        }
        JSONObject paging = new JSONObject();
        JSONObject cursors = new JSONObject();
        cursors.put("before", String.valueOf(from));
        cursors.put("after", String.valueOf(to));
        paging.put("cursors", cursors);
        if (to < friends.size()) {
            paging.put("next", "https://graph.facebook.com/v2.10/" + accountId + "/friends?limit=" + limit
                    + "&after=" + to);
        }
        JSONObject json = new JSONObject();
        json.put("data", data);
        json.put("paging", paging);
        json.put("summary", new JSONObject().put("total_count", friends.size()));
        return json;
    }
}
