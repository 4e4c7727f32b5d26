package com.tgam.config;

/**
 * The app's configuration; com.config.AppConfig adds the account part.
 */
public class AppConfig {
}
