/*
 * Counts unset bits in a profile's getSeenFeatures mask, one point per check, and sums the checks
 * into group totals; a null profile counts 0 in every method. countMissingFlags adds the required,
 * 0x8, optional and extra counts, giving 0 to 5, or 0 to 4 when FeatureFlags.hasFlag64() is true.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.entities.profile.Leveled;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class ProfileFlags {
    /**
     * Counts over the session's details; null details count 0.
     */
    public static int countProfileMissingFlags(ProfileSession mProfile) {
        return ProfileFlags.countMissingFlags(mProfile.getDetails());
    }

    public static int countMissingFlags(Leveled profile) {
        if (profile == null)
            return 0;
        int result = 0;
        result += countMissingRequired(profile);
        result += countMissingBit8(profile);
        result += countMissingOptional(profile);
        result += countMissingExtra(profile);
        // Example: for mask 0x409 with hasFlag64 false, required gives 1 (0x1 set, 0x0200 unset),
        // 0x8 gives 0, optional gives 1 (0x80 unset) and extra gives 0, for a total of 2.
        return result;
    }

    public static int countMissingRequired(Leveled profile) {
        if (profile == null)
            return 0;
        int result = 0;
        result += (profile.getSeenFeatures() & 0x1) == (0x1) ? 0 : 1;
        // When hasFlag64 is true, bit 0x0200 is not checked, so the required count is at most 1.
        if (!FeatureFlags.hasFlag64())
            result += (profile.getSeenFeatures() & 0x0200) == (0x0200) ? 0 : 1;
        return result;
    }

    public static int countMissingExtra(Leveled profile) {
        if (profile == null)
            return 0;
        return (profile.getSeenFeatures() & 0x0400) == (0x0400) ? 0 : 1;
    }

    public static int countMissingBit8(Leveled profile) {
        if (profile == null)
            return 0;
        return (profile.getSeenFeatures() & 0x8) == (0x8) ? 0 : 1;
    }

    /**
     * Counted on its own only; no group total in this class includes bit 0x02000.
     */
    public static int countMissingBit8192(Leveled profile) {
        if (profile == null)
            return 0;
        return (profile.getSeenFeatures() & 0x02000) == (0x02000) ? 0 : 1;
    }

    /**
     * Adds the optional and extra counts, so the result ranges from 0 to 2.
     */
    public static int countMissingSecondary(Leveled profile) {
        if (profile == null)
            return 0;
        int result = 0;
        result += countMissingOptional(profile);
        result += countMissingExtra(profile);
        return result;
    }

    public static int countMissingOptional(Leveled profile) {
        if (profile == null)
            return 0;
        int result = 0;
        // The else-if chain stops at the first unset bit, so the result is 0 or 1: with all of
        // 0x80, 0x40 and 0x100 unset it is still 1.
        if (countMissingBit80(profile) > 0)
            result++;
        else if (countMissingBit40(profile) > 0)
            result++;
        else if (countMissingBit100(profile) > 0)
            result++;
        return result;
    }

    public static int countMissingBit80(Leveled profile) {
        if (profile == null)
            return 0;
        return (profile.getSeenFeatures() & 0x80) == (0x80) ? 0 : 1;
    }

    public static int countMissingBit40(Leveled profile) {
        if (profile == null)
            return 0;
        return (profile.getSeenFeatures() & 0x40) == (0x40) ? 0 : 1;
    }

    public static int countMissingBit100(Leveled profile) {
        if (profile == null)
            return 0;
        return (profile.getSeenFeatures() & 0x100) == (0x100) ? 0 : 1;
    }

    // Other names the trust screen uses: bit 0x80 is the e-mail, 0x40 the phone and 0x100 the
    // document (as FragmentSettingsTrustAndConfirmation binds them).
    public static int countMissingEmail(Leveled profile) {
        return countMissingBit80(profile);
    }

    public static int countMissingPhone(Leveled profile) {
        return countMissingBit40(profile);
    }

    public static int countMissingDocument(Leveled profile) {
        return countMissingBit100(profile);
    }
}
