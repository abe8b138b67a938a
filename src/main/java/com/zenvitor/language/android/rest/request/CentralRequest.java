package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.servers.central.ServerFlag;
import com.zenvitor.language.android.core.ContextBase;

/**
 * A LoginRequest2 created with ServerFlag.FLAG_16, with the access token and user id set by the
 * constructor.
 */
public class CentralRequest extends LoginRequest2 {
    public CentralRequest(ContextBase context, String accessToken, String userId) {
        super(context, ServerFlag.FLAG_16);
        setAccessToken(accessToken);
        setUserId(userId);
    }
}
