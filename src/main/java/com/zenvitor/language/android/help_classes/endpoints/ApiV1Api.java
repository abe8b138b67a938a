/*
 * Passes the base URL and the "api/v1" path to UrlBuilder.buildUrl when the endpoint is
 * constructed.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class ApiV1Api extends UrlBuilder {

    public ApiV1Api(String baseUrl) {
        buildUrl(this, baseUrl, "api/v1");
    }
}
