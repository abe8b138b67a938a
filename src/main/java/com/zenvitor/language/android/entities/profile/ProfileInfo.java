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

    int getStartTab();

    Calendar getCreatedAt();

    Calendar getUpdatedAt();

    int getVisitCount();

    int getLikeCount();

    int getFollowerCount();

    int getFriendCount();

    ProfileDateAddress getDateAddress();

    Map<String, TextRef> getTextRefs();

    Map<String, String> getTranslations();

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

    // Values UserProfile holds, and the other names the callers use for them.
    int getNotifyChatPush();

    boolean isCacheFiles();

    boolean isCacheCatalogs();

    int getProfileState();

    int getServerFlags();

    int getSyncFlags();

    default int getPushEnabled() {
        return getNotifyChatPush();
    }

    /**
     * Whether downloaded files are cached.
     */
    default boolean isCacheEnabled() {
        return isCacheFiles();
    }

    /**
     * Whether catalogs (phrasebooks and the like) are cached.
     */
    default boolean isCachingEnabled() {
        return isCacheCatalogs();
    }

    default ProfileLabels getReason() {
        return getProfileLabels();
    }

    /**
     * Role flags of the account (4: administrator).
     */
    default int getAccountFlags() {
        return getRoleCode();
    }

    default java.util.Date getDateUpdated() {
        Calendar updatedAt = getUpdatedAt();
        return updatedAt == null ? null : updatedAt.getTime();
    }

    /**
     * Registration state of the profile: 1 when the profile is complete.
     */
    default int getCompletionStatus() {
        return getProfileState();
    }

    default int getCompletionLevel() {
        return getProfileState();
    }

    default int getAccountType() {
        return getProfileState();
    }

    default int getState() {
        return getProfileState();
    }

    default int getSourceType() {
        return getProfileState();
    }

    default int getRestrictionLevel() {
        return getProfileState();
    }

    default int getRestrictionState() {
        return getProfileState();
    }

    default int getVerificationStatus() {
        return getProfileState();
    }

    default boolean isComplete() {
        return getCompletionStatus() == 1;
    }

    default int getRegistration() {
        return getProfileState();
    }

    // The travel guide opens only for a complete profile (state 1), as TravelAccessChecker tests it.
    default int getTravelAccessLevel() {
        return getProfileState();
    }

    /**
     * Tag of the broadcasts about this profile: its user id.
     */
    default String getTag() {
        return getUserId();
    }

    // The avatar check after sign-in (as SessionService makes it): level 1 or 2 has an avatar file.
    default int getImageType() {
        return getLevel();
    }

    default String getImagePath() {
        return getAvatar();
    }

    // The same check as SessionController makes it (SessionService's twin).
    default int getAccountStatus() {
        return getLevel();
    }

    default String getFileName() {
        return getAvatar();
    }

    /**
     * Where the account came from, sent as the chat origin ("o"): the "origin" value of the
     * profile's extras, "" when it has none (as the other requests send).
     */
    default String getOrigin() {
        JSONObject extras = getExtras();
        return extras == null ? "" : extras.optString("origin", "");
    }

    /** True when the first level entry is served by provider 1, the same entry the wallet's own requests name. */
    default boolean A() {
        java.util.List<?> levels = getLevelList().getLevels();
        return !levels.isEmpty() && ((LevelEntry) levels.get(0)).getProviderId() == 1;
    }
}
