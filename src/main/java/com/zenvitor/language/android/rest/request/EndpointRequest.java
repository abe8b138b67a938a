/*
 * AbstractRestRequest aimed at the API's register-phone URL; everything else, including
 * AuthResponse parsing, is inherited.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.ContextBase;

public class EndpointRequest extends AbstractRestRequest {

    public EndpointRequest(ContextBase ctx) {
        super(ctx);
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiEndpoints().getRegisterPhoneUrl();
    }
}
