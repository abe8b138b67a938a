/*
 * Holds the phrasebook and headers endpoints. Their base comes from the mirror URL that
 * EndpointConfig picks for the testing flag.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.android.common.help_classes.config.UrlTemplate;

public class PhrasebookEndpoints extends UrlTemplate {

    /**
     * Declared volatile, so a value written by one thread is seen by others without locking.
     */
    @UrlPart(suffix = "/v1/phrasebook")
    private volatile String phrasebookPath;
    @UrlPart(suffix = "/v1/headers")
    private volatile String headersPath;

    PhrasebookEndpoints(EndpointConfig endpointConfig, boolean testingEnabled) {
        String baseUrl = endpointConfig.pickMirrorUrl(testingEnabled);
        applyBase(this, baseUrl);
    }

    public String getPhrasebookPath() {
        return phrasebookPath;
    }

    public String getHeadersPath() {
        return headersPath;
    }
}
