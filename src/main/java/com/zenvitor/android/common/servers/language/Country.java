/*
 * Reads a country record from JSON, keeping each field once it has been read. getPhone parses the
 * record's "phone" string as a nested JSON object into a PhoneCode. PhoneCode combines its numeric
 * code "c" with the area codes in "ac" to build the dial prefixes that getPrefixes returns.
 */
package com.zenvitor.android.common.servers.language;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;

public class Country extends JsonWrapper {
	public Country(JSONObject joWrapper) {
		super(joWrapper);
	}

	public Country(String data) throws JSONException {
		super(data);
	}
	
	private String iso2;
	public String getIso2() {
		if (iso2 == null)
			iso2 = getString("iso2");
		return iso2;
	}
	
	private PhoneCode phone;
	public PhoneCode getPhone()
	{
		// The result is parsed once. If the string is not valid JSON, a PhoneCode over an empty
		// JSON object is stored instead of the exception propagating.
		if (phone == null) {
			try {
				phone = new PhoneCode(getStringOr("phone", ""));
			} catch (JSONException e) {
				phone = new PhoneCode(new JSONObject());
			}
		}
		return phone;
	}
	
	public class PhoneCode extends JsonWrapper  {

		PhoneCode(JSONObject joWrapper) {
			super(joWrapper);
		}
		
		PhoneCode(String data) throws JSONException {
			super(data);
		}

		private int code;
		public int getCode() {
			// Zero doubles as the not-yet-read marker, so a stored code of 0 is looked up again on
			// every call.
			if (code == 0)
				code = getInt("c");
			return code;
		}
		
		private int[] lengths;
		public int[] getLengths() {
			if (lengths == null) {
				try {
					lengths = JsonUtils.toIntArray(getJsonArray("l"));
		    	} catch (Exception ex) {
		    		AppLog.logError(ex);
		    	}
				if (lengths == null)
					lengths = new int[]{};
			}
			return lengths;
		}
		
		private String[] areaCodes;
		String[] getAreaCodes() {
			if (areaCodes == null) {
				try {
					areaCodes = JsonUtils.toStringArray(getJsonArray("ac"));
		    	} catch (Exception ex) {
		    		AppLog.logError(ex);
		    	}
				if (areaCodes == null)
					areaCodes = new String[]{};
			}
			return areaCodes;
		}
		
		public Set<String> getPrefixes() {
			Set<String> result = new HashSet<>();
			// A code of zero or below yields an empty set. Example: code 7 with area codes
			// ["495","812"] gives {"7495","7812"}, and with no area codes just {"7"}. Locale.US
			// keeps the digits ASCII.
			if (!isInvalid()) {
				String[] arrAreaCodes = getAreaCodes();
				if (arrAreaCodes.length > 0) {
					for(String areaCode : arrAreaCodes)
						result.add(String.format(Locale.US, "%d%s", getCode(), areaCode));
				} else {
					result.add(String.format(Locale.US, "%d", getCode()));
				}
			}
			return result;
		}
		
		public boolean isInvalid() {
			int phCode = getCode();
			return phCode <= 0;
		}
	}
}
