/*
 * Reads a JSON response whose object holds an "err" code and an "entries" array, and turns each
 * array element into a RelationEntry. The JSON object itself is parsed by the inherited
 * JsonHttpResponse constructor.
 */
package com.zenvitor.language.android.rest.response.entries;

import com.zenvitor.android.common.http.response.JsonHttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.relations.RelationEntry;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntriesResponse extends JsonHttpResponse {

    public static EntriesResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new EntriesResponse(code, headers, body);
    }

    public EntriesResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
    }

    public boolean withError() {
        // Counts as failed on a non-success status, missing JSON or a
        // nonzero "err". Because json is tested first, getErr is never reached with null here.
        return !isSuccessful() || json == null || getErr() != 0;
    }

    /**
     * optInt gives 0 when "err" is absent or not a number, so a missing field reads as no error.
     * Called on its own, it needs json to be non-null.
     */
    public int getErr() {
        return json.optInt("err");
    }

    public List<RelationEntry> getEntries() throws JSONException {
        // optJSONArray yields null when "entries" is missing or not an array. The factory supplies
        // an empty ArrayList and builds one RelationEntry per element object; the name argument is
        // ignored.
        return JsonUtils.toList(json.optJSONArray("entries"), new JsonWrapper.ListFactory<RelationEntry>() {
            @Override
            public List<RelationEntry> create() {
                return new ArrayList<RelationEntry>();
            }

            @Override
            public RelationEntry build(String sCardName, JSONObject json) {
                return new RelationEntry(json);
            }
        });
    }
}
