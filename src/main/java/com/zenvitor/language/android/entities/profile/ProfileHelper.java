/*
 * Stateless static helpers over profile interfaces. They cover bit-mask checks on various profile
 * integers, translated name and description lookup, and ordering and formatting of locale lists
 * for display. They also convert minutes to a time, compute a score from server settings, and run
 * the chain of checks that decides whether a wallet transfer to another user is allowed. The
 * has...Flags helpers need every bit of the mask set, while hasAnyFeatureFlag,
 * hasFlags(ProfileDetails, int) and hasAnyLowBits accept any one bit. Many public methods are
 * alternative names that delegate to these checks.
 */
package com.zenvitor.language.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.Mapper;
import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.IdSets;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.LinkVariablesManager.LinkVariables;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ProfileHelper {

    /**
     * Evaluated once when the class loads: screens narrower than 360dp show 2 locale names, wider
     * ones show 3. formatLocationNames uses it both for the cut-off and for the "+N..." count. The
     * field is not final, so it can be reassigned.
     */
    public static int maxDisplayedNames = AppInfo.DeviceInfo.getScreenWidthDp() < 360 ? 2 : 3;
    public static final Mapper<String, String> upperCaseConverter = new Mapper<String, String>() {
        @Override
        public String map(String from) {
            // Null maps to an empty string, so joining names never inserts "null".
            return from == null ? "" : from.toUpperCase();
        }
    };

    public static boolean hasProfileTypeFlags(HasProfileType obj, int value){
        // Needs every bit of value: a profile type of 5 passes with value 4 but fails with value
        // 6, because 5 & 6 is 4.
        return (obj.getProfileType() & value) == value;
    }

    public static boolean hasCountFlags(HasCount obj, int value){
        return (obj.getCount() & value) == value;
    }

    public static boolean hasAgeFlags(Aged obj, int value){
        return (obj.getAge() & value) == value;
    }

    public static boolean hasCounterFlags(HasCounter obj, int value){
        return (obj.getTotalCount() & value) == value;
    }

    public static int toMinutes(int h, int m) {
        // Inverse of minutesToCalendar: 2 h 30 min gives 150.
        return h * 60 + m;
    }

    /**
     * Returns the name of the user in the profile's resolved language.
     * If no translation exists for that language, falls back to the default text.
     */
    public static CharSequence getTranslatedName(ProfileSession profile, ProfileDetails profileData) {
        // Any failure, including a null profileData or a missing translation map, is logged and
        // gives null instead of an exception.
        try {
            LocalizedText localizedText = new LocalizedText(profileData.getNameTranslations());
            String languageCode = LanguageHelper.resolveLanguage(profile);
            String translatedText = localizedText.getText(languageCode);
            return TextUtils.isEmpty(translatedText) ? localizedText.getDefaultText() : translatedText;

        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

    /**
     * Returns the description of the user in the profile's resolved language.
     * If no translation exists for that language, falls back to the default text.
     */
    public static CharSequence getTranslatedDescription(ProfileSession profile, ProfileDetails profileData) {
        try {
            LocalizedText localizedText = new LocalizedText(profileData.getDescriptionTranslations());
            String languageCode = LanguageHelper.resolveLanguage(profile);
            String translatedText = localizedText.getText(languageCode);
            return TextUtils.isEmpty(translatedText) ? localizedText.getDefaultText() : translatedText;

        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

    public static LocaleRecord getPrimaryLocation(ProfileDetails profileData) {
        // Sorts the list returned by getLocales in place, through pickFirstSorted.
        return pickFirstSorted(profileData.getLocales());
    }

    public static LocaleRecord pickFirstSorted(List<LocaleRecord> entries) {
        // An empty list gives null. Otherwise the caller's own list is reordered with
        // RATING_COMPARATOR before the first element is taken.
        if (entries.size() == 0)
            return null;
        Collections.sort(entries, LocaleRecord.RATING_COMPARATOR);
        return entries.get(0);
    }

    public static List<LocaleRecord> sortByPriority(List<LocaleRecord> entries) {
        // Null passes through. Otherwise the same list is sorted in place and returned, not a
        // copy.
        if (entries != null)
            Collections.sort(entries, LocaleRecord.RATING_COMPARATOR);
        return entries;
    }

    public static List<String> formatLocationNames(ProfileSession profile, List<LocaleRecord> locations) {
        List<String> locationNames = new ArrayList<>();

        // Sorted first, so the names kept within the limit are the first ones in comparator order.
        List<LocaleRecord> sortedLocations = LanguageHelper.removeDuplicates(sortByPriority(locations));

        DataRepository repository = profile.getRepository();
        String languageCode = LanguageHelper.resolveLanguage(profile);

        for (int i = 0; i < Math.min(sortedLocations.size(), maxDisplayedNames); ++i) {
            LocaleRecord location = sortedLocations.get(i);

            LanguageInfo languageInfo = repository.findLanguage(location.getLocale());
            // Locales unknown to the repository are shown as their raw code instead of being
            // skipped.
            if (languageInfo == null) {
                locationNames.add(location.getLocale());
                continue;
            }

            locationNames.add(LanguageHelper.resolveEntryText(languageInfo, languageCode));
        }
        // Example: five locales with a limit of 3 give three names followed by "+2...".
        if (sortedLocations.size() > maxDisplayedNames) {
            locationNames.add(String.format("+%s...", String.valueOf(sortedLocations.size() - maxDisplayedNames)));
        }
        return locationNames;
    }

    public static Calendar minutesToCalendar(int minutes) {
        // Starts from the current UTC date and time and sets only the hour and minute, so seconds
        // and milliseconds keep their current values. For example, 150 becomes 02:30.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        return calendar;
    }

    public static boolean hasSchedule(HasCounters profile) {
        if (profile == null) {
            return false;
        }
        // A null profile has no schedule. Otherwise a nonzero value counts, and so does any mode
        // other than 0 and 1; for example, value 0 with mode 2 gives true.
        return profile.getScheduleValue() != 0 || (profile.getScheduleMode() != 0 && profile.getScheduleMode() != 1);
    }

    /**
     * Checks that the user has permissions to transfer wallet cash.
     */
    public static TransferBlockReason getWalletTransferPermission(ProfileSession currentProfile, ProfileDetails opponentProfile) {
        // The checks run in a fixed order and the first failure is returned, so a caller sees only
        // one reason. Both users need counter bit 32, the current user needs getFinAccState() of
        // 1, and the opponent needs feature bit 65536.
        ProfileInfo currentProfileInfo = currentProfile.getProfileInfo();

        if (!hasCounterFlags(currentProfileInfo, 32)) {
            return TransferBlockReason.NO_VERIFICATION_FLAG;
        }

        if (!hasCounterFlags(opponentProfile, 32)) {
            return TransferBlockReason.NO_OPPONENT_VERIFICATION_FLAG;
        }

        if (currentProfileInfo.getFinAccState() != 1) {
            return TransferBlockReason.NO_APPROVED_PROVIDER;
        }

        if (!hasAnyFeatureFlag(opponentProfile, 65536)) {
            return TransferBlockReason.WITHOUT_WALLET_FEATURE;
        }

        // Only the first language entry that has state 1 and an accepted provider id is matched.
        // Later supported entries are never tried.
        List<LanguageEntry> teachingProviders = CollectionUtils.filter(currentProfileInfo.getLanguageEntries().getEntries(), it -> isSupportedProvider(it));
        if (CollectionUtils.isEmpty(teachingProviders)) {
            return TransferBlockReason.NO_SUPPORTED_PROVIDER;
        }

        LanguageEntry desiredProvider = teachingProviders.get(0);
        if (desiredProvider == null) {
            return TransferBlockReason.NO_SUPPORTED_PROVIDER;
        }

        List<LevelEntry> learningProviders = opponentProfile.getLevelList().getLevels();
        if (CollectionUtils.isEmpty(learningProviders)) {
            return TransferBlockReason.NO_APPROVED_PROVIDER;
        }

        // The opponent must list that same provider id with state 1. A match in any other state
        // still blocks the transfer.
        LevelEntry matchedProvider = CollectionUtils.find(learningProviders, it -> matchesProvider(desiredProvider, it));
        if (matchedProvider == null || matchedProvider.getState() != 1) {
            return TransferBlockReason.NO_APPROVED_PROVIDER;
        }

        return TransferBlockReason.ALLOW;
    }

    private static Boolean isSupportedProvider(LanguageEntry source) {
        // An entry qualifies only when its state is 1 and IdSets.isInOneOrTwo accepts its provider
        // id.
        return source.getState() == 1 && IdSets.isInOneOrTwo(source.getProviderId());
    }

    private static Boolean matchesProvider(LanguageEntry source, LevelEntry target) {
        return target.getProviderId() == source.getProviderId();
    }

    public static boolean hasNonZeroFlags(HasCounter obj) {
        // Tests the whole count, not a mask, so any positive total passes.
        return obj.getTotalCount() > 0;
    }

    public static int computeScore(HasCounter obj) {
        // Server settings are read on every call. Example: a total count of 5 (bits 1 and 4) gives
        // getTsDef() + getTsEmail() + getTsDoc().
        LinkVariables.VariableValues scoreRules = getServerSettings().getBeSettings().getValues();
        int score = scoreRules.getTsDef();
        if (hasCounterFlags(obj, 1))
            score += scoreRules.getTsEmail();
        if (hasCounterFlags(obj, 2))
            score += scoreRules.getTsPhone();
        if (hasCounterFlags(obj, 4))
            score += scoreRules.getTsDoc();
        return score;
    }

    public static boolean meetsScoreThreshold(HasCounter obj) {
        // Recomputes the score and compares it with the server's getTsGood(). A score equal to it
        // meets the threshold.
        return computeScore(obj) >= getServerSettings().getBeSettings().getValues().getTsGood();
    }

    private static BeProvider getServerSettings() {
        return ServerRegistry.getProvider();
    }

    public static String getAgeText(ProfileDetails profileData) {
        return toAgeText(profileData.getBirthday());
    }

    /**
     * Convert the user's date of birth to their age, with a minimum age of 6 years.
     * Any invalid values are replaced with an empty placeholder.
     */
    public static String toAgeText(String birthDate) {
        // Null and empty input both take the placeholder branch. A birth date four years ago gives
        // "6".
        String ageText;
        if (!TextUtils.isEmpty(birthDate)) {
            try {
                int age = DateUtils2.getYearsBetween(com.zenvitor.chat.util.DateUtils2.parseStamp(birthDate), Calendar.getInstance().getTime());
                int clampedAge = age < 6 ? 6 : age;
                ageText = String.valueOf(clampedAge);

            } catch (Exception e) {
                e.printStackTrace();
                ageText = ProgramAccess.getStringById(R.string.empty_age);
            }
        } else {
            ageText = ProgramAccess.getStringById(R.string.empty_age);
        }
        return ageText;
    }

    /**
     * Determines whether given profile flags contain the specified bit mask.
     * Performs bitwise AND and verifies that all requested flags are set.
     */
    public static boolean hasAccountFlags(ProfileInfo profileInfo, int flagMask) {
        return (profileInfo.getAccountFlags() & flagMask) == flagMask;
    }

    /**
     * Checks whether the profile's counter holder has any flag set.
     */
    public static boolean hasLocations(ProfileDetails profile) {
        return hasNonZeroFlags(profile);
    }

    /**
     * Checks whether extended profile flag 128 is set.
     */
    public static boolean hasExtendedFlag(ProfileDetails profile) {
        return hasProfileTypeFlags(profile, 128);
    }

    /**
     * Returns true when no flags are set or flag 128 is set.
     */
    public static boolean isHidden(ProfileBasics user) {
        int flags = user.getBasicFlags();
        return flags == 0 || (flags & 128) != 0;
    }

    /**
     * Checks whether either of the two lowest bits is set.
     */
    public static boolean hasAnyLowBits(int value) {
        // Example: 2 gives true, 4 gives false.
        return (value & 3) > 0;
    }

    /**
     * Checks whether any of the given feature flags is set.
     */
    public static boolean hasAnyFeatureFlag(ProfileDetails profile, int flags) {
        // Any one bit is enough here, unlike hasCounterFlags: features 3 with mask 6 pass, because
        // 3 & 6 is 2.
        return (profile.getFeatures() & flags) > 0;
    }

    public static boolean isNotRestricted(ProfileInfo user) {
        // Only restriction state 1 counts as restricted; every other value, including 0, passes.
        return user.getRestrictionState() != 1;
    }

    // Other names the callers use for the flag checks above, by the holder they pass.
    public static boolean hasFlagsAs(HasProfileType obj, int value) {
        return hasProfileTypeFlags(obj, value);
    }

    public static boolean hasStatusFlag(HasProfileType obj, int value) {
        return hasProfileTypeFlags(obj, value);
    }

    public static boolean hasFlag(HasCounter obj, int value) {
        return hasCounterFlags(obj, value);
    }

    public static boolean hasFlagsAu(HasCounter obj, int value) {
        return hasCounterFlags(obj, value);
    }

    public static boolean hasFlags(HasCount obj, int value) {
        return hasCountFlags(obj, value);
    }

    public static boolean hasFlagsAv(HasCount obj, int value) {
        return hasCountFlags(obj, value);
    }

    public static boolean hasRoleFlag(Aged obj, int value) {
        return hasAgeFlags(obj, value);
    }

    // Role flags of an account (4: administrator).
    public static boolean hasRole(ProfileInfo profileInfo, int flagMask) {
        return hasAccountFlags(profileInfo, flagMask);
    }

    public static boolean hasFlagsAo(ProfileInfo profileInfo, int flagMask) {
        return hasAccountFlags(profileInfo, flagMask);
    }

    public static boolean hasFlag(ProfileSession session, int flagMask) {
        // No current profile means no flags, so the result is false instead of an exception.
        UserProfile profile = session.getCurrentProfile();
        return profile != null && hasAccountFlags(profile, flagMask);
    }

    // The programs the user is active in (3: one, 3072: the other): any of the bits.
    public static boolean hasFlags(ProfileDetails profile, int flags) {
        // Any one bit of the mask is enough: apps 2 with mask 3 gives true.
        return (profile.getApps() & flags) != 0;
    }

    public static boolean hasFlagsBa(ProfileDetails profile, int flags) {
        return hasFlags(profile, flags);
    }

    public static boolean hasChatFlag(ProfileDetails profile, int flags) {
        return hasFlags(profile, flags);
    }

    public static boolean hasActivityFlag(ProfileDetails profile, int flags) {
        return hasFlags(profile, flags);
    }

    public static boolean hasProgramFlags(ProfileDetails profile, int flags) {
        return hasFlags(profile, flags);
    }

    public static boolean hasFeatureFlag(ProfileDetails profile, int flags) {
        return hasAnyFeatureFlag(profile, flags);
    }

    public static LocaleRecord getMainLocale(ProfileDetails profileData) {
        return getPrimaryLocation(profileData);
    }

    public static boolean isVerified(VerifiableProfile profile) {
        // Delegates to hasNonZeroFlags, so it is true only when the total count is above zero.
        return hasNonZeroFlags(profile);
    }

    public static boolean isTsVerified(VerifiableProfile profile) {
        return meetsScoreThreshold(profile);
    }

    public static boolean isIdentified(ProfileInfo profileInfo) {
        return profileInfo.isVerified();
    }
}
