// Stand-in for Firebase Cloud Messaging: a received message (its data pairs and optional notification).
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Unlike Firebase's class, this stub keeps only the data map and a notification's title and body.
 */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
