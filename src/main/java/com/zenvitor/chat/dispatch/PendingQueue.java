package com.zenvitor.chat.dispatch;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Client events waiting for the next sync: the chats whose read position changed locally. A sync
 * takes them all as JSON and puts them back when it fails.
 */
public class PendingQueue {
	static final String KEY_CHATS = "chats";

	private final Set<String> chats = new LinkedHashSet<>();

	/**
	 * Marks the chat as changed; an empty name is ignored and a chat already waiting is kept once.
	 */
	public synchronized void setLabel(String chatName) {
		if (!TextUtils.isEmpty(chatName))
			chats.add(chatName);
	}

	/**
	 * Takes every waiting event as {"chats": [names]}; an empty object when nothing waits.
	 */
	public synchronized JSONObject collectPendingJson() {
		JSONObject json = new JSONObject();
		if (chats.isEmpty())
			return json;
		try {
			json.put(KEY_CHATS, new JSONArray(chats));
		} catch (Exception e) {
			// JSONArray of strings cannot fail to be put.
		}
		chats.clear();
		return json;
	}

	/**
	 * Puts back events taken by collectPendingJson; a null object is ignored.
	 */
	public synchronized void enqueueAll(JSONObject events) {
		if (events == null)
			return;
		JSONArray names = events.optJSONArray(KEY_CHATS);
		if (names == null)
			return;
		for (int i = 0; i < names.length(); i++) {
			String name = names.optString(i, null);
			if (!TextUtils.isEmpty(name))
				chats.add(name);
		}
	}
}
