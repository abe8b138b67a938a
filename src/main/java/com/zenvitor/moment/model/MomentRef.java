/*
 * Reference to a moment kept as JSON. The "id" is the key, "guid" serves as the creation date and
 * "uid" as the display name. Getters cache on first read, while the uid, guid, type, target and
 * place setters write only the JSON.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.MomentKey;

import java.util.Collection;

import org.json.JSONObject;

public class MomentRef extends JsonWrapper implements MomentKey {
    private String id;
    private String guid;
    private Integer status;
    private Integer changed;
    private String uid;

    public MomentRef(JSONObject json) {
        super(json);
    }

    public MomentRef() {

    }

    public String getId() {
        if (id == null)
            id = getString("id");
        return id;
    }

	@Override
	public String getDisplayName() {
		// The cache is filled here once; setUid writes only the JSON, so a uid already cached is
		// not updated.
		if (uid == null) {
			uid = getString("uid");
		}
		return uid;
	}

    public void setStatus(int status) {
        this.status = status;
        putInt("st", status);
    }

    @Override
    public String getKey() {
        return getId();
    }

    @Override
    public String getCreationDate() {
        return getGuid();
    }

    public String getGuid() {
        if (guid == null)
            guid = getString("guid");
        return guid;
    }

    public void setChanged(boolean changed) {
        // Stored as 1 for true and 0 for false.
        this.changed = changed ? 1 : 0;
        putValue("changed", this.changed);
    }

    @Override
    public int compareTo(String other) {
        String ownId = getId();
        // An empty id sorts first whatever the other key is; for example, an id of "" against "a"
        // or "" gives -1.
        if (StringUtils.isEmpty(ownId))
            return -1;
        return ownId.compareTo(other);
    }

    @Override
    public Collection<String> getTags() {
        // Always null, unlike MomentEntry's empty set, so callers must check for null.
        return null;
    }

	public void setUid(final String uid) {
		putValue("uid", uid);
	}

	public void setGuid(final String guid) {
		putValue("guid", guid);
	}
	
	public void setType(int tp) {
		putInt("tp", tp);
	}	

	public void setTid(final String tid) {
		putValue("tid", tid);
	}

	public void setTargetType(int ttp) {
		putInt("ttp", ttp);
	}

	public void setPid(final String pid) {
		putValue("pid", pid);
	}
}
