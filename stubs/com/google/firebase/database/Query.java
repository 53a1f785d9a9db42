// Stand-in for Firebase Realtime Database: a query over the in-process tree (a path, optionally ordered by a
// child and limited to the last n children). Listeners are called back on the main looper, once when added
// and again after each change to what the query sees.
package com.google.firebase.database;

/**
 * Unlike Firebase, a second limit or orderBy replaces the first instead of throwing, and
 * removeEventListener drops the listener from every query, not only this one.
 */
public class Query {
    final String path;
    final String orderByChild;
    final int limitToLast; // n > 0: the last n children; n < 0: the first -n children

    Query(String path, String orderByChild, int limitToLast) {
        this.path = String.join("/", LocalTree.split(path));
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, limitToLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(path, orderByChild, limit);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(path, orderByChild, -limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().tree.add(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().tree.add(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().tree.add(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().tree.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().tree.remove(listener);
    }

    /** Everything is held in this process, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    @Override
    public String toString() {
        return "local-database:/" + path;
    }
}
