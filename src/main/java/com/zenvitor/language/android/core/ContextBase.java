/*
 * Minimum context: whether the user is authorized and which API endpoints to call.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;

public interface ContextBase {
    boolean isAuthorized();

    ApiEndpoints getApiEndpoints();
}
