// Stand-in for Firebase core: the default app, which only holds the application context that the other
// Firebase stand-ins (storage files, message delivery) work with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context);
        return instance;
    }

    /** The default app; made from the running application if initializeApp has not been called yet. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            try {
                initializeApp((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process.", e);
            }
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
