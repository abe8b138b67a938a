/*
 * Exposes the "providers" array of a JSON object as an unmodifiable list of level entries, built
 * on the first call and cached. Each element becomes a ProviderAccount, which is a LevelEntry
 * through ProviderBase.
 */
package com.zenvitor.language.android.entities.profile;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

public class ProviderSummaryList extends JsonWrapper implements LevelList {
    private List<LevelEntry> providers;

    ProviderSummaryList() {
        super();
    }

    public ProviderSummaryList(JSONObject joProfileProviders) {
        super(joProfileProviders);
    }

    @Override
    public List<LevelEntry> getLevels() {
        // Built only while the cache is null, so later calls return the same list and ignore
        // changes to the JSON. The map key is unused, and every element object becomes a
        // ProviderAccount.
        if (providers == null)
            providers = Collections.unmodifiableList(JsonUtils.toList(getJsonArray("providers"), new JsonWrapper.ListFactory<LevelEntry>() {
                @Override
                public List<LevelEntry> create() {
                    return new java.util.ArrayList<LevelEntry>();
                }

                @Override
                public LevelEntry build(String key, JSONObject object) {
                    return new ProviderAccount(object);
                }
            }));
        return providers;
    }
}
