// Stand-in for Firebase Realtime Database: the error type of onCancelled. The in-process tree has no access
// rules and no network, so it never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
