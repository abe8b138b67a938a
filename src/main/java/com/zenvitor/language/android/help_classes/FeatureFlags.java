/*
 * Answers feature checks from the VersionInfoHandler singleton. The numbered accessors read bits,
 * through checkFeature for 1, 2 and 8 and through hasServerFlag for the rest, and the named
 * methods below map onto them. isAllowedForType is separate and consults local settings that can
 * disable profile types 1 and 2.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class FeatureFlags {
    public static boolean hasFlag1() {
        return VersionInfoHandler.INSTANCE.checkFeature(1);
    }

    public static boolean hasFlag2() {
        return VersionInfoHandler.INSTANCE.checkFeature(2);
    }

    public static boolean hasFlag4() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(4);
    }

    public static boolean hasFlag8() {
        return VersionInfoHandler.INSTANCE.checkFeature(8);
    }

    public static boolean hasFlag16() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(16);
    }

    public static boolean hasFlag32() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(32);
    }

    public static boolean hasFlag64() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(64);
    }

    public static boolean hasFlag128() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(128);
    }

    public static boolean hasFlag256() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(256);
    }

    public static boolean hasFlag512() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(512);
    }

    public static boolean hasFlag16384() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(16384);
    }

    public static boolean hasFlag32768() {

        // The result of addListener(null) decides the source: when it is true, server bit 32768 is
        // read; otherwise isCurrentSession() answers instead.
        if (VersionInfoHandler.INSTANCE.addListener(null)) {
            return VersionInfoHandler.INSTANCE.hasServerFlag(32768);
        } else {
            return VersionInfoHandler.INSTANCE.isCurrentSession();
        }
    }



    public static boolean hasFlag65536() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(65536);
    }

    public static boolean hasFlag131072() {
        return VersionInfoHandler.INSTANCE.hasServerFlag(131072);
    }

    /**
     * Only types 1 and 2 can be refused, each by its own local-settings switch; any other value,
     * such as 0 or 3, is always allowed.
     */
    public static boolean isAllowedForType(int profileType) {

        if (profileType == 2 && AppConfig.getInstance().getLocalSettings().isType2Disabled()) {
            return false;
        } else if (profileType == 1 && AppConfig.getInstance().getLocalSettings().isType1Disabled()) {
            return false;
        }
        return true;
    }

    // The names the features are asked for by. Feature 1 is translation and feature 2 sending
    // media (the two the developer settings can disable, see isAllowedForType); feature 8 is the
    // one an old app version loses. Server bit 64 asks for verification in place of the trust
    // score (as in ChatRestrictions and CommunityGuidelinesDialog); server bit 16 prefers the chat
    // server's translator.
    public static boolean isEnabled() {
        // Same feature 1 check as canTranslate and isTranslationEnabled, so the three always
        // agree.
        return hasFlag1();
    }

    public static boolean canTranslate() {
        return hasFlag1();
    }

    public static boolean isTranslationEnabled() {
        return hasFlag1();
    }

    public static boolean isGuidelinesEnabled() {
        return hasFlag2();
    }

    public static boolean isUpdateRequired() {
        // Inverted: an update is required exactly when feature 8 is absent.
        return !hasFlag8();
    }

    /**
     * useVerification, useBasicVerification and isGlobal all read server bit 64, so they cannot
     * differ.
     */
    public static boolean useVerification() {
        return hasFlag64();
    }

    public static boolean useBasicVerification() {
        return hasFlag64();
    }

    public static boolean isGlobal() {
        return hasFlag64();
    }

    public static boolean preferChatTranslator() {
        return hasFlag16();
    }
}
