// Stand-in for Firebase Auth: the profile fields to change on FirebaseUser.updateProfile; only the fields
// given to the Builder change.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Unlike the Firebase class, this stub has no public getDisplayName or getPhotoUri; the set flags
 * record which fields the Builder was given.
 */
public class UserProfileChangeRequest {
    final String displayName;
    final Uri photoUri;
    final boolean nameSet;
    final boolean photoSet;

    private UserProfileChangeRequest(Builder b) {
        displayName = b.displayName;
        photoUri = b.photoUri;
        nameSet = b.nameSet;
        photoSet = b.photoSet;
    }

    public static class Builder {
        private String displayName;
        private Uri photoUri;
        private boolean nameSet;
        private boolean photoSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            nameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            photoSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
