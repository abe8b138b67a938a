/*
 * Holds a currency list and indexes it by getCode. The HashMap is sized from
 * ChatEnums.scaleDimension of the list size, and a later item with a duplicate code replaces an
 * earlier one.
 */
package com.zenvitor.language.android.help_classes.cache;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyCache extends IndexedList<CountryTranslation> {

	CurrencyCache() {
		super(new ArrayList<CountryTranslation>());
	}

	CurrencyCache(List<CountryTranslation> items) {
		super(items);
	}
	
	@Override
	protected Map<String, CountryTranslation> buildMap() {
        Map<String, CountryTranslation> map = new HashMap<>(ChatEnums.scaleDimension(size()));
		for (CountryTranslation currency : this)
			map.put(currency.getCode(), currency);
		return map;
	}
}
