package com.zenvitor.language.android.rest.request.relations;

import com.zenvitor.language.android.core.OfflineFacade;
import com.zenvitor.language.android.entities.relations.RelationEntry;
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
 * Uploads relation entries (device API PutRelations): {token, entries: [RelationEntry JSON]}.
 * The session token in the body authorizes the call. The reply is an EntriesResponse.
 */
public class EntityEntriesRequest extends JsonPostRequest<EntriesResponse, OfflineFacade> {
    private final DeviceEndpoints endpoints;

    public EntityEntriesRequest(DeviceEndpoints endpoints) {
        super(new OfflineFacade());
        this.endpoints = endpoints;
    }

    public EntityEntriesRequest setToken(String token) {
        put("token", token);
        return this;
    }

    public EntityEntriesRequest setEntries(Collection<RelationEntry> entries) {
        JSONArray array = new JSONArray();
        if (entries != null) {
            for (RelationEntry entry : entries)
                array.put(entry.toJObject());
        }
        put("entries", array);
        return this;
    }

    @Override
    public String getUrl() {
        return endpoints.getPutRelationsPath();
    }

    @Override
    protected EntriesResponse createResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return EntriesResponse.create(status, headers, body);
    }
}
