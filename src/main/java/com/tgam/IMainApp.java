/*
 * Screens cast the Application to this type to reach the component and the config manager.
 */
package com.tgam;

import com.tgam.config.DefaultConfigManager;

/**
 * What the app's Application offers its screens.
 */
public interface IMainApp {
    AppComponent getAppComponent();

    DefaultConfigManager getConfigManager();
}
