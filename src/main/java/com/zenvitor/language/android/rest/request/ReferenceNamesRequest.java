/*
 * Sends an authenticated JSON POST listing reference names to the vocabulary path and wraps the
 * reply in an ArrayResponse. It keeps UserAuthRequest's header chain unchanged.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.ArrayResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferenceNamesRequest extends UserAuthRequest<ArrayResponse> {
    public ReferenceNamesRequest(AppContext context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return getHPContext().getVocabApi().getVocabPath();
    }

    @Override
    protected ArrayResponse createResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return buildResponse(istatus, headers, body);
    }

    protected ArrayResponse buildResponse(int istatus, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new ArrayResponse(istatus, headers, body);
    }

    public void setRefNames(Collection<String> refNames) {
        // Wraps the names in a JSON array under "RefNames". An empty collection sends an empty
        // array, and calling the method again replaces the earlier list.
        put("RefNames", new JSONArray(refNames));
    }

}
