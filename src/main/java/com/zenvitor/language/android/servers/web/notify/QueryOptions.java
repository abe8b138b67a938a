/*
 * Fluent holder of a chat entry list and three boolean options. Each setter returns this for
 * chaining. setFromPush is read back by isFlagB, setInitial by isFlagC and setForceUpdate by
 * isFlagD.
 */
package com.zenvitor.language.android.servers.web.notify;

import com.zenvitor.language.android.entities.chat.ChatEntry;

import java.util.List;

public class QueryOptions {
	private List<ChatEntry> items;
	private boolean flagB;
	private boolean flagC;
	private boolean flagD;

	public List<ChatEntry> getItems() {
		return items;
	}

	public QueryOptions setItems(List<ChatEntry> items) {
		this.items = items;
		return this;
	}

	public boolean isFlagB() {
		return flagB;
	}

	public QueryOptions setFromPush(boolean flag) {
		this.flagB = flag;
		return this;
	}

	public boolean isFlagC() {
		return flagC;
	}

	public QueryOptions setInitial(boolean flag) {
		this.flagC = flag;
		return this;
	}

	public boolean isFlagD() {
		return flagD;
	}

	public QueryOptions setForceUpdate(boolean flag) {
		this.flagD = flag;
		return this;
	}
}
