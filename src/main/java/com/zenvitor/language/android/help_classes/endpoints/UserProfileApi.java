/*
 * Passes the base URL and the "userprofile/social/v4" path to UrlBuilder.buildUrl when the
 * endpoint is constructed.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class UserProfileApi extends UrlBuilder {

    public UserProfileApi(String baseUrl) {
        buildUrl(this, baseUrl, "userprofile/social/v4");
    }
}
