// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInOptions): what a sign-in would ask for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /**
     * DEFAULT_SIGN_IN asks for no profile in this stub, unlike the SDK, whose default sign-in
     * includes the basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false);

    private final String serverClientId;
    private final boolean email;
    private final boolean profile;

    private GoogleSignInOptions(String serverClientId, boolean email, boolean profile) {
        this.serverClientId = serverClientId;
        this.email = email;
        this.profile = profile;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean email, profile;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            email = options.email;
            profile = options.profile;
        }

        public Builder requestIdToken(String serverClientId) { this.serverClientId = serverClientId; return this; }

        public Builder requestEmail() { email = true; return this; }

        public Builder requestProfile() { profile = true; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(serverClientId, email, profile); }
    }
}
