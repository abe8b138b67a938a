/*
 * Lazy view over the nested "data" object of a feed entry. Each getter reads one key the first
 * time it is called and then serves the cached value.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

class ParticipantInfo extends JsonWrapper {
	private Integer pctp;
	private String pmsg;
	private Integer actp;
	private Integer ptp;
	private String pflng;
	private String puid;
	private String wuid;

	ParticipantInfo(JSONObject map) {
		super(map);
	}

	int getPctp() {
		if (pctp == null) {
			pctp = getInt("pctp");
		}
		return pctp;
	}

	String getPmsg() {
		if (pmsg == null) {
			// Unlike the other string getters, a missing "pmsg" gives the empty string.
			pmsg = getStringOr("pmsg", "");
		}
		return pmsg;
	}

	int getActp() {
		if (actp == null) {
			actp = getInt("actp");
		}
		return actp;
	}

	public int getPtp() {
		if (ptp == null) {
			ptp = getInt("ptp");
		}
		return ptp;
	}

	public String getPflng() {
		if (pflng == null) {
			pflng = getString("pflng");
		}
		return pflng;
	}

	/**
	 * Used by MomentEntry both as a tag and as the place name.
	 */
	public String getPuid() {
		if (puid == null) {
			puid = getString("puid");
		}
		return puid;
	}

	public String getWuid() {
		if (wuid == null) {
			wuid = getString("wuid");
		}
		return wuid;
	}

}
