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
        String postfixFormat = ServerRegistry.getProvider().getApplication().getLanguage().getLocale().getPostfix();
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
        String postfixFormat = ServerRegistry.getProvider().getAccounts().getCurrent().getSecondLanguage().getLocale().getPostfix();
        return buildLocalizedPath(urlPart, postfixFormat);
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
