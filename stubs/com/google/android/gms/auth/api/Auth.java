// Stand-in for Google Sign-In (com.google.android.gms.auth.api.Auth): the app never signs in with Google here, so there is
// no Google account to sign out of and signOut answers success.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = client -> {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return new PendingResult<>(Status.RESULT_SUCCESS);
    };

    private Auth() {}
}
