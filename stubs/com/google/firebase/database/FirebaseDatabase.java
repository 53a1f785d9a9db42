// Stand-in for Firebase Realtime Database: entry point to the app's in-process tree. Every reference, whether
// from getReference() or from getReferenceFromUrl(any database URL), reaches the same root.
package com.google.firebase.database;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

/**
 * Hands out references to one in-process tree; unlike Firebase, getReferenceFromUrl accepts a URL
 * of any host, and setPersistenceEnabled never throws when called after first use.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    final LocalTree tree = new LocalTree();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance(); // outside the lock: it may wait for the application
        synchronized (FirebaseDatabase.class) {
            if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
            return instance;
        }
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

    /** The tree lives as long as the app; there is no disk cache to turn on. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }
}
