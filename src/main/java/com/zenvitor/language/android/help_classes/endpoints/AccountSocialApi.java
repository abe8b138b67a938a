/*
 * Passes the base URL and the "account/social/v4" path to UrlBuilder.buildUrl when the endpoint is
 * constructed.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class AccountSocialApi extends UrlBuilder {

    public AccountSocialApi(String baseUrl) {
        buildUrl(this, baseUrl, "account/social/v4");
    }
}
