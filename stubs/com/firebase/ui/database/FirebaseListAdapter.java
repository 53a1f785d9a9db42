// Stand-in for FirebaseUI (database): a ListView adapter over a query's children, in query order, each
// read with getValue(modelClass) (or the options' parser) into a row of the given layout; live between startListening() and
// stopListening().
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.google.firebase.database.DatabaseReference;

public abstract class FirebaseListAdapter<T> extends BaseAdapter {
    private final Class<T> modelClass;
    private final SnapshotParser<T> parser;
    private final int layout;
    private final Snapshots snapshots;

    public FirebaseListAdapter(@NonNull FirebaseListOptions<T> options) {
        modelClass = options.modelClass;
        parser = options.parser;
        layout = options.layout;
        // A change only calls notifyDataSetChanged; FirebaseUI also calls the adapter's
        // overridable onDataChanged and onError hooks, which this stub lacks.
        snapshots = new Snapshots(options.query, this::notifyDataSetChanged);
    }

    public void startListening() {
        snapshots.start();
    }

    public void stopListening() {
        snapshots.stop();
    }

    @Override
    public int getCount() {
        return snapshots.size();
    }

    @Override
    public T getItem(int position) {
        return parser != null ? parser.parseSnapshot(snapshots.get(position)) : snapshots.get(position).getValue(modelClass);
    }

    @NonNull
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public long getItemId(int position) {
        return snapshots.get(position).getKey().hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        populateView(view, getItem(position), position);
        return view;
    }

    protected abstract void populateView(View v, T model, int position);
}
