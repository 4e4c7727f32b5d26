/*
 * Builds the app component and the configuration once in onCreate, before any screen can ask for
 * them through IMainApp.
 */
package com.tgam;

import android.app.Application;

import com.config.AccountConfig;
import com.config.AppConfig;
import com.doapps.android.mln.app.R;
import com.tgam.config.DefaultConfigManager;

public class MainApp extends Application implements IMainApp {
    private AppComponent appComponent;
    private DefaultConfigManager configManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = new AppComponent();
        // The sign-in flag comes from a boolean resource, so it can differ by build or by resource
        // qualifier.
        AccountConfig accountConfig = new AccountConfig(getResources().getBoolean(R.bool.swg_login_enabled));
        // The manager receives the com.config AppConfig subclass, which carries the account flag,
        // even though its getter returns the base type.
        configManager = new DefaultConfigManager(new AppConfig(accountConfig));
    }

    @Override
    public AppComponent getAppComponent() {
        // Returns null until onCreate has run.
        return appComponent;
    }

    @Override
    public DefaultConfigManager getConfigManager() {
        return configManager;
    }
}
