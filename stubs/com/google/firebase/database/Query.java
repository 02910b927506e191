// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): a location plus an
// optional orderByChild(..).equalTo(..) filter, read from the in-memory tree of Store.
package com.google.firebase.database;

public class Query {

    final String path;
    final String orderBy;
    final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /** Fires once on attach with the current value, then on every change of it (main looper). */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.addValueListener(this, listener, false);
        return listener;
    }

    /** Fires once with the current value (main looper). */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.addValueListener(this, listener, true);
    }

    /** onChildAdded for each existing child on attach, then added/changed/removed (main looper). */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.removeListener(path, listener);
    }

    /** Nothing to keep in sync, the tree is local. */
    public void keepSynced(boolean keepSynced) {
    }

    public Query orderByChild(String path) {
        return new Query(this.path, Store.normalize(path), equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }
}
