package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.ref.TextRef;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.moment.data.address.PostDetails;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

/**
 * Complete profile view combining member, level, detail and post data with status, role, dates,
 * counters, ratings, phone and lesson progress.
 */
public interface ProfileInfo extends MemberRecord, Leveled, ProfileDetails, PostDetails {
    boolean isVerified();

    boolean isBlocked();

    int getStatusCode();

    int getRoleCode();

    Calendar getCreatedAt();

    Calendar getUpdatedAt();

    int getVisitCount();

    int getLikeCount();

    int getFollowerCount();

    int getFriendCount();

    ProfileDateAddress getDateAddress();

    Map<String, TextRef> getTextRefs();

    Map<String, String> getStringMap();

    int getRating();

    String getSummary();

    int getProgress();

    int getScore();

    int getReviewCount();

    int getPoints();

    int getBonusPoints();

    LanguageEntries getLanguageEntries();

    int getVersion();

    int getWeight();

    JSONObject getExtras();

    LessonProgress getLessonProgress();

    /**
     * Redeclares Leveled.getLevel without changing it.
     */
    @Override
    int getLevel();

    String getNativeName();

    PhoneInfo getPhoneInfo();

    ProfileLabels getProfileLabels();

    int getPhaseIndex();

    /**
     * Redeclares getContent from an inherited interface without changing it.
     */
    @Override
    String getContent();

    int getLocalCount();

    int getPendingCount();

    int getSentCount();

    int getReceivedCount();

    int getDeclinedCount();

    int getAcceptedCount();

    int getFlaggedCount();

    int getHiddenCount();

    boolean isPublic();
}
