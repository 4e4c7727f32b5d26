/*
 * Holds one sign-in flag, read from a boolean resource at app start and never changed.
 */
package com.config;

public class AccountConfig {
    private final boolean swgLoginEnabled;

    public AccountConfig(boolean swgLoginEnabled) {
        this.swgLoginEnabled = swgLoginEnabled;
    }

    public boolean isSwgLoginEnabled() {
        return swgLoginEnabled;
    }
}
