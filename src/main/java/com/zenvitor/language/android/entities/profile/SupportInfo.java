/*
 * Wraps a JSON object and exposes its "docMsg" and "supportUserID" strings as ProfileLabels,
 * reading each on first use and caching it.
 */
package com.zenvitor.language.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class SupportInfo extends JsonWrapper implements ProfileLabels {

    private String docMsg;
    private String supportUserId;

    SupportInfo(){
        super();
    }

    public SupportInfo(JSONObject joJSON) {
        super(joJSON);
    }

    @Override
    public String getDocMsg() {
        if (TextUtils.isEmpty(docMsg))
            docMsg = getString("docMsg");
        return docMsg;
    }

    @Override
    public String getSupportUserId() {
        // The JSON key is spelled "supportUserID", unlike the field; a null or empty cache
        // triggers the read.
        if (TextUtils.isEmpty(supportUserId))
            supportUserId = getString("supportUserID");
        return supportUserId;
    }
}
