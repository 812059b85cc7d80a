/*
 * Reads a boolean resource through App's static instance, so it needs App.onCreate to have run.
 */
package com.brinedor.weather.widget;

public class ConfigCheck {
    /** Whether refreshing is switched on (res/values refresh_enabled). */
    public static boolean isEnabled() {
        return App.getInstance().getResources().getBoolean(R.bool.refresh_enabled);
    }
}
