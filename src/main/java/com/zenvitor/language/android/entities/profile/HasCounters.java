package com.zenvitor.language.android.entities.profile;

/**
 * Exposes separate view and share counts as ints.
 */
public interface HasCounters {
    int getViewCount();
    int getShareCount();
}
