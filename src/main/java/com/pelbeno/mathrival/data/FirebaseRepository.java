package com.pelbeno.mathrival.data;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.pelbeno.mathrival.models.Chalenge;
import com.pelbeno.mathrival.models.Match;
import com.pelbeno.mathrival.models.User;
import com.pelbeno.mathrival.util.Logger;

/**
 * Realtime Database access of the game. Paths:
 * users/&lt;uid&gt; (User), users/&lt;uid&gt;/notificationTokens/&lt;token&gt; = true,
 * userActiveMatch/&lt;key&gt; (match id), matches/&lt;key&gt; (Match),
 * challenges/&lt;chalenge.id&gt; (Chalenge),
 * matchReactions/&lt;matchKey&gt;/&lt;userId&gt;/&lt;pushId&gt; (Match.Reaction).
 * The observe methods attach a lasting listener (the caller removes it from the returned
 * reference) and pass their boolean to keepSynced.
 */
public class FirebaseRepository {

    /**
     * The default database instance, looked up on every call.
     */
    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    private static DatabaseReference userRef(String userId) {
        return root().child("users").child(userId);
    }

    public static DatabaseReference observeUser(String userId, ValueEventListener listener, boolean keepSynced) {
        DatabaseReference ref = userRef(userId);
        // keepSynced applies to the path, so passing false also stops syncing that other listeners
        // on the same path may rely on.
        ref.keepSynced(keepSynced);
        ref.addValueEventListener(listener);
        return ref;
    }

    /**
     * The listener gets the users whose FBId equals fbId, as children of the snapshot.
     */
    public static Query observeUserByFbId(String fbId, ValueEventListener listener, boolean keepSynced) {
        // Several users can share one FBId, and each arrives as its own child.
        Query query = root().child("users").orderByChild("FBId").equalTo(fbId);
        query.keepSynced(keepSynced);
        query.addValueEventListener(listener);
        return query;
    }

