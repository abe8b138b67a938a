/*
 * Adapts a profile snapshot to the summary interface for display. It combines the profile data
 * with a session that is used for URL lookup and locale names. The avatar URL, flag item,
 * formatted locale lines and gender are computed on the first call and cached in fields that are
 * never invalidated. A view therefore reflects the profile as it was first read, and copy()
 * returns a fresh view with empty caches over the same profile.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.authorize.ProfileSnapshot;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.LocationInfo;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.servers.ServerRegistry;

import java.util.List;

public class ProfileUserView extends ProfileSnapshot implements ProfileSummary {
    private String cachedAvatarUrl;
    private CountryFlagItem cachedLanguage;
    private String cachedFirstName;
    private String cachedLastName;
    private ChatEnums.Gender cachedStatus;
    private final ProfileSession session;

    public ProfileUserView(ProfileSession profile, ProfileDetails profileData) {
        super(profileData);
        session = profile;
    }

    private ProfileSession getSource() {
        return session;
    }

    /**
     * Resolves the avatar URL, using the default user image when no avatar path is set.
     */
    @Override
    public String getAvatarUrl() {
        String imageUrl = cachedAvatarUrl;
        if (imageUrl == null) {
            String localizedUrl = getProfile().getAvatarUrl();
            // An empty path is replaced by the default image path before the session's lookup
            // turns it into a full URL.
            String avatarUrl = StringUtils.isEmpty(localizedUrl) ? "/staticcontent/default_user.jpg" : localizedUrl;
            imageUrl = getSource().getDataScopeLookup().getUrl(avatarUrl);
            cachedAvatarUrl = imageUrl;
        }

        return imageUrl;
    }


    @Override
    public String getNickname() {
        return getProfile().getNickname();
    }

    @Override
    public String getFirstName() {
        return getProfile().getFirstName();
    }


    @Override
    public int getUserId() {
        return getProfile().getId();
    }

    @Override
    public String getKey() {
        return getProfile().getUserId();
    }

    @Override
    public ProfileSummary copy() {
        return new ProfileUserView(getSource(), getProfile());
    }

    @Override
    public boolean isHiddenProfile() {
        ProfileDetails profile = getProfile();
        // A null profile counts as not hidden.
        return profile != null && ProfileHelper.isHidden(profile);
    }

    @Override
    public CountryFlagItem getLanguage() {
        // Only a found item is cached. A null result leaves the cache empty, so the search runs
        // again on the next call.
        if (cachedLanguage != null)
            return cachedLanguage;

        ProfileDetails profile = getProfile();
        // Search order: primary language, then secondary, then each location in turn until one
        // resolves to a flag.
        CountryFlagItem language = languageFromCode(profile.getPrimaryLang());
        if (language == null) {
            language = languageFromCode(profile.getSecondaryLang());
            if (language == null) {
                for (LocationInfo it : profile.getLocations()) {
                    if ((language = languageFromCode(it.getLocation())) != null) {
                        break;
                    }
                }
            }
        }

        cachedLanguage = language;
        return language;
    }

    private static CountryFlagItem languageFromCode(String languageCode) {
        // Empty codes return null without querying the server registry.
        if (StringUtils.isEmpty(languageCode))
            return null;
        return CountryFlagItem.create(ServerRegistry.getInstance().getHelper().findFlagInfo(languageCode));
    }


    @Override
    public String getFormattedFirstName() {
        ProfileDetails profile = getProfile();
        if (cachedFirstName == null) {
            // Built from the profile's locales, not from a name field. They are sorted with
            // RATING_COMPARATOR (in place, on the list getLocales returns) and cut to
            // maxDisplayedNames entries. The entries are then upper-cased and joined with spaces,
            // e.g. "ENGLISH FRENCH +1...".
            List<LocaleRecord> locations = ProfileHelper.sortByPriority(profile.getLocales());
            List<String> names = ProfileHelper.formatLocationNames(getSource(), locations);
            cachedFirstName = StringUtils.join(names, ProfileHelper.upperCaseConverter, " ").toString().trim();
        }
        return cachedFirstName;
    }

    @Override
    public String getFormattedLastName() {
        ProfileDetails profile = getProfile();
        if (cachedLastName == null) {
            // Built the same way as getFormattedFirstName, but from the learned locales.
            List<LocaleRecord> locations = ProfileHelper.sortByPriority(profile.getLearnLocales());
            List<String> names = ProfileHelper.formatLocationNames(getSource(), locations);
            cachedLastName = StringUtils.join(names, ProfileHelper.upperCaseConverter, " ").toString().trim();
        }
        return cachedLastName;
    }

    @Override
    public ChatEnums.Gender getGender() {
        if (cachedStatus == null)
            cachedStatus = ChatEnums.Gender.fromValue(getProfile().getGender());
        return cachedStatus;
    }

    public String getCity() {
        return getProfile().getHomeCity();
    }

}
