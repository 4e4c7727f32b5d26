// Stand-in for the paywall sign-in service, which is not part of this project: it records each
// request and answers at once that it succeeded.
package com.main.paywall;

import com.main.paywall.login.LoginHelper;

public class PaywallManager {
    public LoginHelper signedIn;
    public int signUps;
    public String restoreEmail;

    public boolean signIn(LoginHelper user) {
        signedIn = user;
        return true;
    }

    public void signUp() {
        signUps++;
    }

    public boolean sendPasswordRestore(String email) {
        restoreEmail = email;
        return true;
    }
}
