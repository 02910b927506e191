// Stand-in for com.google.firebase.database.Transaction (Firebase Realtime Database), with its
// Handler and Result; DatabaseReference.runTransaction runs them against the in-memory tree.
package com.google.firebase.database;

import com.google.gson.JsonElement;

public class Transaction {

    private Transaction() {
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.value);
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final JsonElement data;

        Result(boolean success, JsonElement data) {
            this.success = success;
            this.data = data;
        }
    }
}
