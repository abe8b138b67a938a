/*
 * Wraps an HTTP response whose JSON body holds a "proxies" list and exposes that list as profile
 * proxy entities. The body is parsed into the private payload holder on first use, through the
 * inherited Gson parsing, and the result is kept for later calls.
 */
package com.zenvitor.language.android.rest.response;

import com.google.gson.annotations.SerializedName;
import com.zenvitor.language.android.entities.profile.UProfileProxy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileProxiesResponse extends GsonResponse {
    private ProxiesPayload payload;

    public ProfileProxiesResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException {
        super(code, headers, body);
    }

    private ProxiesPayload getPayload() {
        if (payload == null) {
            try {
                payload = fromJson(ProxiesPayload.class);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is swallowed here, and the empty payload makes getProxies
                // return an empty list.
                payload = new ProxiesPayload();
            }
        }
        return payload;
    }

    public List<UProfileProxy> getProxies() {
        List<UProfileProxy> proxies = getPayload().proxies;
        // The parsed list itself is returned, so caller changes reach the cached payload; a
        // missing list gives a fresh empty list on each call.
        return proxies == null ? new ArrayList<>() : proxies;
    }

    private static class ProxiesPayload {
        @SerializedName("proxies") private List<UProfileProxy> proxies;
    }
}
