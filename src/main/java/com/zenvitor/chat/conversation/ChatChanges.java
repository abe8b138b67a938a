/*
 * Collects one batch of changes in four lists: conversations, message entries, events and
 * removals. Each add method creates its list on first use and returns this, so calls can be
 * chained. The has methods test for a non-null, non-empty list. The plain getters hand out the
 * lists themselves, while getActiveEvents and filterUnsaved build new filtered lists.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.ArrayList;
import java.util.List;

public class ChatChanges {

    /**
     * Each of these lists stays null until its first add, so the matching getter returns null for
     * a kind that was never added.
     */
    private List<ChatMessage> conversations;
    private List<ChatEntry> messages;
    private List<ChatMessage2> pendingEvents;

    public ChatChanges addConversation(ChatMessage message) {
        if (conversations == null)
            conversations = new ArrayList<>();
        conversations.add(message);
        return this;
    }

    public ChatChanges addMessage(ChatEntry message) {
        if (messages == null)
            messages = new ArrayList<>();
        messages.add(message);
        return this;
    }

    public ChatChanges addEvent(ChatMessage2 message) {
        if (pendingEvents == null)
            pendingEvents = new ArrayList<>();
        pendingEvents.add(message);
        return this;
    }

    private List<ChatMessage2> pendingRemovals;

    public ChatChanges addRemoval(ChatMessage2 message) {
        if (pendingRemovals == null)
            pendingRemovals = new ArrayList<>();
        pendingRemovals.add(message);
        return this;
    }

    public boolean hasConversations() {
        return conversations != null && !conversations.isEmpty();
    }

    public boolean hasEvents() {
        return pendingEvents != null && !pendingEvents.isEmpty();
    }

    public boolean hasRemovals() {
        return pendingRemovals != null && !pendingRemovals.isEmpty();
    }

    public boolean hasMessages() {
        return messages != null && ! messages.isEmpty();
    }

    /**
     * True when at least one of the conversation, event or removal lists holds an entry.
     */
    public boolean hasAny() {
        return hasConversations() || hasEvents() | hasRemovals();
    }

    public Iterable<ChatMessage> getConversations() { return conversations; }
    public Iterable<ChatEntry> getMessages() { return messages; }
    public Iterable<ChatMessage2> getEvents() { return pendingEvents; }
    public Iterable<ChatMessage2> getRemovals() { return pendingRemovals; }

    /**
     * Builds a new list of the pending events whose isHidden is false, in the order they were
     * added. With no events it returns an empty list, where getEvents would return null.
     */
    public Iterable<ChatMessage2> getActiveEvents() {
        List<ChatMessage2> loadedEvents = new ArrayList<>();
        if (pendingEvents == null)
            return loadedEvents;
        for (ChatMessage2 event : pendingEvents) {
            if (! event.isHidden())
                loadedEvents.add(event);
        }
        return loadedEvents;
    }

    /**
     * Keeps, in iteration order, the entries whose getId is 0 or less. For ids 5, 0 and -1 it
     * returns the entries with 0 and -1. A null argument fails in the loop.
     */
    public <T extends ChatEntry> List<T> filterUnsaved(Iterable<T> changes) {
        List<T> unsaved = new ArrayList<>();
        for (T change : changes) {
            if (change.getId() <= 0)
                unsaved.add(change);
        }
        return unsaved;
    }
}
