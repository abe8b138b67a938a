/*
 * Holds a token fixed at construction, plus an endpoint handler and a status listener that are set
 * later through setters. Until setHandler runs, getHandler returns null.
 */
package com.zenvitor.language.android.authorize;

import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.StatusInfo;

public class AuthorizationData {
    private String token;
    private ApiEndpoints handler;
    private StatusInfo listener;

    public AuthorizationData(String token){
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public ApiEndpoints getHandler() {
        return handler;
    }

    public void setListener(StatusInfo listener) {
        this.listener = listener;
    }

    public void setHandler(ApiEndpoints handler) {
        this.handler = handler;
    }
}
