/*
 * Lists countries by phone prefix, one row per prefix, so a country with several prefixes appears
 * several times. The constructor builds those rows and a prefix-to-country map from the
 * repository. It then gives a comma-joined list of the mapped prefixes to a background task, which
 * keeps the prefixes that are not the start of a longer one. Callers check typed digits with
 * isAvailableCode, getCountryByCode and getMaxCodeLength, and use indexOfCountry to pick and
 * highlight a row.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.servers.language.Country;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.controllers.CodeValueViewHolder;
import com.zenvitor.language.android.controllers.ValueViewHolder;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterCountryPhone extends SectionalListView.SectionalListAdapter<CountryFlagItem> {

	private Map<String, CountryInfo> countriesByCode;
	private LayoutInflater inflater;
	private String selectedCode;
	private boolean hasSelection;
	/**
	 * Empty until the background task finishes and replaces it, so isAvailableCode returns false
	 * for every code before then.
	 */
	private volatile Set<String> availableCodes;
	/**
	 * Length of the longest mapped prefix; getMaxCodeLength raises it to at least 4.
	 */
	private int maxCodeLength;
	
	public AdapterCountryPhone(Context context) {
		inflater = LayoutInflater.from(context);
		countriesByCode = new HashMap<String, CountryInfo>();
		availableCodes = new HashSet<String>();
		List<CountryFlagItem> items = new ArrayList<CountryFlagItem>();
		List<CountryInfo> countries = getRepository().getCountries();
		// Begins with a comma and gets "code," for each mapped prefix, for example ",1,44,1242,",
		// so every code is enclosed by commas for the pattern below.
		StringBuilder sb = new StringBuilder(",");
		for (CountryInfo country : countries) {
			Country.PhoneCode phone = country.getData().getPhone();
			// Countries with invalid phone data get no rows and no map entry.
			if (phone.isInvalid()) {
				continue;
			}
			for (String code : phone.getPrefixes()) {
				// Each prefix becomes its own row, named by that prefix.
				items.add(CountryFlagItem.create(country).setName(code));
				
				/*
				 *  When a code belongs to more than one country, keep the first one,
				 *  except that "1" always maps to the USA.
				 */
				if (!countriesByCode.containsKey(code)
						|| (code.equals("1") && country.getShortName().equals("USA"))) {
					// When USA later takes over "1", the code is appended again to the joined
					// list, which doesn't change the computed result.
					countriesByCode.put(code, country);	
					sb.append(code);
					sb.append(",");
					maxCodeLength = Math.max(maxCodeLength, code.length());
				}
				
			}
		}

		/*
		 * Collect the codes that are not a prefix of any longer code.
		 */
		new AsyncTask<Pair<String, Set<String>>, Void, Set<String>>() {
			@Override
			protected Set<String> doInBackground(Pair<String, Set<String>>... params) {
				return computeAvailableCodes(params);
			}

			@Override
			protected void onPostExecute(Set<String> result) {
				applyAvailableCodes(result);
			}

			protected Set<String> computeAvailableCodes(Pair<String, Set<String>>[] params) {
				Set<String> result = new HashSet<String>();
				Pair<String, Set<String>> pair = params[0];
				String joinedCodes = pair.first;
				Set<String> codes = pair.second;
				for (String code : codes) {
					// A code is dropped when the joined list holds it followed by one or more
					// digits; with ",1,44,1242,", "1" matches ",1242," and is dropped, while "44"
					// and "1242" are kept.
					Pattern p = Pattern.compile(String.format(",%s[0-9]+,", code));
					Matcher m = p.matcher(joinedCodes);
					if (!m.find()) {
						result.add(code);
					}
				}
				return result;
			}

			protected void applyAvailableCodes(Set<String> result) {
				// Runs on the main thread after the background work and swaps in the whole set at
				// once.
				super.onPostExecute(result);
				availableCodes = result;
			}
		}.executeOnExecutor(BackgroundExecutors.pool,
				new Pair<String, Set<String>>(sb.toString(), countriesByCode.keySet()));

		setItems(items);
	}
	
	public int getMaxCodeLength() {
		// Example: if the longest prefix is "44" this returns 4, and if it is "12345" it returns
		// 5.
		if (maxCodeLength < 4) {
			maxCodeLength = 4;
		}
		return maxCodeLength;
	}

	/**
	 * Checks whether the code is known and is not a prefix of a longer code.
	 * @param code Country code
	 */
	public boolean isAvailableCode(String code) {
		return availableCodes.contains(code);
	}
	
	/**
	 * Returns the country associated with this code
	 * @param code Country code
	 * @return Country or null
	 */
	public CountryInfo getCountryByCode(String code) {
		return countriesByCode.get(code);
	}
	
	/**
	 * Selects the item with the given code and returns its position, or 0 if there is none.
	 * @param code Country code
	 */
	public int indexOfCountry(String code) {
		// Also records the code as the selection. Returns the first visible row whose subtitle
		// equals it, or 0 with nothing highlighted when the code is empty or not found.
		hasSelection = false;
		this.selectedCode = code;
		if (!TextUtils.isEmpty(selectedCode)) {
			List<CountryFlagItem> items = getVisibleItems();
			for (int i = 0; i < items.size(); i++) {
				CountryFlagItem item = items.get(i);
				if (item.getSubtitle().compareTo(selectedCode) == 0) {
					hasSelection = true;
					return i;
				}
			}
		}
		return 0;
	}
	
	@Override
	protected String getCategoryKey() {
		// Read on every call, so it follows changes to the profile language.
		return LanguageHelper.getProfileLanguage();
	}
	
	public View createView (CountryInfo country) {
		CountryFlagItem countryFlagItem = CountryFlagItem.create(country);
		ValueViewHolder vh = ValueViewHolder.inflate(inflater, R.layout.control_icontext, countryFlagItem);
		return vh.getView();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CodeValueViewHolder vh;
		CountryFlagItem item = getItemAt(position);
		if (convertView == null) {
			vh = CodeValueViewHolder.inflate(inflater, R.layout.layout_countryphone);
		} else {
			vh = (CodeValueViewHolder) convertView.getTag();
		}
		// Other rows are reset to white because a recycled row may still carry the highlight.
		if (hasSelection && item.getSubtitle().equals(selectedCode)) {
			vh.getView().setBackgroundResource(R.color.lrp_gray7_transparency);
		} else {
			vh.getView().setBackgroundResource(R.color.lrp_white);
		}
		vh.bind(item);
		return vh.getView();
	}
	
	private DataRepository getRepository(){
		return ProgramAccess.getProgramController().getServerApi().getHelper();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
}
