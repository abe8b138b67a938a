/*
 * Storage contract for chat rooms, their info records and their members. It covers lookups by int
 * id, string key, uuid list or text, and inserts, updates and deletes. Every write method declares
 * DBaseException, while the lookups declare none. findMessages also receives the ChatHost, so an
 * implementation can reach the host's other collaborators while it builds Conversations.
 */
package com.zenvitor.chat.callbacks.storage;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.RoomMember;
import com.zenvitor.chat.message.ChatItem;
import com.zenvitor.chat.message.Sized;

import java.util.Collection;
import java.util.List;

public interface MessageDao {

    ChatRoom getMessage(int conversationId);

    /**
     * Unlike getMessage, this looks a room up by a String key and passes a boolean binary flag
     * through.
     */
    ChatRoom getMessageByKey(String conversationId, boolean binary);

    List<Conversation> findMessages(ChatHost host, List<String> listUuids);

	List<ChatRoom> findByText(String query);

	void insertMessage(ChatRoom chatRoom) throws DBaseException ;

	void insertPart(ChatRoomInfo chatInfo) throws DBaseException ;

	void insertParts(Collection<ChatRoomInfo> parts) throws DBaseException ;

	/**
	 * The filter is the internal Android Predicate imported above, not
	 * java.util.function.Predicate, so callers must supply that type.
	 */
	void insertMatching(Collection<ChatRoom> items, Predicate<ChatRoom> filter) throws DBaseException;

	<T extends ChatItem> void insertAll(List<T> chatInfos) throws DBaseException;

	void updateMessage(ChatRoom chatRoom) throws DBaseException;

	<T extends Sized> void updateAll(Collection<T> updates) throws DBaseException;

	/**
	 * Removal comes in separate calls: by room objects, by RoomMember entries, by integer ids, or
	 * by marking integer ids with markDeleted.
	 */
	void deleteMessages(Collection<ChatRoom> matchingChats) throws DBaseException;

	void deleteParts(Collection<RoomMember> listParts) throws DBaseException;

	void deleteIds(Collection<Integer> deleteIds) throws DBaseException;

	void markDeleted(Collection<Integer> removals) throws DBaseException;
}
