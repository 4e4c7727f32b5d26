/*
 * Holds a sign-in request in final fields. Which constructor is used decides the form: either
 * email and password are set and provider is null, or the reverse.
 */
package com.main.paywall.login;

/**
 * What a sign-in asks for: an email and password, or a provider's account.
 */
public class LoginHelper {
    public final String email;
    public final String password;
    public final Provider provider;

    public LoginHelper(String email, String password) {
        this.email = email;
        this.password = password;
        this.provider = null;
    }

    public LoginHelper(Provider provider) {
        this.email = null;
        this.password = null;
        this.provider = provider;
    }

    /**
     * The provider account to use when email and password are null.
     */
    public enum Provider {
        GOOGLE, FB
    }
}
