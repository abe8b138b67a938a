package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.servers.ServerRegistry;

public class ProfileUrlBuilder extends UrlBuilder implements DataScopeLookup {
    private ProfileContext profile;

    public ProfileUrlBuilder(ProfileContext profile) {
        this.profile = profile;
    }

    public ProfileContext getProfile() {
        return profile;
    }

    @Override
    public String getUrlByFlag(String urlPart, boolean quickRoute) {
        // As ServerUrlProvider: quickRoute picks the profile's mirror CDN, otherwise its mirror
        // server.
        String base = getProfile().getEndpointConfig().getBaseUrl(quickRoute);
        return buildUrl(base, urlPart);
    }

    @Override
    public String getUrl(String urlPart) {
        return localizeUrlForProfile(urlPart, isFileCacheEnabled());
    }

    @Override
    public String getLocalUrl(String urlPart) {
        // A null part returns null, not the empty string.
        if (urlPart == null)
            return null;
        String postfixFormat = toPostfix(LanguageHelper.getDeviceLanguage());
        return buildLocalizedPath(urlPart, postfixFormat);
    }

    /**
     * Builds on the profile's storage: the CDN one when cdn is set (see EndpointConfig.pickEndpoints).
     */
    public String localizeUrlForProfile(String urlPart, boolean cdn) {
        return buildUrl(getProfile().getEndpointConfig().getFileUrls(cdn).getBasePath(), urlPart);
    }

    /**
     * The profile's file-caching setting, which picks the cached (CDN) URL variant, as CacheFactory.
     */
    public boolean isFileCacheEnabled() {
        return getProfile().getProfileInfo().isCacheEnabled();
    }

    @Override
    public boolean isLocal() {
        // Catalogs the profile keeps cached are read locally first (LoadMode.FORCE_LOCAL).
        return getProfile().getProfileInfo().isCachingEnabled();
    }

    @Override
    public String getLanguage() {
        return LanguageHelper.resolveLanguage(getProfile());
    }

    @Override
    public String getRemoteUrl(String urlPart) {
        // The postfix comes from the current account's second language, not from this profile.
        com.zenvitor.language.android.entities.profile.ProfileSession current = com.zenvitor.language.android.entities.profile.SessionManager.currentProfile();
        String postfixFormat = current != null && current.getCurrentProfile() != null
                ? toPostfix(current.getCurrentProfile().getSecondaryLang()) : "";
        return buildLocalizedPath(urlPart, postfixFormat);
    }

    /**
     * The URL of an avatar path; an empty path gives the default user image (as WalletMessage).
     */
    public String resolveAvatar(String avatarPath) {
        return getUrl(StringUtils.isEmpty(avatarPath) ? "/staticcontent/default_user.jpg" : avatarPath);
    }

    public String resolve(String avatarPath) {
        return resolveAvatar(avatarPath);
    }

    /**
     * The avatar URL of a user known to this profile's cache; the default image for others.
     */
    public String resolveAvatarUrl(String userId) {
        com.zenvitor.language.android.entities.profile.ProfileDetails details =
                getProfile().getDataSource().getUserProfileCache().getProfile(userId);
        return resolveAvatar(details == null ? null : details.getAvatarUrl());
    }

    /**
     * The full URL of a flag or icon path (a LanguageInfo icon), as the chat previews build it.
     */
    public String normalizeLanguage(String urlPart) {
        return getUrl(urlPart);
    }

    /**
     * Icon paths localized for a language: "/img/book.png" for "de" gives the URL of
     * "img/book_de.png".
     */
    public LocalizedUrls forLanguage(String language) {
        return new LocalizedUrls(toPostfix(language));
    }

    /**
     * Icon paths localized for the primary language of a user: this profile's own user, or one in
     * its cache; unlocalized for a user not cached.
     */
    public LocalizedUrls getTranslator(String userId) {
        if (userId != null && userId.equals(getProfile().getUserId()))
            return forLanguage(getProfile().getProfileInfo().getPrimaryLang());
        com.zenvitor.language.android.entities.profile.ProfileDetails details =
                getProfile().getDataSource().getUserProfileCache().getProfile(userId);
        return forLanguage(details == null ? null : details.getPrimaryLang());
    }

    public class LocalizedUrls {
        private final String postfixFormat;

        private LocalizedUrls(String postfixFormat) {
            this.postfixFormat = postfixFormat;
        }

        public String translate(String urlPart) {
            return buildLocalizedPath(urlPart, postfixFormat);
        }
    }

    // The postfix of a language, as "_de" for German; "" without a language.
    private static String toPostfix(String language) {
        return StringUtils.isEmpty(language) ? "" : "_" + language;
    }

    // Inserts the postfix before the file extension and drops a leading slash
    private String buildLocalizedPath(String urlPart, String postfixFormat) {
        // An empty part yields "", not a base URL.
        if (StringUtils.isEmpty(urlPart))
            return "";

        if (StringUtils.isEmpty(postfixFormat))
            return getUrl(urlPart);

        try {
            String extension = org.apache.commons.io.FilenameUtils.getExtension(urlPart);
            // With no extension, the postfix is just appended, and a leading slash is kept.
            if (StringUtils.isEmpty(extension))
                return getUrl(urlPart + postfixFormat);

            // For example, "/img/flag.png" with "_de" gives "img/flag_de.png". The end index drops
            // ".png", which is the extension plus its dot.
            if (urlPart.charAt(0) == '/')
                return getUrl(urlPart.substring(1, urlPart.length() - extension.length() - 1) + postfixFormat + "." + extension);
            else
                return getUrl(urlPart.substring(0, urlPart.length() - extension.length() - 1) + postfixFormat + "." + extension);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            // Any failure yields "" rather than a partial URL.
            return "";
        }
    }
}
