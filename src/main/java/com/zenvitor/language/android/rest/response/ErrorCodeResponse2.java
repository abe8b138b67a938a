/*
 * Wraps a JSON object reply, parsed by parse() once construction is done, and exposes its integer
 * "err" value. The class also acts as a JsonWrapper.ListFactory, so it can be passed to a list
 * helper that builds a UserRequest from each JSON object in a list.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.servers.request.UserRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a ListFactory, create supplies the empty list and build supplies each element.
 */
public class ErrorCodeResponse2 extends HttpResponse implements JsonWrapper.ListFactory {

    private JSONObject json;

    @Override
    public Object build(String key, JSONObject object) {
        return toServerObject(key, object);
    }

    /**
     * Leaves json null. Only parse() fills it, and because this constructor is private, every
     * instance comes from parse().
     */
    private ErrorCodeResponse2(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
    }

    public static ErrorCodeResponse2 parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        ErrorCodeResponse2 errorCodeResponse = new ErrorCodeResponse2(code, headers, body);
        errorCodeResponse.json = parseJsonObject(body);

        return errorCodeResponse;
    }

    @Override
    public List<UserRequest> create() {
        return new ArrayList<>();
    }

    public UserRequest toServerObject(String key, JSONObject object) {
        return new UserRequest(object);
    }

    /**
     * Gives 0 when "err" is absent or cannot be read as a number.
     */
    public int getErrorCode() {
        return json.optInt("err");
    }

}
