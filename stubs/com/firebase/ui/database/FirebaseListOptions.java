// Stand-in for FirebaseUI (database): what a FirebaseListAdapter shows: a query, the class each child is
// read as (or the parser that reads it), and the row layout.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public class FirebaseListOptions<T> {
    final Query query;
    final Class<T> modelClass;
    final SnapshotParser<T> parser;
    final int layout;

    private FirebaseListOptions(Query query, Class<T> modelClass, SnapshotParser<T> parser, int layout) {
        this.query = query;
        this.modelClass = modelClass;
        this.parser = parser;
        this.layout = layout;
    }

    public static class Builder<T> {
        private Query query;
        private Class<T> modelClass;
        private SnapshotParser<T> parser;
        private int layout;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public Builder<T> setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * This Builder has no setLifecycleOwner, unlike FirebaseUI's, so an adapter built from
         * these options listens only between explicit startListening and stopListening calls.
         */
        public FirebaseListOptions<T> build() {
            if (query == null || layout == 0) throw new IllegalStateException("Query and layout must be set.");
            return new FirebaseListOptions<>(query, modelClass, parser, layout);
        }
    }
}
