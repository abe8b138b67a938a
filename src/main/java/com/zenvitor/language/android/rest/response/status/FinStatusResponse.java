/*
 * Exposes the integer "fin" field of a JSON object through FinStatusSource, passing 0 as the
 * fallback to getIntOr.
 */
package com.zenvitor.language.android.rest.response.status;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class FinStatusResponse extends JsonWrapper implements FinStatusSource {

    public FinStatusResponse(JSONObject json) {
        super(json);
    }

    @Override
    public int getFin() {
        return getIntOr("fin", 0);
    }
}
