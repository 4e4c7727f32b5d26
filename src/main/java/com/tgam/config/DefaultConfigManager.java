/*
 * Holds one AppConfig, fixed at construction, and returns it unchanged on request.
 */
package com.tgam.config;

public class DefaultConfigManager {
    private final AppConfig appConfig;

    public DefaultConfigManager(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }
}
