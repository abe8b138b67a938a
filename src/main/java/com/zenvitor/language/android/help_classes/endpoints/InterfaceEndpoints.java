/*
 * Exposes the single "/Interface" endpoint derived from a given base URL through applyBase.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.android.common.help_classes.config.UrlTemplate;

public class InterfaceEndpoints extends UrlTemplate {
    @UrlPart(suffix = "/Interface")
    private String interfacePath;

    public InterfaceEndpoints(String baseUrl) {
        applyBase(this, baseUrl);
    }

    public String getInterfacePath() {
        return interfacePath;
    }
}
