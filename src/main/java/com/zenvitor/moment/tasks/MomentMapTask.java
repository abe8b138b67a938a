/*
 * Fetches profile records for one key and delivers them to the callback as a map keyed by name
 * instead of a list. withKey sets both the key sent in the delete-task request and the key that
 * deliverResults guarantees to be present in the map. Every response item is parsed as a
 * UserProfile.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.ReportEntity;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MomentMapTask extends ListenerTask<PlaceInfo>{

    public MomentMapTask(MomentContext momentContext, ResultCallback2<PlaceInfo> callback) {
        super(momentContext, callback);
        initRequest();
    }

    protected void initRequest(){
        request = getContext().getTaskFactory().createDeleteTask(MomentTarget.MOMENT);
    }

    protected ReportEntity request;
    private String cacheKey;

    @Override
    void deliverResults(ResultCallback2<PlaceInfo> callback, List<PlaceInfo> list) {
        // The map is keyed by each profile's name. When two profiles share a name, the later one
        // in the list replaces the earlier.
        final Map<String, PlaceInfo> profiles = new HashMap<>();
        for(final PlaceInfo profile : list){
            profiles.put(profile.getName(), profile);
        }
        // Ensures the requested key is always present. If no returned profile has that name, a
        // UserProfile built from an empty JSON object is stored under it. Example: withKey("a")
        // with a response of profiles named "b" and "c" gives keys a, b and c, where a maps to the
        // empty profile. If withKey was never called, cacheKey is null and, unless a profile is
        // named null, the HashMap stores the placeholder under the null key.
        if(!profiles.containsKey(cacheKey)){
            profiles.put(cacheKey, new UserProfile(new JSONObject()));
        }
        callback.onResultMap(profiles);
    }

    @Override
    protected MomentRequest buildRequest() { return request; }

    @Override
    protected List<PlaceInfo> parseResponse(ActivityStats stats){
        return parseJsonArray(stats.getItems(), createParser());
    }

    protected ListFactory<PlaceInfo> createParser(){
        return new ListFactory<PlaceInfo>() {
            @Override
            public PlaceInfo build(String key, JSONObject json) {
                return parseItem(key, json);
            }
            @Override
            public List<PlaceInfo> create() {
                return new ArrayList<>();
            }

            public PlaceInfo parseItem(String key, JSONObject json) {
                // The key argument is not used; only the JSON decides the profile.
                return new UserProfile(json);
            }
        };
    }

    /* Setters / Getters */
    public MomentMapTask withKey(String feedKey){
        cacheKey = feedKey;
        request.setKeys(JsonUtils.singletonArray(feedKey));
        return this;
    }
    /* Setters / Getters */
}
