/*
 * Builds full URLs from the first endpoint in a CentralPronunciation's server config. getUrlByFlag
 * chooses between the mirror CDN and the mirror server, and getUrl and getAltUrl choose between
 * the storage CDN and storage. All of them join the path through UrlBuilder.buildUrl.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.language.android.chatitem.CentralPronunciation;
import com.zenvitor.language.android.help_classes.LanguageHelper;

import java.util.List;

public class ServerUrlProvider extends UrlBuilder implements DataScope {

    private ServerConfig.Endpoint urls;

    public ServerUrlProvider(CentralPronunciation result) {
        // urls stays null when result or its endpoint list is null, and get(0) needs at least one
        // endpoint, so the URL methods rely on a result with an endpoint.
        if (result != null) {
            List<ServerConfig.Endpoint> list = result.getResult().getConfig().getEndpoints();
            if (list != null) {
                urls = list.get(0);
            }
        }
    }

    @Override
    public String getUrlByFlag(String path, boolean quickRoute) {
        return buildUrl(quickRoute ? urls.getMirrorCdn() : urls.getMirrorServer(), path);
    }

    @Override
    public String getUrl(String path) {
        // isSecure() returns true, so getUrl always uses the storage CDN base.
        return getAltUrl(path, isSecure());
    }

    public String getAltUrl(String path, boolean usePrimary) {
        return buildUrl(usePrimary ? urls.getStorageCdn() : urls.getStorage(), path);
    }


    @Override
    public String getLanguage() {
        return LanguageHelper.getDeviceLanguage();
    }

    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean isLocal() {
        return true;
    }


}
