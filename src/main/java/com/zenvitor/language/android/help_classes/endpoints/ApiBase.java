/*
 * Passes the base URL and the "/api" path, written with a leading slash, to UrlBuilder.buildUrl on
 * construction.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class ApiBase extends UrlBuilder {

    public ApiBase(String baseUrl) {
        buildUrl(this, baseUrl, "/api");
    }
}
