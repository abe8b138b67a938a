package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.servers.central.ServerFlag;
import com.zenvitor.language.android.core.ContextBase;

/**
 * A LoginRequest2 created with ServerFlag.FLAG_16, with both tokens set at construction.
 */
public class CentralRequest extends LoginRequest2 {
    public CentralRequest(ContextBase context, String accessToken, String refreshToken) {
        super(context, ServerFlag.FLAG_16);
        setAppLanguage(accessToken);
        setUserId(refreshToken);
    }
}
