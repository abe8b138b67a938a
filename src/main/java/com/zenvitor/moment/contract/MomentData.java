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
}
