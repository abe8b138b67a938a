/*
 * Parses a JSON object body in the constructor, then calls clearBody. getHeaderItems reads the
 * object's "headers" array once into a list of TextContent, using one parser that all instances
 * share.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.content.text.TextContent;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadersResponse extends HttpResponse {

    private final JSONObject json;
    /**
     * Cached result of getHeaderItems. It holds TextContent items, not HTTP headers.
     */
    private List<TextContent> headers;
    /**
     * Static and stateless, so every reply can share it. build delegates to createHeader, which
     * builds a TextContent from each object.
     */
    private static final JsonWrapper.ListFactory headerParser = new JsonWrapper.ListFactory() {

        @Override
        public Object build(String k, JSONObject o) {
            return createHeader(k, o);
        }

        @Override
        public List<TextContent> create() {
            return new ArrayList<TextContent>();
        }

        public TextContent createHeader(String key, JSONObject obj) {
            return new TextContent(obj);
        }
    };

    protected HeadersResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        json = parseJsonObject(body);
        clearBody();
    }

    public static HeadersResponse parse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new HeadersResponse(code, headers, body);
    }

    /**
     * When parsing fails, the error is logged and an empty list is cached, so later calls return
     * that list and do not parse again.
     */
    public List<TextContent> getHeaderItems() {
        if (headers == null) {
            try {
                headers = JsonUtils.toList(json.optJSONArray("headers"), headerParser);
            } catch (Exception e) {
                headers = new ArrayList<>();
                AppLogger.logThrowable(e);
            }
        }
        return headers;
    }
}
