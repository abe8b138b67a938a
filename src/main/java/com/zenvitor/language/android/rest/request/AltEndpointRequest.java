/*
 * AbstractRestRequest aimed at the API's password-by-phone URL; headers, body fields and
 * AuthResponse parsing are inherited.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.ContextBase;

public class AltEndpointRequest extends AbstractRestRequest {

    public AltEndpointRequest(ContextBase ctx) {
        super(ctx);
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getPasswordByPhoneUrl();
    }
}
