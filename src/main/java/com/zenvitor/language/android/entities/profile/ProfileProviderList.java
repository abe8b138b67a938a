/*
 * Wraps a JSON object and exposes its "providers" array as a list of language entries. Each array
 * element becomes a ProviderAccount, and the list is built once on first request and then cached
 * as an unmodifiable view.
 */
package com.zenvitor.language.android.entities.profile;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

public class ProfileProviderList extends JsonWrapper implements LanguageEntries {

    private List<LanguageEntry> providers;

    ProfileProviderList() {
        super();
    }

    public ProfileProviderList(JSONObject joProfileProviders) {
        super(joProfileProviders);
    }

    @Override
    public List<LanguageEntry> getEntries() {
        // The list is built only while the cached field is null, so later calls return the same
        // unmodifiable instance and changes to the JSON after the first call are not seen.
        if (providers == null)
            providers = Collections.unmodifiableList(JsonUtils.toList(getJsonArray("providers"), new JsonWrapper.ListFactory<LanguageEntry>() {
                @Override
                public List<LanguageEntry> create() {
                    return new java.util.ArrayList<LanguageEntry>();
                }

                @Override
                public LanguageEntry build(String key, JSONObject object) {
                    return new ProviderAccount(object);
                }
            }));
        return providers;
    }
}
