package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.HttpMethod;
import com.zenvitor.android.common.http.api.BaseApiRequest;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.UserSearchFilter;
import com.zenvitor.language.android.rest.response.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST of a phrase to the users a search filter matches. The body is JSON with the phrase under
 * "phrase" and the filter under "filter".
 */
public class PhraseSendRequest extends BaseApiRequest {

    private final String path;
    private final String phrase;
    private final UserSearchFilter filter;

    public PhraseSendRequest(String path, String phrase, UserSearchFilter filter) {
        this.path = path;
        this.phrase = phrase;
        this.filter = filter;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public byte[] getBody() throws UnsupportedEncodingException {
        JSONObject oJson = new JSONObject();
        // As in PhraseUploadRequest, a failed put is logged and the keys added before it are sent.
        try {
            oJson.put("phrase", phrase);
            oJson.put("filter", filter.toJson());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return oJson.toString().getBytes("utf-8");
    }

    @Override
    protected Object createResponse(int status, Map headers, byte[] response) throws UnsupportedEncodingException, JSONException {
        return SimpleResponse.parse(status, headers, response);
    }
}
