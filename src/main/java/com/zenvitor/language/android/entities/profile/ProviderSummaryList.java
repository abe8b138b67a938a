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
        if (providers == null)
            providers = Collections.unmodifiableList(JsonUtils.toList(getJsonArray("providers"), ProviderAccount::new));
        return providers;
    }
}
