package com.zenvitor.language.android.help_classes;

import com.zenvitor.chat.conversation.ChatEntry;

import java.util.Date;

public class MessageTimes {

	/**
	 * Changes the entry in place and returns it. For example, step 3 moves the date 15 ms later.
	 */
	public static <T extends ChatEntry> T shiftMessageTime(T entry, int step) {
		// each step moves the date forward by 5 ms
		long newTime = entry.getDate().getTime() + step * 5;
		entry.setDate(new Date(newTime));
		return entry;
	}
}
