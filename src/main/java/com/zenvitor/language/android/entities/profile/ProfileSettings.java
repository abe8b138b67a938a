package com.zenvitor.language.android.entities.profile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat filter options of a profile (which new chats go to trash), read-only view.
 */
public interface ProfileSettings {
    int getGender();

    int getFlags();

    int getAgeFrom();

    int getAgeTo();

    List<String> getUserFrom();

    String getStamp();

    boolean isFlag128();

    boolean isFlag256();

    boolean isFlag1();

    boolean isFlag2();

    boolean isFlag4();

    boolean isFlag512();

    boolean isFlag2048();

    boolean isFlag8();

    boolean isFlag16();

    boolean isFlag1024();

    boolean isGenderFlag1();

    boolean isGenderFlag2();

    boolean isFlag64();

    JSONObject toJson() throws JSONException;

    ProfileSettings copy();

    // The trash filters under the names the chat loader tests them by (the bits as the chat
    // settings screen labels them).
    /** "Unverified user" (8). */
    default boolean requiresFlags() {
        return isFlag8();
    }

    /** "New user" (16). */
    default boolean blocksNewAccounts() {
        return isFlag16();
    }

    /** "All new chats" (64). */
    default boolean blocksEveryone() {
        return isFlag64();
    }

    /** The age range (1024, getAgeFrom/getAgeTo). */
    default boolean filtersByAge() {
        return isFlag1024();
    }

    /** "Interests": no interest in common (2048). */
    default boolean requiresCommonTags() {
        return isFlag2048();
    }

    /** The users-from list (512). */
    default boolean filtersByRegion() {
        return isFlag512();
    }

    default List<String> getBlockedRegions() {
        return getUserFrom();
    }

    /** "No languages in common" (2). */
    default boolean requiresCommonLanguage() {
        return isFlag2();
    }

    /** "Fluent language not exist": none of the user's learning languages is spoken here (4). */
    default boolean requiresLearningMatch() {
        return isFlag4();
    }

    /** "Opposite gender" (gender filter bit 1, FragmentSettingsChat). */
    default boolean blocksOtherGroup() {
        return isGenderFlag1();
    }

    /** Same gender (gender filter bit 2, FragmentSettingsChat). */
    default boolean blocksSameGroup() {
        return isGenderFlag2();
    }

    /**
     * The filters as they are handed to another profile (copy): without the 128 and 256 bits. The
     * chat loader takes the order from these while feature flag 64 is on.
     */
    default ProfileSettings getAlternative() {
        return copy();
    }

    /**
     * The order a new chat gives the user's entry: the filter flags.
     */
    default int getSortOrder() {
        return getFlags();
    }
}
