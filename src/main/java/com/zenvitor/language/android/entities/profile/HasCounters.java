package com.zenvitor.language.android.entities.profile;

/**
 * Exposes separate view and share counts as ints.
 */
public interface HasCounters {
    int getViewCount();
    int getShareCount();

    /** The server's suspension ("suspSrv"); nonzero puts the profile under review. */
    int getScheduleValue();

    /** The user's own suspension word ("susp"); 0 and 1 (name with a partly banned word) are not a review. */
    int getScheduleMode();
}
