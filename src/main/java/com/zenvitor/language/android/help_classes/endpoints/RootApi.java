/*
 * Passes the base URL and an empty path to UrlBuilder.buildUrl when the endpoint is constructed.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class RootApi extends UrlBuilder {

    public RootApi(String baseUrl) {
        buildUrl(this, baseUrl, "");
    }
}
