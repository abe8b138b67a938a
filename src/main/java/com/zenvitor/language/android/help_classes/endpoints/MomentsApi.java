/*
 * Passes the base URL and the "v4/apis/moments.php" script path to UrlBuilder.buildUrlWithQuery
 * when the endpoint is constructed.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class MomentsApi extends UrlBuilder {

    public MomentsApi(String baseUrl) {
        buildUrlWithQuery(this, baseUrl, "v4/apis/moments.php");
    }
}
