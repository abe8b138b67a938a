/*
 * Wraps one activity-feed JSON entry and serves it as both Keyed and MomentData. Top-level fields
 * (uid, uidam, atp, aid, ptp, pid, ldate) are read once and cached in fields. The nested "data"
 * object is wrapped once in a ParticipantInfo, whose getters back the MomentData counts, message,
 * names and language. The key is the uid, compareTo compares by it, and tags are taken from "data"
 * according to the activity type.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.MomentDateUtils;
import com.zenvitor.moment.contract.Keyed;
import com.zenvitor.moment.contract.MomentData;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class MomentEntry extends JsonWrapper implements Keyed, MomentData {
	private String uid;
	private String uidAuthor;
	private Integer activityType;
	private Long aid;
	private Integer placeType;
	private String placeId;
	private Date lastDate;
	private ParticipantInfo data;

	public MomentEntry(JSONObject jo) {
		super(jo);
	}

	@Override
	public String getUid() {
		if (uid == null) {
			uid = getString("uid");
		}
		return uid;
	}

	public String getUidAuthor() {
		if (uidAuthor == null) {
			uidAuthor = getString("uidam");
		}
		return uidAuthor;
	}

	@Override
	public int getActivityType() {
		if (activityType == null) {
			activityType = getInt("atp");
		}
		return activityType;
	}

	@Override
	public long getAid() {
		if (aid == null) {
			// A missing "aid" gives 0.
			aid = getLongOr("aid", 0L);
		}
		return aid;
	}

	@Override
	public int getPlaceType() {
		if (placeType == null) {
			placeType = getInt("ptp");
		}
		return placeType;
	}

	@Override
	public String getPlaceCode() {
		if (placeId == null) {
			placeId = getString("pid");
		}
		return placeId;
	}

	@Override
	public String getLastDateText() {
		return getString("ldate");
	}

	@Override
	public Date getLastDate() {
		if (lastDate == null) {
			try {
				// A date that fails to parse is logged and replaced by the current time. That
				// value is cached, so later calls return the same Date.
				lastDate = MomentDateUtils.parseDate(getString("ldate"));
			} catch (ParseException e) {
				AppLog.logError(e);
				lastDate = new Date();
			}
		}
		return lastDate;
	}

	private ParticipantInfo getData() {
		if (data == null) {
			// Built once from "data"; its own getters cache each field as well.
			data = new ParticipantInfo(parseJsonObject("data"));
		}
		return data;
	}

	@Override
	public int getPendingCount() {
		return getData().getPctp();
	}

	@Override
	public String getMessage() {
		return getData().getPmsg();
	}

	@Override
	public int getRetryCount() {
		return getData().getActp();
	}

	@Override
	public String getDisplayName() {
		return getUidAuthor();
	}

	@Override
	public Collection<String> getTags() {
		// A set, so a duplicate id is kept once. Example: atp 6 or 2 adds data "puid", atp 10 adds
		// data "wuid", and any other atp gives an empty set.
		Set<String> tags = new HashSet<String>();
		int atp = getActivityType();
		String tag = null;
		// Tag from data
		if (atp == 6 || atp == 2) {
			tag = getData().getPuid();
			if (tag != null)
				tags.add(tag);
		}
		// Tag from data
		if (atp == 10) {
			tag = getData().getWuid();
			if (tag != null)
				tags.add(tag);
		}
		return tags;
	}

    @Override
	public String getCreationDate() {
		// Always null for feed entries.
		return null;
	}

	@Override
	public String getDetailText() {
		return getData().getWuid();
	}

	@Override
	public String getPlaceNote() {
		return getData().getPflng();
	}

	@Override
	public String getPlaceName() {
		return getData().getPuid();
	}

	@Override
	public int getEditCount() {
		return getData().getPtp();
	}

	@Override
	public String getKey() {
		// The uid is the key, so compareTo needs a non-null uid.
		return getUid();
	}

	@Override
	public String getExtraText() {
		// Always the empty string.
		return "";
	}

	@Override
	public int compareTo(String other) {
		return getKey().compareTo(other);
	}
}
