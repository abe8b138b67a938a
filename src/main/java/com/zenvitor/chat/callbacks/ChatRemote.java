/*
 * Network-facing contract for status queries, file and text uploads, message sync, item fetches
 * and deletion by id. Every method except getStatus declares IOException.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.IntValue;
import com.zenvitor.chat.conversation.MessageOptions;
import com.zenvitor.chat.parse.ListResponse;
import com.zenvitor.chat.response.ErrorResponse;
import com.zenvitor.chat.response.ServerResponse;
import com.zenvitor.chat.response.SyncResponse;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface ChatRemote {

	/**
	 * This is the only method that declares no checked exception, so failures can surface only
	 * through the ListResponse or unchecked exceptions.
	 */
	ListResponse getStatus(List<String> listKeys);

	ServerResponse sendFile(IntValue index, String token, String owner, Collection<String> tags, int days) throws IOException;

	SyncResponse sendText(String url, List<Conversation> conversations) throws IOException;

	/**
	 * The last parameter is fully qualified because this package has its own ChatSettings. This is
	 * also the only method that can throw ApiException.
	 */
	SyncResponse sendMessages(List<ChatEntry> connectionResult, JSONObject root, String locale, com.zenvitor.chat.dispatch.ChatSettings dispatcher) throws ApiException, IOException;

	ErrorResponse fetchItems(String owner, MessageOptions options, List<String> keys) throws IOException;

	void delete(String id) throws IOException;
}
