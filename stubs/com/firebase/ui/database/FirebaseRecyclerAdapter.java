// Stand-in for FirebaseUI (database): a RecyclerView adapter over a query's children, in query order,
// each read with getValue(modelClass); live between startListening() and stopListening().
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Class<T> modelClass;
    private final Snapshots snapshots;

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        modelClass = options.modelClass;
        // Every change rebinds all rows through notifyDataSetChanged, while FirebaseUI's adapter
        // signals each insert, change, move or removal by position.
        snapshots = new Snapshots(options.query, this::notifyDataSetChanged);
    }

    public void startListening() {
        snapshots.start();
    }

    public void stopListening() {
        snapshots.stop();
    }

    @NonNull
    public T getItem(int position) {
        return snapshots.get(position).getValue(modelClass);
    }

    @NonNull
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, T model);
}
