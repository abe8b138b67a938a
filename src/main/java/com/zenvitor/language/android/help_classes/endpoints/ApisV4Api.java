/*
 * Passes the base URL and the "v4/apis" path to UrlBuilder.buildUrl when the endpoint is
 * constructed.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class ApisV4Api extends UrlBuilder {

    public ApisV4Api(String baseUrl) {
        buildUrl(this, baseUrl, "v4/apis");
    }
}
