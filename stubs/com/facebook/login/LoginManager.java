// Stand-in for Facebook Login (com.facebook.login.LoginManager). The app never logs in through Facebook (it only logs
// out), so there is no Facebook session to end.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {}

    public static LoginManager getInstance() { return INSTANCE; }

    public void logOut() {}
}
