// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database): the value a
// Transaction.Handler reads and replaces, converted through Gson like DataSnapshot.
package com.google.firebase.database;

import com.google.gson.JsonElement;

public class MutableData {

    private final String key;
    JsonElement value;

    MutableData(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return Store.convert(value, valueType);
    }

    /** The current value as plain Java, null when there is none. */
    public Object getValue() {
        return Store.toJava(value);
    }

    /** Replaces the value (null removes the node when the transaction commits). */
    public void setValue(Object value) {
        this.value = Store.toTree(value);
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + value + " }";
    }
}