    public static DatabaseReference observeMatch(String matchKey, ValueEventListener listener, boolean keepSynced) {
        DatabaseReference ref = root().child("matches").child(matchKey);
        ref.keepSynced(keepSynced);
        ref.addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference observeChallenge(String challengeId, ValueEventListener listener, boolean keepSynced) {
        DatabaseReference ref = root().child("challenges").child(challengeId);
        ref.keepSynced(keepSynced);
        ref.addValueEventListener(listener);
        return ref;
    }

    /**
     * Child events for the reactions that userId sends in the match.
     */
    public static DatabaseReference observeReaction(String matchKey, String userId, ChildEventListener listener) {
        DatabaseReference ref = root().child("matchReactions").child(matchKey).child(userId);
        // Reactions already stored arrive as added children first, then new ones as they are
        // pushed.
        ref.addChildEventListener(listener);
        return ref;
    }

    /**
     * Stores the challenge under its own id and returns that node.
     */
    public static DatabaseReference createChallenge(Chalenge challenge) {
        // challenge.id is the key, so it must be set. Writing again with the same id replaces the
        // stored challenge.
        DatabaseReference ref = root().child("challenges").child(challenge.id);
        // The write is not awaited; the node is returned at once.
        ref.setValue(challenge);
        return ref;
    }

    /**
     * Marks the challenge ACCEPTED. The caller calls this from inside its own challenge
     * listener, which already follows the node, so the listener is not attached again and the
     * flag is not used.
     */
    public static void acceptChallenge(String challengeId, ValueEventListener listener, boolean keepSynced) {
        setChallengeStatus(challengeId, Chalenge.ACCEPTED);
    }

    /**
     * Sets the status of an existing challenge. Nothing is written when the challenge no longer
     * exists or already has that status.
     */
    public static void setChallengeStatus(String challengeId, final String status) {
        // A null id writes nothing.
        if (challengeId == null) {
            return;
        }
        root().child("challenges").child(challengeId).child("status")
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // The first run may see null because the value is not cached yet. The
                        // transaction is then run again with the server value.
                        String current = mutableData.getValue(String.class);
                        // A missing status is left missing, so a deleted challenge is not brought
                        // back as a lone status field.
                        if (current != null && !current.equals(status)) {
                            mutableData.setValue(status);
                        }
                        // Returning the data unchanged commits nothing new.
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                        if (databaseError != null) {
                            Logger.log("setChallengeStatus failed: " + databaseError.getMessage());
                        }
                    }
                });
    }

    /**
     * Removes the challenge; harmless when it is already gone or was never loaded.
     */
    public static void deleteChallenge(Chalenge challenge) {
        // A null challenge or id writes nothing.
        if (challenge == null || challenge.id == null) {
            return;
        }
        // Writing null deletes the node and everything under it.
        root().child("challenges").child(challenge.id).setValue(null);
    }

    public static void removeActiveMatch(String key) {
        // A null key writes nothing.
        if (key == null) {
            return;
        }
        root().child("userActiveMatch").child(key).setValue(null);
    }

    /**
     * Writes matches/&lt;matchKey&gt;/&lt;role&gt;Status: "FINISHED" when the player finished the
     * match, otherwise "DISCONNECTED".
     */
    public static void setPlayerStatus(String matchKey, String role, boolean finished) {
        // Either key missing means nothing is written.
        if (matchKey == null || role == null) {
            return;
        }
        // The field name is the role plus "Status": role x writes xStatus.
        root().child("matches").child(matchKey).child(role + "Status")
                .setValue(finished ? "FINISHED" : "DISCONNECTED");
    }

    /**
     * Writes the five statistics in one update of the user record; nothing is written when the
     * record does not exist. matchKey is not stored.
     */
    public static void updateUserStats(String userId, String matchKey, final long playCount, final long winCount,
                                       final long loseCount, final long speed, final long accuracy) {
        // A null id writes nothing.
        if (userId == null) {
            return;
        }
        // A transaction, so a concurrent change to the record makes this run again on the new
        // value.
        userRef(userId).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Null when the record does not exist or is not cached yet. Nothing is written
                // then, and the transaction retries once the server value is known.
                User user = mutableData.getValue(User.class);
                if (user != null) {
                    // The values replace the stored ones; the caller passes totals, not
                    // increments.
                    user.playCount = playCount;
                    user.winCount = winCount;
                    user.loseCount = loseCount;
                    user.speed = speed;
                    user.accuracy = accuracy;
                    // The whole record is written back from the User object, so the node ends up
                    // holding what User serializes.
                    mutableData.setValue(user);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (databaseError != null) {
                    Logger.log("updateUserStats failed: " + databaseError.getMessage());
                }
            }
        });
    }

    public static void setUserPoint(String userId, int point) {
        if (userId == null) {
            return;
        }
        // Written directly, outside any transaction.
        userRef(userId).child("point").setValue(point);
    }

    public static void setUserPointVersion(String userId, int appVersion) {
        if (userId == null) {
            return;
        }
        userRef(userId).child("pointVersion").setValue(appVersion);
    }

    /**
     * Adds this device's token to the user's notificationTokens. The last argument is not used.
     */
    public static void registerFcmToken(User user, String token, int unused) {
        if (user == null || user.id == null || token == null) {
            return;
        }
        // The token is the key, so registering the same token twice leaves one entry.
        userRef(user.id).child("notificationTokens").child(token).setValue(true);
    }

    public static void addReaction(String matchKey, String userId, int reactionType, long reactionAt) {
        if (matchKey == null || userId == null) {
            return;
        }
        Match.Reaction reaction = new Match.Reaction();
        reaction.reactionType = reactionType;
        reaction.reactionAt = reactionAt;
        // push() gives each reaction its own time-ordered key, so every call adds an entry and the
        // order sent is kept.
        root().child("matchReactions").child(matchKey).child(userId).push().setValue(reaction);
    }

    public static void removeReactions(String matchKey, String userId) {
        if (matchKey == null || userId == null) {
            return;
        }
        // Removes every reaction this user sent in the match.
        root().child("matchReactions").child(matchKey).child(userId).setValue(null);
    }
}
