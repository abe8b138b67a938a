/*
 * Turns LessonEventHandler events into calls on a ChatLessonPresenter, seen through LessonContext:
 * showing entries and records, storing in-progress entries, setting numeric state codes and
 * refreshing. Most events first pass isStale, which compares their id with the sequence of the
 * next lesson's record. onCoolDown and onItemActive also store lastSeenId, which later goes to the
 * host's shouldCoolDown check after a reply marks a lesson completed. The codes set here are 3 on
 * activation, 4 on cool-down, 5 at cool-down end, 7 at lesson end and 8 when there is no lesson.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.servers.chat.AboutChats;
import com.zenvitor.language.android.servers.chat.ConversationItem;

public class LessonStateHandler implements LessonEventHandler {
    private final ChatLessonPresenter host;
    /**
     * Last id from onCoolDown or onItemActive; it is 0 until either runs.
     */
    private int lastSeenId;

    LessonStateHandler(ChatLessonPresenter host) {

        this.host = host;
    }

    private LessonContext getHost() {
        return host;
    }

    private LessonCache getCurrentLesson() {
        return getHost().getNext();
    }

    /**
     * With no record nothing is stale. Example: a record sequence of 10 drops id 9 and keeps 10
     * and 11.
     */
    private boolean isStale(int messageId) {
        ChatRecord chatRecord = getCurrentLesson().getLessonInfo();
        return chatRecord != null && messageId < chatRecord.getSequence();
    }

    @Override
    public void onMessageUpdated(ChatMessage2 messaged) {
        if (isStale(messaged.getCount()))
            return;

        LessonEntry item = getCurrentLesson().getCurrentEntry();
        if (item != null) {
            item.setActive(false);
            setState(3);
            logState("STATE IN ACTIVE DECORATOR");
        }
    }

    @Override
    public void onMessageActive(ChatMessage2 messaged, boolean fromAcceptMessage) {
        if (isStale(messaged.getCount()))
            return;

        // With fromAcceptMessage the entry's active flag is kept; otherwise it is cleared before
        // the overlay is shown.
        LessonEntry item = getCurrentLesson().getCurrentEntry();
        if (item != null) {
            if (!fromAcceptMessage)
                item.setActive(false);
            showMessage(messaged);
            setState(3);
        }
        logState("STATE IN ACTIVE");
    }

    @Override
    public void onLessonItemActive(ChatRecord item) {
        if (isStale(item.getSequence()))
            return;

        getHost().showLessonItem(item);
        setState(3);
        logState("STATE IN ACTIVE");
    }

    @Override
    public void onNewDay(ConversationItem item) {
        if (isStale(item.getSize()))
            return;

        markBusy();
        logState("SEND DECORATOR NEW DAY");
    }

    @Override
    public void onLessonWait(ChatRecord item) {
        if (isStale(item.getSequence()))
            return;

        getHost().showLessonItem(item);
        logState("STATE WAIT");
    }

    @Override
    public void onCoolDownEnd(int messageId) {
        if (isStale(messageId))
            return;

        setState(5);
        logState("STATE COOLDOWN END");
    }

    @Override
    public void onLessonEnd(int messageId) {
        if (isStale(messageId))
            return;

        setState(7);
        logState("STATE END LESSON");
    }

    @Override
    public void onNoLesson(int messageId) {
        if (isStale(messageId))
            return;

        // The host finishes before state 8 is set.
        getHost().finish();
        setState(8);
        logState("STATE NO LESSON");
    }

    @Override
    public void onCoolDown(LessonEntry item, int messageId) {
        if (isStale(messageId))
            return;

        // The entry's own id, not messageId, is shown and stored as lastSeenId.
        int id = item.getMessageId();
        addItem(item, id);
        setLastId(id);
        setState(4);
        logState("STATE IN COOL DOWN");
    }

    @Override
    public void onItemActive(LessonEntry item, int messageId) {
        // Staleness is judged on the entry's id, while messageId is what gets shown and stored.
        if (isStale(item.getMessageId()))
            return;

        addItem(item, messageId);
        setLastId(messageId);
        setState(3);
        logState("STATE IN ACTIVE");
    }

    @Override
    public void onItemWait(LessonEntry item, int messageId) {
        if (isStale(item.getMessageId()))
            return;

        addItem(item, messageId);
    }

    @Override
    public void onItemSent(LessonEntry item) {
        if (isStale(item.getMessageId()))
            return;

        boolean aboutChat = AboutChats.isAboutChat(item.getChatEntry().getUrl());
        //level 2 entries stay inactive unless the chat is an about-chat
        item.setActive(item.getLevel() != 2 || aboutChat);
        getHost().getInProgress().putEntry(item);
        getHost().showNext();
    }

    @Override
    public void onLessonMessage(int lessonId, int messageId, boolean sender, boolean receiver) {
        // A sender message is matched against the in-progress cache, and any other against the
        // next cache.
        LessonCache r = sender ? getFirstLesson() : getSecondLesson();
        LessonEntry youngest = r.getCurrentEntry();
        // Example: with the cache's current entry at id 20, a message with id 20 is ignored and
        // one with id 21 goes on to handleReply.
        if (r.getLessonInfo() == null || youngest == null || (youngest.getMessageId() >= messageId)) {
            return;
        }

        handleReply(lessonId, r, receiver);
    }


    /**
     * Marks lessonId completed on the cache's current progress, then refreshes the host only if
     * shouldCoolDown, given receiver and lastSeenId, returns true. A cache with no current
     * progress changes nothing.
     */
    public void handleReply(int lessonId, LessonCache cache, boolean receiver) {
        LessonProgress p = cache.findCurrent();
        if (p == null)
            return;

        p.markCompleted(lessonId);
        if (shouldCoolDown(receiver, lastSeenId))
            refresh();
    }

    @Override
    public void onNewMessage(LessonInviteItem message) {
        // The invite is replaced only when the host already has one with a lower id; with no
        // current invite nothing is set.
        if (message != null) {
            LessonInviteItem item = getMessage();
            if (item != null && item.getMessageId() < message.getMessageId())
                setMessage(message);
        }
    }

    private LessonInviteItem getMessage() {
        return getHost().getCurrentMessage();
    }

    private void setMessage(LessonInviteItem value) {
        getHost().setMessage(value);
    }

    private void markBusy() {
        getHost().setEnabled(true);
    }


    private void setState(int state) {
        getHost().setState(state);
    }


    private void logState(String text) {
        //no-op
    }

    private void addItem(LessonEntry lesson, int messageId) {
        getHost().showItem(lesson, messageId);
    }

    private boolean shouldCoolDown(boolean incoming, int lastSeenId) {
        return getHost().shouldCoolDown(incoming, lastSeenId);
    }

    private void refresh() {
        getHost().refresh();
    }

    void setLastId(int value) {
        this.lastSeenId = value;
    }

    private void showMessage(ChatMessage2 message) {
        getHost().showOverlay(message);
    }

    private LessonCache getFirstLesson() {
        return getHost().getInProgress();
    }

    private LessonCache getSecondLesson() {
        return getHost().getNext();
    }
}
