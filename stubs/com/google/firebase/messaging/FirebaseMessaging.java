// Stand-in for Firebase Cloud Messaging: the topics this process is subscribed to. LocalFcmServer hands
// a message sent to /topics/<name> to this app's FirebaseMessagingService when <name> is among them.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps topic subscriptions in memory; unlike Firebase, any topic name is accepted, and the Task
 * is already complete with no server round trip.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final FirebaseApp app;
    private final Set<String> topics = new HashSet<>();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance(); // outside the lock: it may wait for the application
        synchronized (FirebaseMessaging.class) {
            if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
            return instance;
        }
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    synchronized boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
