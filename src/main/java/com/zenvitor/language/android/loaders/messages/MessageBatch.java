/*
 * Holds the result of one MessageLoader load: the chat room, maps of changed messages keyed by
 * title, and ordered lists of loaded messages with the load direction. The lists grow through the
 * add methods, while the maps are replaced whole by their setters. Which fields are filled depends
 * on the update's What value and on the loader mode.
 */
package com.zenvitor.language.android.loaders.messages;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBatch {

    private ChatRoom chat;
    /**
     * Filled in display mode; serverMap is the controller-mode counterpart.
     */
    private Map<String, ChatMessage> messageMap = new HashMap<>();
    private List<ChatMessage> messages = new ArrayList<>();
    private Map<String, ConversationItem> serverMap = new HashMap<>();
    private List<ConversationItem> serverMessages = new ArrayList<>();
    /** Direction of load */
    private Direction direction;

    public ChatRoom getChat() {
        return chat;
    }

    public void setChat(ChatRoom chat) {
        this.chat = chat;
    }

    public Map<String, ChatMessage> getMessageMap() {
        return messageMap;
    }

    public void setMessageMap(Map<String, ChatMessage> messageMap) {
        this.messageMap = messageMap;
    }

    public Map<String, ConversationItem> getServerMap() {
        return serverMap;
    }

    public void setServerMap(Map<String, ConversationItem> serverMap) {
        this.serverMap = serverMap;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public List<ConversationItem> getServerMessages() {
        return serverMessages;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Returns the first message in list order that is indexed with an index above startIndex, not
     * the one with the smallest such index. Returns null when the list is empty or no message
     * qualifies.
     */
    public ChatMessage findFirstAfter(int startIndex) {
        List<ChatMessage> messages = getMessages();
        if (messages == null || messages.isEmpty())
            return null;

        ChatMessage target = null;
        for (ChatMessage message : messages) {
            if (message.isIndexed() && message.getIndex() > startIndex) {
                target = message;
                break;
            }
        }

        return target;
    }

    public void addMessage(ChatMessage message) {
        messages.add(message);
    }

    public void addServerMessage(ConversationItem message) {
        serverMessages.add(message);
    }

    public boolean hasMessages() {
        return messages != null && !messages.isEmpty();
    }
}
