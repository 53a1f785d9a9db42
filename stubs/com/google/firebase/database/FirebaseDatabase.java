// Stand-in for Firebase Realtime Database: entry point to the one in-process tree. Every reference, whether
// from getReference() or from getReferenceFromUrl(any database URL), reaches the same root.
package com.google.firebase.database;

import android.net.Uri;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /** The URL's host names the database (there is one); its path is the location. */
    public DatabaseReference getReferenceFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        return new DatabaseReference(path == null ? "" : path);
    }

    /** The tree lives for the process; there is no disk cache to turn on. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }
}
