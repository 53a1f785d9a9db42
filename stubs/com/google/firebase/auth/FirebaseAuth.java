// Stand-in for Firebase Auth: email/password sign-in over accounts kept in this process (per app). Auth-state
// listeners are called on the main looper when added and after each sign-in or sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance(); // outside the lock: it may wait for the application
        synchronized (FirebaseAuth.class) {
            if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
            return instance;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.uid;
    }

    /** Makes a new account with a random 28-character uid and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Unlike the SDK, the email is not checked for format or emptiness, and failures come as
        // plain FirebaseException rather than the SDK's collision and weak-password exception
        // subclasses.
        if (accounts.containsKey(email.toLowerCase()))
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        if (password.length() < 6) return Tasks.forException(new FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]"));
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        FirebaseUser user = new FirebaseUser(uid.toString(), email, password);
        accounts.put(email.toLowerCase(), user);
        return signedIn(user);
    }

    /**
     * An unknown account or a wrong password fails with plain FirebaseException, where the SDK
     * uses FirebaseAuthInvalidUserException and FirebaseAuthInvalidCredentialsException.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.toLowerCase());
        if (user == null)
            return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!user.password.equals(password))
            return Tasks.forException(new FirebaseException("The password is invalid or the user does not have a password."));
        return signedIn(user);
    }

    /** There is no mail server here: succeeds for a known account, fails otherwise. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email.toLowerCase()))
            return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        if (currentUser == null) return;
        currentUser = null;
        tell(new ArrayList<>(listeners));
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(Collections.singletonList(listener));
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    synchronized void delete(FirebaseUser user) {
        accounts.remove(user.email.toLowerCase());
        if (currentUser == user) signOut();
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        tell(new ArrayList<>(listeners));
        // The task is already complete when returned, unlike the SDK's, which finishes later after
        // a server round trip.
        return Tasks.forResult(() -> user);
    }

    private void tell(List<AuthStateListener> targets) {
        for (AuthStateListener l : targets)
            main.post(() -> l.onAuthStateChanged(this));
    }
}
