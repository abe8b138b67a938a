/*
 * Passes the base URL and the "api/Device/v1" path to UrlBuilder.buildUrl when the endpoint is
 * constructed.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;

public class DeviceApi extends UrlBuilder {

    public DeviceApi(String baseUrl) {
        buildUrl(this, baseUrl, "api/Device/v1");
    }
}
