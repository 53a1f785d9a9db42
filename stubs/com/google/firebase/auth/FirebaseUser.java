// Stand-in for Firebase Auth: one local account (email, password, uid and profile) kept by FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    final String uid;
    final String email;
    String password;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    /** Nullable, as in the SDK: Kotlin's photoUrl.toString() then gives "null" for no photo. */
    @Nullable
    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Email accounts carry no phone number (that needs phone sign-in). */
    public String getPhoneNumber() {
        return null;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.nameSet) displayName = request.displayName;
            if (request.photoSet) photoUrl = request.photoUri;
        }
        return Tasks.forResult(null);
    }

    /** Deletes the account; if it is the signed-in one, signs it out. */
    public Task<Void> delete() {
        // This always succeeds, where the SDK can fail with
        // FirebaseAuthRecentLoginRequiredException when the last sign-in is not recent.
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
