package com.zenvitor.language.android.controllers;

/**
 * Visibility callbacks. onShow and onHide come in pairs, while onUpdate may come at any time.
 */
public interface ViewLifecycle {
    /**
     * Used for actions when view become visible
     */
    void onShow();
    /**
     * Used for actions when view become invisible
     */
    void onHide();

    /**
     * Use for update .. method called anytime when view requires refresh
     */
    void onUpdate();
}
