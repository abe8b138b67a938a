/*
 * Adds an optional ServerConfig to UrlTemplate. Each setConfig call runs the subclass hook
 * onConfigChanged, and the address and location checks answer false while no config is set.
 */
package com.zenvitor.android.common.help_classes.config;

abstract public class ConfigurableServer extends UrlTemplate {
    private ServerConfig config;

    public boolean hasConfiguredAddress() {
        return config != null && config.hasAddress();
    }

    public ServerConfig getConfig() {
        return config;
    }

    public void setConfig(ServerConfig config) {
        this.config = config;
        // Runs even when the new config is null, so subclasses must cope with a missing config.
        onConfigChanged();
    }

    public boolean isLocationOne() {
        return config != null && config.isLocationOne();
    }

    public boolean isLocationThree() {
        return config != null && config.isLocationThree();
    }

    protected abstract void onConfigChanged();
}
