/*
 * JSON-backed status entry with a uid, a creation date and a status. The setters write both the
 * field and the JSON under "uid" and "st", so the cached uid stays in step with the JSON.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.MomentStatus;
import com.zenvitor.moment.contract.Timestamped;

import org.json.JSONObject;

public class MomentStatusInfo extends JsonWrapper implements Timestamped, MomentStatus {
	private String uid;
	private String crdate;
	private Integer status;

	public MomentStatusInfo() {

	}

	public MomentStatusInfo(JSONObject jo) {
		super(jo);
	}

	@Override
	public String getUid() {
		// Read once from the JSON unless setUid has already filled it.
		if (uid == null)
			uid = getString("uid");
		return uid;
	}

	@Override
	public void setUid(final String uid) {
		this.uid = uid;
		putValue("uid", this.uid);
	}

	@Override
	public String getCreateDate() {
		if (crdate == null)
			crdate = getString("crdate");
		return crdate;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
		putValue("st", this.status);
	}

}
