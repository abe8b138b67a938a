/*
 * Extends ServerResponse with the fields of a session reply: token, version info, endpoint and CDN
 * revisions, links marker, A/B group, account config, session config, profile and chat API
 * headers. A second group of methods exposes the names the session tasks read by. Each of these
 * only delegates to one raw getter, so the key a value comes from is set in one place. Every
 * getter here reads json without a null check, so it needs a reply whose body parsed.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.help_classes.Version;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.servers.packet.JsonPacket;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.response.status.FinStatusResponse;
import com.zenvitor.language.android.servers.session.connection.SessionIdJson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionResponse extends ServerResponse {
	
	public static SessionResponse create2(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return new SessionResponse(statusCode, headers, data);
	}
	
	protected SessionResponse(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		super(statusCode, headers, data);
	}

    public SessionResponse(int statusCode, String data) {
        super(statusCode, data);
    }

    public String getToken() {
		return json.optString("token");
	}
	
	public String getVerInfo(){
		final JSONObject jsVerInfo = json.optJSONObject("verinfo");
		// Gives the "verinfo" object serialised back to a string, or null when the key is absent.
		return jsVerInfo != null ? jsVerInfo.toString() : null;
	}
	
	@Override
	public List<JsonPacket> getCommands() {
		final JSONArray jarr = json.optJSONArray("commands");
		return JsonUtils.toList(jarr, new JsonWrapper.ListFactory() {

			@Override
			public Object build(String key, JSONObject value) {
				return createPacket(key, value);
			}

			@Override
			public List<JsonPacket> create() {
				return new ArrayList<JsonPacket>();
			}

			public JsonPacket createPacket(String key, JSONObject jsonObject){
				return new JsonPacket(jsonObject);
			}
		});
	}
	
	public int getRevEndpoint(){
		// Gives -1 when "revendpoint" is absent, so a missing key cannot be told apart from a
		// server that sends -1.
		return json.optInt("revendpoint", -1);
	}
	
	public int getCdnRevCat(){
		// When a key is missing, the CDN revision getters fall back to fixed values: 6 here, 7 for
		// both phrase revisions, and 1 for interests and currencies. A server that sends the same
		// number is indistinguishable from one that sends nothing.
		return json.optInt("cdnrevcat", 6);
	}
	
	public int getCdnRevPhr(){
		return json.optInt("cdnrevphr", 7);
	}
	
	public int getCdnRevPhrf(){
		return json.optInt("cdnrevphrf", 7);
	}
	
	public int getCdnInterests(){
		return json.optInt("cdninterests", 1);
	}
	
	public int getCdnCurrencies(){
        return json.optInt("cdncurrencies", 1);
    }

    public String getLastMarker() {
        return json.optString("lmarker");
    }

	public FinStatusResponse getAbGroup() {
		// When "abgroup" is missing, null is passed on to FinStatusResponse, and how it handles
		// that is its own concern.
		return new FinStatusResponse(json.optJSONObject("abgroup"));
	}

	/**
	 * The wallet's financial-account URLs ("finacc"); empty when the answer has none.
	 */
	public com.zenvitor.language.android.core.AccountConfig getAccountConfig() {
		// As with the A/B group, a missing "finacc" reaches the AccountConfig constructor as null.
		return new com.zenvitor.language.android.core.AccountConfig(json.optJSONObject("finacc"));
	}

	public SessionIdJson getEcfg() {
		JSONObject jEcfg = json.optJSONObject("ecfg");
		// A malformed "ecfg" is logged and gives null, the same result as having no "ecfg".
		if (jEcfg != null)
			try {
				return new SessionIdJson(jEcfg);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}

		return null;

	}

	// The names OpenSessionTask reads the reply under (PollSessionTask reads the same keys from
	// ServerResponse: "mm" is the push/meta marker, "hpdevid" the error text).
	public String getUserToken() {
		// The same "token" value as getToken; empty when absent.
		return getToken();
	}

	public String getPushToken() {
		// Returns the raw "mm" value, which is null when the key is missing.
		return getMaintenanceMessage();
	}

	public String getErrorMessage() {
		// Returns "hpdevid", or the empty string when it is absent.
		return getHpDevId();
	}

	/** The version info ("verinfo") the session state carries to the version check. */
	public String getState() {
		// Null when "verinfo" is absent, as for getVerInfo.
		return getVerInfo();
	}

	public SessionIdJson getSessionInfo() {
		// May be null, either when "ecfg" is missing or when it failed to parse.
		return getEcfg();
	}

	/** The links marker ("lmarker") LinkVariablesManager loads the link variables by. */
	public String getLinkVariables() {
		// Empty string when "lmarker" is missing.
		return getLastMarker();
	}

	/** AppConfig.setCdnRevisions order: cat, phr (languages), phrf (resources), interests, currencies. */
	public int getCdnRevLang() {
		// The four aliases below map to the phrase, phrase-resource, interests and currencies
		// revisions, and they keep those getters' defaults.
		return getCdnRevPhr();
	}

	public int getCdnRevRes() {
		return getCdnRevPhrf();
	}

	public int getCdnRevInt() {
		return getCdnInterests();
	}

	public int getCdnRevMisc() {
		return getCdnCurrencies();
	}

	/**
	 * The user's profile sent with the session ("profile", shaped like the sign-in answer's
	 * "userProfile"); null without one.
	 */
	public com.zenvitor.language.android.entities.profile.ProfileInfo getProfileData() {
		JSONObject profile = json.optJSONObject("profile");
		// Null when "profile" is missing; otherwise ProfileFactory builds it the same way as the
		// sign-in account profile.
		return profile != null ? com.zenvitor.language.android.entities.profile.ProfileFactory.fromJsonAccount(profile) : null;
	}

	/**
	 * The chat API headers of this session: its token, the app version and the meta marker (as
	 * servers.session.connection.SessionManager builds them).
	 */
	public com.zenvitor.chat.api_client.ApiHeaders getApiSettings() {
		// A null "mm" marker becomes an empty meta marker, so setMetaMarker never receives null
		// from here.
		String marker = getMaintenanceMessage();
		return new com.zenvitor.chat.api_client.ApiHeaders()
				.setToken(getToken())
				.setAppVersion(com.zenvitor.android.common.help_classes.AppInfo.ActivityHelper.getAppVersion())
				.setMetaMarker(marker != null ? marker : "");
	}

	/**
	 * Wraps a rules object and reads "rules", "svcfeatures" and "lastver" lazily, caching each one
	 * on its first read.
	 */
	public static class ServerRulesInfo extends JsonWrapper{
		private Integer rules;
		private Integer svcFeatures;
		private Version lastVersion;

		public ServerRulesInfo() {
		}

		public ServerRulesInfo(JSONObject jsObject) {
			super(jsObject);
		}

		public Integer getRules() {
			// A missing value is cached as 0, so the key is read only once.
			if (rules == null)
				rules = getIntOr("rules", 0);

			return rules;
		}

		public Integer getSvcFeatures() {
			if (svcFeatures == null)
				svcFeatures = getIntOr("svcfeatures", 0);

			return svcFeatures;
		}

		public Version getLastVersion() {
			if (lastVersion == null)
				try {
					// Any exception from reading or parsing "lastver" gives version 0, which is
					// then cached like a parsed version.
					lastVersion = Version.parse(getString("lastver"));
				} catch (Exception e) {
					lastVersion = new Version(0);
				}

			return lastVersion;
		}
	}
}
