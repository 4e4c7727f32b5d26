/*
 * Extends the base app configuration with an AccountConfig that is fixed at construction and
 * returned by a getter.
 */
package com.config;

public class AppConfig extends com.tgam.config.AppConfig {
    private final AccountConfig accountConfig;

    public AppConfig(AccountConfig accountConfig) {
        this.accountConfig = accountConfig;
    }

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }
}
