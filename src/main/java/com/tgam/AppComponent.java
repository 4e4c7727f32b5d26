/*
 * Creates one PaywallManager along with the component and returns that same instance on every
 * call.
 */
package com.tgam;

import com.main.paywall.PaywallManager;

/**
 * The app-wide services, created once by the Application.
 */
public class AppComponent {
    private final PaywallManager paywallManager = new PaywallManager();

    public PaywallManager getPaywallManager() {
        return paywallManager;
    }
}
