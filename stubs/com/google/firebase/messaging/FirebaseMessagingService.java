// Stand-in for Firebase Cloud Messaging: the service an app extends to receive messages. LocalFcmServer
// creates the app's service (the one declared for com.google.firebase.MESSAGING_EVENT) and calls dispatch.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Messages reach onMessageReceived on the main thread here, while Firebase calls it on a
 * background thread.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs on the main looper: the service's lifecycle around one message. */
    void dispatch(Context base, RemoteMessage message) {
        attachBaseContext(base);
        onCreate();
        onMessageReceived(message);
        onDestroy();
    }
}
