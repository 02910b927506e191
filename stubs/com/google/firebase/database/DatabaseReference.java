// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a path in
// the in-memory tree of Store; writes go through Gson and notify listeners on the main looper.
package com.google.firebase.database;

import com.google.gson.JsonElement;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(Store.normalize(path), null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Store.join(path, pathString));
    }

    /** Stores value (a POJO, Map, String, number or Boolean, via Gson); null removes the node. */
    public void setValue(Object value) {
        Store.set(path, Store.toTree(value));
    }

    /** A child with a new unique, time-ordered key. */
    public DatabaseReference push() {
        return child(Store.pushId());
    }

    /** The last path segment, null at the root. */
    public String getKey() {
        return Store.keyOf(path);
    }

    public void runTransaction(Transaction.Handler handler) {
        runTransaction(handler, true);
    }

    /**
     * Runs doTransaction at once against the current value (atomically with other writes) and
     * stores the result when it is a success; onComplete follows on the main looper.
     */
    public void runTransaction(final Transaction.Handler handler, boolean fireLocalEvents) {
        // fireLocalEvents is ignored. doTransaction runs exactly once; Firebase may retry it,
        // first with a cached or null value.
        DatabaseError error = null;
        boolean committed = false;
        JsonElement after;
        synchronized (Store.LOCK) {
            JsonElement before = Store.get(path);
            try {
                Transaction.Result result = handler.doTransaction(new MutableData(getKey(), before));
                if (result != null && result.success) {
                    Store.set(path, result.data);
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = new DatabaseError("User code called from the Firebase runloop threw an exception:\n" + e);
            }
            after = Store.get(path);
        }
        final DatabaseError finalError = error;
        final boolean finalCommitted = committed;
        final DataSnapshot snapshot = new DataSnapshot(this, after, null);
        Store.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(finalError, finalCommitted, snapshot);
            }
        });
    }

    @Override
    public String toString() {
        return "stand-in-database:/" + path;
    }
}
