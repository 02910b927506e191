// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): an immutable
// copy of a node of the in-memory tree; values come out through Gson (integral numbers as Long).
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final JsonElement value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, JsonElement value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public boolean exists() {
        return value != null;
    }

    /** Map, List, String, Boolean, Long or Double; null when the node does not exist. */
    public Object getValue() {
        return Store.toJava(value);
    }

    public <T> T getValue(Class<T> valueType) {
        // Maps through Gson by fields, unlike Firebase's mapper, which uses getters, setters and
        // public fields.
        return Store.convert(value, valueType);
    }

    public String getKey() {
        return ref.getKey();
    }

    public long getChildrenCount() {
        return value != null && value.isJsonObject() ? value.getAsJsonObject().size() : 0;
    }

    /** The children in order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : Store.orderedChildren(value, orderBy)) {
            children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue(), null));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
