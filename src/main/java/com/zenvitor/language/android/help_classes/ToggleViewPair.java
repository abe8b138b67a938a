/*
 * Shows one of two views at a time and can hide their shared container separately; GONE means the
 * hidden view takes no layout space.
 */
package com.zenvitor.language.android.help_classes;

import android.view.View;

/**
 * The type parameters let getSecondary return the secondary view as its concrete type without a
 * cast.
 */
public class ToggleViewPair<J extends View, T extends View> {
    private final J primary;
    private final T secondary;
    private final View container;

    public ToggleViewPair(View container, J primary, T secondary) {
        this.container = container;
        this.primary = primary;
        this.secondary = secondary;
    }

    public T getSecondary() {
        return secondary;
    }

    public void setPrimaryVisible(boolean primary) {
        this.primary.setVisibility(primary ? View.VISIBLE : View.GONE);
        this.secondary.setVisibility(primary ? View.GONE : View.VISIBLE);
    }

    public void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
