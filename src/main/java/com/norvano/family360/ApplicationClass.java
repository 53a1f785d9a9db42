/*
 * Sets up the whole app process: multidex, Firebase and the Places SDK, with static handles to the
 * application and its context for code that has no Context of its own. onCreate fills those
 * handles, so getAppContext and getInstance return null until it has run. setupBaseCode adds an
 * auth listener. After each sign-in event it copies the uid into Constants, refreshes the
 * Refresher caches for that user and the selected circle, and subscribes the device to messaging
 * topics for the user, circle, plan, manufacturer and version.
 */
package com.norvano.family360;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norvano.family360.other.Constants;
import com.norvano.family360.other.Refresher;
import com.norvano.family360.other.Utils;

public class ApplicationClass extends Application {

    /**
     * Assigned from getApplicationContext in onCreate and null before that.
     */
    private static Context context;
    private static final String TAG = ApplicationClass.class.getSimpleName();
    private static ApplicationClass instance;
    public static volatile Handler applicationHandler = null;

    public static Context getAppContext() {
        return ApplicationClass.context;
    }


    public static ApplicationClass getInstance() {
        return instance;
    }

    /**
     * Each call adds one more listener. Firebase also calls a listener as soon as it is added, so
     * caches and topics are set up at once if a user is already signed in.
     */
    public static void setupBaseCode() {
        FirebaseAuth.AuthStateListener authListener = firebaseAuth -> {
            if (firebaseAuth.getCurrentUser() != null) {
                Constants.uid = firebaseAuth.getUid();

                Refresher.refreshOverSpeedCache(firebaseAuth.getUid(), false);
                Refresher.refreshIsAMemberOfCirclesList(Constants.uid, false);

                String circleName = Utils.currentSelectedCircle();
                // Circle-scoped refreshes run only while currentSelectedCircle returns a name.
                if (circleName != null) {
                    Refresher.refreshPlacesCache(circleName, false);
                    if (Utils.currentSelectedCircle() != null)
                        Refresher.refreshMembersInCircleCache(circleName, false);
                }

                if (firebaseAuth.getCurrentUser() != null) {
                    String uid = FirebaseAuth.getInstance().getUid();
                    if (uid != null) {
                        FirebaseMessaging.getInstance().subscribeToTopic(uid);
                        Constants.uid = uid;
                    }

                    if (Utils.currentSelectedCircle() != null)
                        FirebaseMessaging.getInstance().subscribeToTopic(Utils.currentSelectedCircle());
                    FirebaseMessaging.getInstance().subscribeToTopic("all");

                    // Premium and free topics are kept exclusive. A premium user leaves free and
                    // joins premium, and any other user does the reverse, so a plan change moves
                    // the device on the next auth event.
                    if (Utils.premiumUser()) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("free");
                        FirebaseMessaging.getInstance().subscribeToTopic("premium");
                    }

                    if (!Utils.premiumUser()) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("premium");
                        FirebaseMessaging.getInstance().subscribeToTopic("free");
                    }


                    if (Build.MANUFACTURER != null)
                        FirebaseMessaging.getInstance().subscribeToTopic(Build.MANUFACTURER.toLowerCase());

                    // The version code becomes a topic name made only of digits, so a code of 12
                    // subscribes to topic "12".
                    String versionCode = String.valueOf(Utils.currentVersionCode());
                    FirebaseMessaging.getInstance().subscribeToTopic(versionCode);
                }
            }
        };

        FirebaseAuth.getInstance().addAuthStateListener(authListener);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // during the Firebase and Places setup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationClass.instance = this;
        FirebaseApp.initializeApp(this);
        // Must come before any other use of this FirebaseDatabase instance. It turns on a local
        // disk cache, so reads and queued writes survive offline periods.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        context = getApplicationContext();

        // Initialize the SDK for Places
        Places.initialize(getApplicationContext(), Utils.getApiKey());
    }
}
