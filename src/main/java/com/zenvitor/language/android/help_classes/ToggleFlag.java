/*
 * A Pausable that is just one flag: false until initialize, true after it, false again after stop.
 */
package com.zenvitor.language.android.help_classes;

public class ToggleFlag implements Pausable {
    private boolean enabled;

    @Override
    public void initialize() {
        enabled = true;
    }

    @Override
    public boolean isRunning() {
        return enabled;
    }

    @Override
    public void stop() {
        enabled = false;
    }
}
