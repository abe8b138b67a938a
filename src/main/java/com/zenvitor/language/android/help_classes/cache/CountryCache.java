/*
 * Holds a country list and indexes it by short name. buildMap sizes a HashMap from
 * ChatEnums.scaleDimension of the list size and maps each country's short name to the country, so
 * a later duplicate name replaces an earlier one.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryCache extends IndexedList<CountryInfo> {

    protected CountryCache() {
        super(new ArrayList<CountryInfo>());
    }

    public CountryCache(List<CountryInfo> items) {
        super(items);
    }

    @Override
    protected Map<String, CountryInfo> buildMap() {
        Map<String, CountryInfo> map = new HashMap<>(ChatEnums.scaleDimension(size()));
        for (CountryInfo countryInfo : this)
            map.put(countryInfo.getShortName(), countryInfo);
        return map;
    }
}
