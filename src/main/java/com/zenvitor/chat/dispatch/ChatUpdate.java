/*
 * Collects what changed in one chat during a round: a bit set of flags, outgoing message ids,
 * event ids and the other users involved, keyed by the room's name. Updates for the same chat are
 * combined with mergeFrom. toBundle flattens the result into a Bundle, and BundleReader reads it
 * back with defaults for missing keys.
 */
package com.zenvitor.chat.dispatch;

import android.os.Bundle;

import com.zenvitor.chat.conversation.ChatRoom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ChatUpdate {
	private final ChatRoom chat;
	private final String selfId;
	/**
	 * Starts at 1, and each add ORs in its bit: a new update that gets addOutMessage and then
	 * addEvent reads 1|4|8 = 13.
	 */
	private int flags = 1;

	private Set<Integer> outMessageIds = new HashSet<>();
	private Set<String> userIds = new HashSet<>();
	private ArrayList<Integer> eventIds = new ArrayList<>();

	public ChatUpdate(String self, ChatRoom data) {
		selfId = self;
		chat = data;
		// Seeds the users from the room's members. addUser skips null and the own id, so selfId
		// must not be null once any member id is added.
		addUsers(data.getMemberIds());
	}

	public String getChatId() {
		return chat.getName();
	}

	public void addFlag(int flag) {
		flags |= flag;
	}

	public void addOutMessage(int id) {
		addFlag(4);
		outMessageIds.add(id);
	}

	public void markChatChanged(int id) {
		addFlag(128);
	}

	public void addOutMessages(Collection<Integer> collection) {
		addFlag(4);
		outMessageIds.addAll(collection);
	}

	public void addEvent(int id) {
		addFlag(8);
		eventIds.add(id);
	}

	public void addUser(String id) {
		if (id == null)
			return;

		if (selfId.equals(id))
			return;

		userIds.add(id);
	}

	public void addUsers(Collection<String> users) {
		if (users == null)
			return;

		for(String id : users)
			addUser(id);
	}

	public void mergeFrom(ChatUpdate other) {
		flags |= other.flags;
		userIds.addAll(other.userIds);
		outMessageIds.addAll(other.outMessageIds);
		eventIds.addAll(other.eventIds);
	}

	public Iterable<String> getUsers() {
		return userIds;
	}

	public static class BundleReader {
		private final Bundle b;

		public BundleReader(Bundle bundle){
			b = bundle;
		}

		public int getChatType() {
			return b.getInt("ChatType", -1);
		}

		public int getWhat() {
			return b.getInt("What", 0);
		}

		public ArrayList<Integer> getOutMessages() {
			return b.getIntegerArrayList("OutMessages");
		}

		public ArrayList<String> getUserIds() {
			return b.getStringArrayList("Users");
		}

		public ArrayList<Integer> getEvents() {
			return b.getIntegerArrayList("Events");
		}
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();
		b.putString("ChatId", chat.getName());
		b.putInt("ChatType", chat.getType());
		b.putInt("What", flags);
		// Empty collections are left out of the bundle, so BundleReader returns null for those
		// lists. Type and flags are always written, so the -1 and 0 defaults apply only to bundles
		// built elsewhere.
		if (userIds.size() > 0)
			b.putStringArrayList("Users", new ArrayList(userIds));

		if (outMessageIds.size() > 0)
			b.putIntegerArrayList("OutMessages", new ArrayList(outMessageIds));

		if (eventIds.size() > 0)
			b.putIntegerArrayList("Events", eventIds);

		return b;
	}
}
