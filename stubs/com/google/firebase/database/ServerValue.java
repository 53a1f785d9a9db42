// Stand-in for Firebase Realtime Database: placeholder values the database fills in on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/**
 * Resolved from this device's clock at write time, not a server's.
 */
public class ServerValue {
    /** Replaced by the write time in ms since the epoch. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
