/*
 * Read-only view of a member's name, title, avatar, status and integer id.
 */
package com.zenvitor.chat.callbacks;

public interface MemberRecord {
	String getName();
	String getTitle();
	String getAvatar();
	String getStatus2();
	int getId();
}
