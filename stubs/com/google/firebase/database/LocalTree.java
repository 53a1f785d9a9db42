// Stand-in for Firebase Realtime Database: the in-process JSON tree (one per app) behind every reference, with its
// writes, queries and listeners. Values are stored as TreeMap (keys in Firebase order), String, Boolean,
// Long and Double; listeners are called back on the main looper after each change under their query.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds every location in process memory; unlike Firebase, listeners never get onCancelled here,
 * since no security rules are checked.
 */
final class LocalTree {
    /** Firebase key order: keys that are 32-bit integers first (numerically), then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private final Map<String, Object> root = new TreeMap<>(KEYS);
    private final Map<String, Object> info = new TreeMap<>(KEYS);
    private final List<Reg> regs = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean flushPosted;

    private static final class Reg {
        final Query query;
        final Object listener;
        final boolean single;
        boolean fired;
        Object last;

        Reg(Query query, Object listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    LocalTree() {
        // .info/connected is true from the start and never changes here, while Firebase starts it
        // false and updates it as the connection comes and goes.
        info.put("connected", true);
    }

    static Integer asInt(String s) {
        try {
            return s.equals("-0") ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    // ---- writes ----

    /** Writes each (path, value) pair; a null or empty value deletes. All pairs land before listeners run. */
    void write(Map<String, Object> updates) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<String, Object> e : updates.entrySet()) put(split(e.getKey()), normalize(e.getValue(), now));
            schedule();
        }
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        // Only a first segment starting with "." is refused; Firebase also refuses ".", "#", "$",
        // "[" and "]" anywhere in a key, and those are stored here as given.
        if (!path.isEmpty() && path.get(0).startsWith(".")) throw new IllegalArgumentException("Invalid write to " + path);
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        List<Map<String, Object>> trail = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            trail.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEYS);
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        for (int i = trail.size() - 1; i >= 0 && node.isEmpty(); i--) {   // prune emptied parents
            trail.get(i).remove(path.get(i));
            node = trail.get(i);
        }
    }

    /** Turns an app value into stored form: numbers as Long/Double, maps and lists as key-ordered maps, beans by their properties. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        // Short and Byte are stored as Long here, where Firebase refuses them.
        if (v instanceof Number) return ((Number) v).longValue();
        // Firebase throws for a Character and stores an enum by name(); here a Character becomes a
        // String and an enum its toString().
        if (v instanceof Character || v instanceof Enum) return v.toString();
        if (v instanceof Map && "timestamp".equals(((Map<?, ?>) v).get(".sv"))) return now;   // ServerValue.TIMESTAMP
        Map<String, Object> out = new TreeMap<>(KEYS);
        if (v instanceof Map) {
            // Map keys of any type are turned into strings, where Firebase refuses maps whose keys
            // are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) putIfSet(out, String.valueOf(e.getKey()), normalize(e.getValue(), now));
        } else if (v instanceof Iterable) {
            int i = 0;
            for (Object o : (Iterable<Object>) v) putIfSet(out, String.valueOf(i++), normalize(o, now));
        } else {
            // An array reaches this branch with no properties, so it writes nothing and deletes
            // the location; Firebase throws for arrays.
            for (Map.Entry<String, Object> e : Mapper.properties(v).entrySet()) putIfSet(out, e.getKey(), normalize(e.getValue(), now));
        }
        return out.isEmpty() ? null : out;
    }

    private static void putIfSet(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    // ---- reads ----

    /** A copy of the data a query sees: the node, or its children ordered and limited as the query says. */
    @SuppressWarnings("unchecked")
    synchronized Object read(Query q) {
        List<String> path = split(q.path);
        Object node = path.isEmpty() || !path.get(0).equals(".info") ? root : info;
        for (int i = node == info ? 1 : 0; i < path.size() && node != null; i++)
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        node = node == root && root.isEmpty() ? null : copy(node);
        if (!(node instanceof Map) || (q.orderByChild == null && q.limitToLast == 0)) return node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (q.orderByChild != null) {
            List<String> by = split(q.orderByChild);
            entries.sort((a, b) -> {
                int c = compareValues(at(a.getValue(), by), at(b.getValue(), by));
                return c != 0 ? c : KEYS.compare(a.getKey(), b.getKey());
            });
        }
        int from = q.limitToLast > 0 ? Math.max(0, entries.size() - q.limitToLast) : 0;
        int to = q.limitToLast < 0 ? Math.min(entries.size(), -q.limitToLast) : entries.size();
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries.subList(from, to)) out.put(e.getKey(), e.getValue());
        return out;
    }

    private static Object at(Object node, List<String> path) {
        for (String k : path) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    // ---- listeners ----

    synchronized void add(Query q, Object listener, boolean single) {
        regs.add(new Reg(q, listener, single));
        schedule();
    }

    synchronized void remove(Object listener) {
        for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) if (it.next().listener == listener) it.remove();
    }

    private void schedule() {
        if (!flushPosted) {
            flushPosted = true;
            main.post(this::flush);
        }
    }

    /** On the main looper: calls each listener whose query result differs from what it was last given. */
    private void flush() {
        List<Reg> now;
        synchronized (this) {
            flushPosted = false;
            now = new ArrayList<>(regs);
        }
        for (Reg r : now) {
            Object cur;
            synchronized (this) {
                if (!regs.contains(r)) continue;
                cur = read(r.query);
                if (r.fired && Objects.equals(cur, r.last)) continue;
                if (r.single) regs.remove(r);
            }
            Object before = r.last;
            r.fired = true;
            r.last = cur;
            if (r.listener instanceof ValueEventListener)
                ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(r.query.getRef(), cur));
            else
                childEvents(r, before, cur);
        }
    }

    @SuppressWarnings("unchecked")
    private static void childEvents(Reg r, Object before, Object after) {
        ChildEventListener l = (ChildEventListener) r.listener;
        DatabaseReference ref = r.query.getRef();
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new HashMap<>();
        Map<String, Object> cur = after instanceof Map ? (Map<String, Object>) after : new HashMap<>();
        Map<String, String> oldPrev = new HashMap<>();
        String p = null;
        for (String k : old.keySet()) {
            oldPrev.put(k, p);
            p = k;
        }
        for (Map.Entry<String, Object> e : old.entrySet())
            if (!cur.containsKey(e.getKey())) l.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        p = null;
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            String k = e.getKey();
            DataSnapshot s = new DataSnapshot(ref.child(k), e.getValue());
            if (!old.containsKey(k)) {
                l.onChildAdded(s, p);
            } else if (!Objects.equals(old.get(k), e.getValue())) {
                l.onChildChanged(s, p);
                if (!Objects.equals(oldPrev.get(k), p)) l.onChildMoved(s, p);
            }
            p = k;
        }
    }
}
