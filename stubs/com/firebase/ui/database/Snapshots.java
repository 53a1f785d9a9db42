// Stand-in for FirebaseUI (database): the live, ordered list of a query's children that both adapters
// show, kept by a value listener on the query (callbacks on the main looper).
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

final class Snapshots implements ValueEventListener {
    private final Query query;
    private final Runnable onChange;
    private List<DataSnapshot> items = new ArrayList<>();
    private boolean listening;

    Snapshots(Query query, Runnable onChange) {
        this.query = query;
        this.onChange = onChange;
    }

    void start() {
        if (!listening) query.addValueEventListener(this);
        listening = true;
    }

    void stop() {
        query.removeEventListener(this);
        listening = false;
        items = new ArrayList<>();
        onChange.run();
    }

    int size() {
        return items.size();
    }

    DataSnapshot get(int position) {
        return items.get(position);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        List<DataSnapshot> now = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) now.add(child);
        items = now;
        onChange.run();
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
