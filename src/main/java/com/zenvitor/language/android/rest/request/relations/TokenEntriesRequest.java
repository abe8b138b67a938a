package com.zenvitor.language.android.rest.request.relations;

import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.help_classes.endpoints.DeviceEndpoints;
import com.zenvitor.language.android.rest.request.JsonPostRequest;
import com.zenvitor.language.android.rest.response.entries.EntriesResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads relation entries by uuid (device API GetRelations): {token, entries: [uuid, ...]}. The
 * reply's "entries" hold the server's current RelationEntry for each uuid it knows.
 */
public class TokenEntriesRequest extends JsonPostRequest<EntriesResponse, OfflineFacade> {
    private final DeviceEndpoints endpoints;

    public TokenEntriesRequest(DeviceEndpoints endpoints) {
        super(new OfflineFacade());
        this.endpoints = endpoints;
    }

    public TokenEntriesRequest setToken(String token) {
        put("token", token);
        return this;
    }

    public TokenEntriesRequest setEntries(Collection<String> uuids) {
        JSONArray array = new JSONArray();
        if (uuids != null) {
            for (String uuid : uuids)
                array.put(uuid);
        }
        put("entries", array);
        return this;
    }

    @Override
    public String getUrl() {
        return endpoints.getGetRelationsPath();
    }

    @Override
    protected EntriesResponse createResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return EntriesResponse.create(status, headers, body);
    }
}
