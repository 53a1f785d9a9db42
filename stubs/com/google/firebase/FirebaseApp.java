// Stand-in for Firebase core: the default app, which holds the application context. The other Firebase
// stand-ins keep their state (database tree, accounts, topics) per app, so a new Application (a new process,
// or a new Robolectric test in a reused sandbox) starts from an empty state.
package com.google.firebase;

import android.content.Context;

import java.lang.reflect.Method;

public class FirebaseApp {
    private static FirebaseApp instance;
    private static Method currentApplication;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new FirebaseApp(app);
        return instance;
    }

    /** The default app of the running application. */
    public static FirebaseApp getInstance() {
        // The application is looked up outside the lock: a thread of the local FCM endpoint may wait here while the
        // main thread creates the application, whose onCreate calls initializeApp.
        try {
            if (currentApplication == null) currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            Context current = (Context) currentApplication.invoke(null);
            // Unlike the SDK, getInstance initializes the default app itself from the running
            // application, and a new application replaces the old app.
            if (current != null) return initializeApp(current);
        } catch (ReflectiveOperationException e) {
            // fall back to the app given to initializeApp
        }
        synchronized (FirebaseApp.class) {
            if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
            return instance;
        }
    }

    public Context getApplicationContext() {
        return context;
    }
}
