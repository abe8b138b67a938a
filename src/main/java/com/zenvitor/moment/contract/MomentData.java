package com.zenvitor.moment.contract;

import java.util.Date;

/**
 * Flat read view of a moment entry. MomentEntry implements it over its JSON.
 */
public interface MomentData {
    String getUid();
    String getDisplayName();
    String getExtraText();
    String getMessage();
    String getLastDateText();
    String getDetailText();
    String getPlaceCode();
    String getPlaceName();
    String getPlaceNote();
    Date getLastDate();
    int getActivityType();
    int getPlaceType();
    int getEditCount();
    int getPendingCount();
    int getRetryCount();
    long getAid();

    // The names the notices use, as MomentEntry's keys hold them (MomentFields names the same
    // push fields alike).
    /** The activity type ("atp"). */
    default int getType() { return getActivityType(); }
    default String getUserId() { return getUid(); }
    /** The post action type, data "actp" (1: follow). */
    default int getPostActionType() { return getRetryCount(); }
    default int getNoticeType() { return getRetryCount(); }
    /** The like action type, data "pctp". */
    default int getLikeActionType() { return getPendingCount(); }
    /** The type of the parent post ("ptp": 3 question, 4 exercise). */
    default int getParentType() { return getPlaceType(); }
    default int getContent() { return getPlaceType(); }
    /** The post type, data "ptp". */
    default int getPostType() { return getEditCount(); }
    /** The parent post's user, data "puid". */
    default String getParentName() { return getPlaceName(); }
    /** The language, data "pflng". */
    default String getLanguage() { return getPlaceNote(); }
}
