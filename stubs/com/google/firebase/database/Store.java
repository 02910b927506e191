// Stand-in for the Firebase Realtime Database service (com.google.firebase:firebase-database):
// the in-memory JSON tree that plays the server's store, its listener registrations and event
// delivery on the main looper. Not part of the real SDK's public API.
package com.google.firebase.database;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Store {

    static final Object LOCK = new Object();
    static final Gson GSON = new Gson();

    private static JsonObject root = new JsonObject();
    private static final List<Registration> registrations = new ArrayList<>();

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    private Store() {
    }

    static void reset() {
        synchronized (LOCK) {
            root = new JsonObject();
            for (Registration registration : registrations) {
                registration.active = false;
            }
            registrations.clear();
            lastPushTime = 0;
        }
    }

    // ---- paths ----

    static String normalize(String path) {
        if (path == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    static String join(String parent, String child) {
        String c = normalize(child);
        if (parent.isEmpty()) {
            return c;
        }
        return c.isEmpty() ? parent : parent + "/" + c;
    }

    static String keyOf(String path) {
        if (path.isEmpty()) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    // ---- reading and writing the tree ----

    /** Current value at path (a copy), or null when nothing is stored there. */
    static JsonElement get(String path) {
        synchronized (LOCK) {
            String[] segs = segments(path);
            // The .info node is rebuilt on every read with connected fixed at true, whereas
            // Firebase reports the client's real connection state under .info/connected and fires
            // listeners when it changes.
            if (segs.length > 0 && segs[0].equals(".info")) {
                JsonObject info = new JsonObject();
                info.addProperty("connected", Boolean.TRUE);
                if (segs.length == 1) {
                    return info;
                }
                return segs.length == 2 ? info.get(segs[1]) : null;
            }
            JsonElement node = root;
            for (String seg : segs) {
                if (!node.isJsonObject()) {
                    return null;
                }
                node = node.getAsJsonObject().get(seg);
                if (node == null) {
                    return null;
                }
            }
            if (node.isJsonObject() && node.getAsJsonObject().size() == 0) {
                return null;
            }
            return node.deepCopy();
        }
    }

    /** Stores value (already normalized; null removes) at path and notifies listeners. */
    static void set(String path, JsonElement value) {
        synchronized (LOCK) {
            String[] segs = segments(path);
            if (segs.length > 0 && segs[0].equals(".info")) {
                return;
            }
            if (segs.length == 0) {
                root = (value != null && value.isJsonObject()) ? value.getAsJsonObject() : new JsonObject();
            } else if (value == null) {
                remove(root, segs, 0);
            } else {
                JsonObject node = root;
                for (int i = 0; i < segs.length - 1; i++) {
                    JsonElement next = node.get(segs[i]);
                    if (next == null || !next.isJsonObject()) {
                        next = new JsonObject();
                        node.add(segs[i], next);
                    }
                    node = next.getAsJsonObject();
                }
                node.add(segs[segs.length - 1], value);
            }
            dispatchChanges();
        }
    }

    /** Removes segs[index..] below node, pruning parents left empty; true when node became empty. */
    private static boolean remove(JsonObject node, String[] segs, int index) {
        if (index == segs.length - 1) {
            node.remove(segs[index]);
        } else {
            JsonElement next = node.get(segs[index]);
            if (next == null || !next.isJsonObject()) {
                return node.size() == 0;
            }
            if (remove(next.getAsJsonObject(), segs, index + 1)) {
                node.remove(segs[index]);
            }
        }
        return node.size() == 0;
    }

    // ---- conversion between Java values and the stored tree ----

    /** Java value -> stored form: POJOs via Gson, arrays become index-keyed objects, empties vanish. */
    static JsonElement toTree(Object value) {
        if (value == null) {
            return null;
        }
        // Gson serializes a POJO from its declared fields, private ones included, whereas
        // Firebase's own mapper writes public fields and getter properties, so stored keys can
        // differ for classes whose fields and getters don't match.
        JsonElement tree = value instanceof JsonElement ? ((JsonElement) value).deepCopy() : GSON.toJsonTree(value);
        return normalizeTree(tree);
    }

    private static JsonElement normalizeTree(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element;
        }
        JsonObject out = new JsonObject();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement child = normalizeTree(array.get(i));
                if (child != null) {
                    out.add(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement child = normalizeTree(entry.getValue());
                if (child != null) {
                    out.add(entry.getKey(), child);
                }
            }
        }
        return out.size() == 0 ? null : out;
    }

    /** Stored form -> tree for Gson: index-keyed objects that look like arrays become arrays. */
    static JsonElement forGson(JsonElement element) {
        if (element == null || element.isJsonPrimitive()) {
            return element;
        }
        JsonObject object = element.getAsJsonObject();
        int max = arrayMax(object);
        if (max >= 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i <= max; i++) {
                JsonElement child = object.get(String.valueOf(i));
                array.add(child == null ? com.google.gson.JsonNull.INSTANCE : forGson(child));
            }
            return array;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            out.add(entry.getKey(), forGson(entry.getValue()));
        }
        return out;
    }

    /** Stored form -> plain Java: Map, List, String, Boolean, Long (integral numbers) or Double. */
    static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                BigDecimal decimal = primitive.getAsBigDecimal();
                try {
                    return decimal.longValueExact();
                } catch (ArithmeticException notIntegral) {
                    return decimal.doubleValue();
                }
            }
            return primitive.getAsString();
        }
        JsonObject object = element.getAsJsonObject();
        int max = arrayMax(object);
        if (max >= 0) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toJava(object.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    /** The highest index if every key is a small array index and at least half are present, else -1. */
    private static int arrayMax(JsonObject object) {
        if (object.size() == 0) {
            return -1;
        }
        int max = -1;
        for (String key : object.keySet()) {
            if (key.isEmpty() || key.length() > 9 || (key.length() > 1 && key.charAt(0) == '0')) {
                return -1;
            }
            for (int i = 0; i < key.length(); i++) {
                if (!Character.isDigit(key.charAt(i))) {
                    return -1;
                }
            }
            max = Math.max(max, Integer.parseInt(key));
        }
        // With keys "0" and "3", max 3 is below 2*2, so the node reads as a four-element list with
        // nulls at 1 and 2; Firebase makes a list only when more than half of the indices 0 to max
        // are present, and two of four is not, so Firebase keeps a map there.
        return max < 2 * object.size() ? max : -1;
    }

    static <T> T convert(JsonElement element, Class<T> valueType) {
        if (element == null) {
            return null;
        }
        Object plain = toJava(element);
        if (valueType.isInstance(plain)) {
            return valueType.cast(plain);
        }
        // Typed reads fall back to Gson, which fills fields by name (private ones too) and ignores
        // setters, whereas Firebase's mapper uses public fields and setters and needs a
        // no-argument constructor.
        return GSON.fromJson(forGson(element), valueType);
    }

    // ---- queries ----

    /** The value a query at path sees: the node, with children filtered/kept per the query. */
    static JsonElement view(String path, String orderBy, String equalTo) {
        JsonElement value = get(path);
        if (equalTo == null || orderBy == null || value == null || !value.isJsonObject()) {
            return value;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            JsonElement field = childAt(entry.getValue(), orderBy);
            if (field != null && field.isJsonPrimitive() && field.getAsJsonPrimitive().isString()
                    && field.getAsString().equals(equalTo)) {
                out.add(entry.getKey(), entry.getValue());
            }
        }
        return out.size() == 0 ? null : out;
    }

    static JsonElement childAt(JsonElement node, String path) {
        for (String seg : segments(normalize(path))) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(seg);
        }
        return node;
    }

    /** Children of an object value in Firebase order (by the orderBy child's value when given, then key). */
    static List<Map.Entry<String, JsonElement>> orderedChildren(JsonElement value, final String orderBy) {
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>();
        if (value == null || !value.isJsonObject()) {
            return children;
        }
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            children.add(new java.util.AbstractMap.SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
        }
        Collections.sort(children, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                if (orderBy != null) {
                    int byValue = compareValues(childAt(a.getValue(), orderBy), childAt(b.getValue(), orderBy));
                    if (byValue != 0) {
                        return byValue;
                    }
                }
                return compareKeys(a.getKey(), b.getKey());
            }
        });
        return children;
    }

    private static int rank(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return 0;
        }
        if (v.isJsonPrimitive()) {
            JsonPrimitive p = v.getAsJsonPrimitive();
            return p.isBoolean() ? (p.getAsBoolean() ? 2 : 1) : p.isNumber() ? 3 : 4;
        }
        return 5;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (ra == 3) {
            return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
        }
        if (ra == 4) {
            return a.getAsString().compareTo(b.getAsString());
        }
        return 0;
    }

    private static int compareKeys(String a, String b) {
        Long la = asIndex(a);
        Long lb = asIndex(b);
        if (la != null && lb != null) {
            return la.compareTo(lb);
        }
        if (la != null) {
            return -1;
        }
        if (lb != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Long asIndex(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) {
            return null;
        }
        try {
            long value = Long.parseLong(key);
            return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- push ids ----

    /** A 20-character push id: time-based prefix, random suffix, increasing in key order. */
    static String pushId() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            boolean sameTime = now == lastPushTime;
            lastPushTime = now;
            char[] id = new char[20];
            for (int i = 7; i >= 0; i--) {
                id[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) {
                    lastRandChars[i] = random.nextInt(64);
                }
            } else {
                int i = 11;
                while (i >= 0 && lastRandChars[i] == 63) {
                    lastRandChars[i] = 0;
                    i--;
                }
                if (i >= 0) {
                    lastRandChars[i]++;
                }
            }
            for (int i = 0; i < 12; i++) {
                id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
            }
            return new String(id);
        }
    }

    // ---- listeners ----

    static final class Registration {
        final String path;
        final String orderBy;
        final String equalTo;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        JsonElement last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            this.path = query.path;
            this.orderBy = query.orderBy;
            this.equalTo = query.equalTo;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }
    }

    static void addValueListener(Query query, ValueEventListener listener, boolean single) {
        synchronized (LOCK) {
            final Registration registration = new Registration(query, listener, null, single);
            registration.last = view(query.path, query.orderBy, query.equalTo);
            registrations.add(registration);
            postValue(registration, registration.last);
        }
    }

    static void addChildListener(Query query, ChildEventListener listener) {
        synchronized (LOCK) {
            Registration registration = new Registration(query, null, listener, false);
            registration.last = view(query.path, query.orderBy, query.equalTo);
            registrations.add(registration);
            postChildEvents(registration, null, registration.last);
        }
    }

    static void removeListener(String path, Object listener) {
        synchronized (LOCK) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.path.equals(path)
                        && (registration.valueListener == listener || registration.childListener == listener)) {
                    registration.active = false;
                    it.remove();
                }
            }
        }
    }

    /** After every write: each registration whose view changed gets its events posted. */
    private static void dispatchChanges() {
        for (Registration registration : new ArrayList<>(registrations)) {
            JsonElement now = view(registration.path, registration.orderBy, registration.equalTo);
            JsonElement before = registration.last;
            if (now == null ? before == null : now.equals(before)) {
                continue;
            }
            registration.last = now;
            if (registration.valueListener != null) {
                if (!registration.single) {
                    postValue(registration, now);
                }
            } else {
                postChildEvents(registration, before, now);
            }
        }
    }

    private static DatabaseReference refFor(String path) {
        return new DatabaseReference(path);
    }

    private static void postValue(final Registration registration, JsonElement value) {
        final DataSnapshot snapshot = new DataSnapshot(refFor(registration.path), value, registration.orderBy);
        post(new Runnable() {
            @Override
            public void run() {
                if (!registration.active) {
                    return;
                }
                if (registration.single) {
                    removeRegistration(registration);
                }
                registration.valueListener.onDataChange(snapshot);
            }
        });
    }

    private static void removeRegistration(Registration registration) {
        synchronized (LOCK) {
            registration.active = false;
            registrations.remove(registration);
        }
    }

    /**
     * Only removed, added and changed events are built here; a child whose value changes its place
     * in the orderBy order gets no onChildMoved, unlike Firebase.
     */
    private static void postChildEvents(final Registration registration, JsonElement before, JsonElement now) {
        Map<String, JsonElement> old = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : orderedChildren(before, registration.orderBy)) {
            old.put(entry.getKey(), entry.getValue());
        }
        final List<Runnable> events = new ArrayList<>();
        final String parent = registration.path;
        for (Map.Entry<String, JsonElement> entry : old.entrySet()) {
            if (now == null || !now.isJsonObject() || !now.getAsJsonObject().has(entry.getKey())) {
                final DataSnapshot removed = new DataSnapshot(refFor(join(parent, entry.getKey())), entry.getValue(), null);
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        registration.childListener.onChildRemoved(removed);
                    }
                });
            }
        }
        String previous = null;
        for (Map.Entry<String, JsonElement> entry : orderedChildren(now, registration.orderBy)) {
            JsonElement oldValue = old.get(entry.getKey());
            final DataSnapshot child = new DataSnapshot(refFor(join(parent, entry.getKey())), entry.getValue(), null);
            final String previousName = previous;
            if (oldValue == null) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        registration.childListener.onChildAdded(child, previousName);
                    }
                });
            } else if (!oldValue.equals(entry.getValue())) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        registration.childListener.onChildChanged(child, previousName);
                    }
                });
            }
            previous = entry.getKey();
        }
        if (events.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Runnable event : events) {
                    if (!registration.active) {
                        return;
                    }
                    event.run();
                }
            }
        });
    }

    static void post(Runnable runnable) {
        new android.os.Handler(Looper.getMainLooper()).post(runnable);
    }
}
