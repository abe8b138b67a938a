/*
 * Turns lesson chat entries into LessonEventHandler calls and runs the cool-down reminder for the
 * user's newest lesson item. processMessages handles stored ChatEntry lists and processIncoming
 * handles live ChatItem lists; both branch first on a kind (LESSON, NOTICE, PHRASE) and then on an
 * order code (1, 8 or 4 for lessons, 1024 or 2048 for notices). Two running maxima, lastAckId and
 * lastLessonId, let only the newest invite and the newest own lesson item act. A reminder sets an
 * alarm through ChatAlarmScheduler and starts an in-process Timer, and both the timer and the
 * local 'endCoolDown' broadcast end in onCoolDownEnd. The constructor registers the receiver, so
 * unregister must be called when the owner is done.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.dispatch.ChatUpdate;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.chatitem.TranslatableTextCell;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class LessonReminderReceiver extends BroadcastReceiver {
    /**
     * May be null; the lesson and notice branches then skip their events.
     */
    private LessonEventHandler listener;
    private final ChatLessonPresenter lessons;
    private final ProfileSession profile;

    /**
     * At most one pending Timer: scheduleTimer cancels the old one first, and the field is cleared
     * when its notice is sent or when cancelTimer runs.
     */
    private Timer timer;
    /**
     * Highest id passed to updateLastAck, starting at 0; order 1024 notices act only when their
     * kind equals it.
     */
    private int lastAckId;
    /**
     * Highest own lesson item id seen; only the item whose id equals it may start a reminder or a
     * new-day check.
     */
    private int lastLessonId;

    /**
     * Negative ids are dropped, which is how a broadcast without extras is ignored.
     */
    public void notifyCoolDown(int messageId) {
        if (listener != null && messageId >= 0)
            listener.onCoolDownEnd(messageId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        int messageId = -1;
        if (b != null) {
            // With extras but no 'number' key the id is 0, which still passes the check in
            // notifyCoolDown.
            messageId = b.getInt("number", 0);
        }
        notifyCoolDown(messageId);
    }

    /**
     * Registers itself at once, so it receives 'endCoolDown' broadcasts from construction until
     * unregister is called.
     */
    LessonReminderReceiver(LessonEventHandler listener, ChatLessonPresenter lessons, ProfileSession profile) {
        this.listener = listener;
        this.profile = profile;
        this.lessons = lessons;

        //listen for the local 'endCoolDown' broadcast
        LocalBroadcastManager.getInstance(ProgramAccess.getContext()).registerReceiver(this, new IntentFilter("endCoolDown"));
    }

    void unregister() {
        //stop listening for the 'endCoolDown' broadcast
        LocalBroadcastManager.getInstance(ProgramAccess.getContext()).unregisterReceiver(this);
    }

    private ProfileSession getProfile() {
        return profile;
    }

    /**
     * Walks the list in order, so an order 1 entry raises lastAckId before a later notice in the
     * same list is compared against it. queryNewDay gates only the new-day check.
     */
    void processMessages(List<ChatEntry> list, boolean queryNewDay) {

        for (int j = 0; j < list.size(); j++) {
            ChatEntry p = list.get(j);
            // The LESSON branches test orders 1, 8 and 4 separately; an entry has one order, so at
            // most one of them acts.
            if (p.getRank() == Flags.LESSON) {

                ChatMessage msg = (ChatMessage) p;
                int chatMessageId = p.getCount();
                // An invite: when a listener is set its count becomes the ack candidate, a
                // ChatRecord copies its ordinal and count, onNewMessage is raised only when the
                // entry is a LessonInviteItem, and onLessonWait always follows.
                if (p.getOrder() == 1) {
                    try {
                        if (listener != null) {
                            msg.setCount(chatMessageId);

                            updateLastAck(chatMessageId);

                            ChatRecord record = new ChatRecord(msg);
                            record.setOrdinal(p.getOrdinal());
                            record.setCount(p.getCount());
                            if (p instanceof LessonInviteItem) {
                                LessonInviteItem lesson = (LessonInviteItem) p;
                                listener.onNewMessage(lesson);
                            }
                            listener.onLessonWait(record);
                        }
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
                if (p.getOrder() == 8) {
                    try {
                        ChatMessage chat = (ChatMessage) p;
                        ConversationItem session = getProfile().getDataAccess().messageDao()
                            .findConversation(chat.getId(), chat.getTypeCode());

                        if (listener != null) {
                            LessonEntry item = new LessonEntry(session);
                            item.setCount(p.getCount());
                            item.setOrdinal(p.getOrdinal());
                            // An item sent by the current user becomes active, while one from the
                            // other user goes to onItemSent as a bare entry without count or
                            // ordinal.
                            if (p.getUrl().equals(getUserId())) {
                                listener.onItemActive(item, chatMessageId);
                                // Example: own items with counts 5 and then 3 leave lastLessonId
                                // at 5, so only the item with count 5 goes on to scheduling.
                                updateLastLesson(p.getCount());
                                //only process the last message
                                if (p.getCount() == lastLessonId) {
                                    List<ChatMessageItem> errors = session.getMessagesOfType(2048);

                                    // The new-day check runs only when no reminder was started,
                                    // the conversation holds no type 2048 messages and the caller
                                    // asked for it. scheduleReminder uses the message key to find
                                    // the chat room and to key the alarm.
                                    if (!scheduleReminder(item, msg.getKey()) && errors.size() == 0 && queryNewDay) {
                                        //check if lesson day should be advanced
                                        checkNewDay(session);
                                    }
                                }
                            } else {
                                LessonEntry sender = new LessonEntry(session);
                                listener.onItemSent(sender);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
                p.getOrder();//no action
                // Reason 2 or 3 raises onNoLesson for any sender, reason 1 raises onLessonEnd only
                // for the user's own entry, and other reasons do nothing.
                if (p.getOrder() == 4) {
                    if (listener != null) {
                        int reason = p.getAttachment(false).getReason();
                        if (reason == 2 || reason == 3) {
                            listener.onNoLesson(p.getCount());
                        }
                        if (reason == 1) {
                            if (p.getUrl().equals(getUserId())) {
                                listener.onLessonEnd(p.getCount());
                            }
                        }
                    }
                }
            } else if (p.getRank() == Flags.NOTICE) {
                // Only notices already read and not of order 8 reach handleMessage, which itself
                // acts only on orders 1024 and 2048.
                if (p.isRead()) {
                    if (p.getOrder() != 8) {
                        handleMessage((ChatMessage2) p);
                    }
                }
            } else if (new Flags(p.getRank()).includes(Flags.PHRASE) && !p.getUrl().equals(getUserId())) {
                int lessonType;
                try {
                    // The title is parsed as PhraseBookItem JSON; on a JSONException the error is
                    // logged and the entry is skipped.
                    PhraseBookItem detail = new PhraseBookItem(p.getTitle());
                    lessonType = detail.getPhrase().getType();
                    listener.onLessonMessage(lessonType, p.getCount(), true, false);
                } catch (JSONException e) {
                    AppLogger.logErrorOf(e);
                }
            }
        }
    }

    /**
     * Same dispatch as processMessages, but for live chat items keyed by type and state (the order
     * of the item's message, as processMessages reads it). Ids come from the session owner's
     * count, and the new-day check does not depend on a caller flag.
     */
    void processIncoming(List<ChatItem> items) {

        for (ChatItem c : items) {
            int type = c.getType();
            if (type == Flags.LESSON) {

                // Stays null if the item's text does not parse as a Message2. The order 1 and 8
                // branches then raise no listener events but still run handleBatch, and order 4
                // sees reason 0.
                ChatMessage msg = null;
                LessonInviteItem invite = (LessonInviteItem) c;
                ConversationItem session = invite.getChatSession();
                // Here the id comes from the session owner and the sender from the session label,
                // not from the item itself.
                int chatMessageId = session.getOwner().getCount();
                String userId = session.getLabel();

                try {
                    Message2 packet = new Message2(new JSONObject(c.toString()));
                    msg = ChatMessage.fromInfo(packet);
                    msg.setCount(chatMessageId);

                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                if (session.getOwner().getOrder() == 1) {
                    try {
                        // Collected before the events but handled after them. So when a listener
                        // is set and the message parsed, lastAckId already holds this invite's id.
                        // Example: owner count 12 sets lastAckId to 12 if no higher id was seen,
                        // and a 1024 notice of kind 12 with state 0 then makes the record active.
                        List<ChatMessageItem> errors = session.getMessagesOfType(1024);

                        if (msg != null) {
                            if (listener != null) {
                                updateLastAck(chatMessageId);

                                ChatRecord record = new ChatRecord(msg);
                                record.setOrdinal(c.getSequenceNumber());
                                listener.onNewMessage((LessonInviteItem) c);
                                listener.onLessonWait(record);
                            }
                        }
                        handleBatch(errors, msg);
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
                if (session.getOwner().getOrder() == 8) {
                    try {
                        List<ChatMessageItem> errors = session.getMessagesOfType(2048);
                        if (msg != null) {
                            if (listener != null) {
                                LessonEntry item = new LessonEntry(session);
                                // Count and ordinal come from the session's size and kind.
                                item.setCount(session.getSize());
                                item.setOrdinal(session.getKind());
                                String chatUserId = userId;
                                String userId2 = getUserId();
                                if (chatUserId.equals(userId2)) {
                                    // Unlike processMessages, the user's own item is reported as
                                    // waiting rather than active, and the lesson id is the item's
                                    // message id.
                                    listener.onItemWait(item, chatMessageId);
                                    updateLastLesson(c.getMessageId());

                                    //only process the last message
                                    if (c.getMessageId() == lastLessonId) {
                                        // There is no caller flag here: the new-day check depends
                                        // only on the reminder result and on the absence of type
                                        // 2048 messages.
                                        if (!scheduleReminder(item, msg.getKey()) && errors.size() == 0) {
                                            //check if lesson day should be advanced
                                            checkNewDay(session);
                                        }
                                    }
                                } else {
                                    listener.onItemSent(item);

                                }
                            }
                        }
                        handleBatch(errors, msg);
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
                session.getOwner().getOrder();
                //no action
                if (session.getOwner().getOrder() == 4) {
                    if (listener != null) {
                        int reason = 0;
                        if (msg != null) {
                            reason = msg.getAttachment(false).getReason();
                        }
                        if (reason == 2 || reason == 3) {
                            listener.onNoLesson(c.getMessageId());
                        }
                        if (reason == 1) {
                            String currentUserId = getUserId();
                            String incomingUserId = msg.getUrl();
                            if (incomingUserId.equals(currentUserId)) {
                                listener.onLessonEnd(c.getMessageId());
                            }
                        }
                    }
                }
            } else if (c.getType() == Flags.NOTICE) {
                // Notices are not checked for being read here; only a session owner of order 8 is
                // skipped.
                if (c.getChatSession().getOwner().getOrder() != 8) {
                    ChatMessage2 msg = (ChatMessage2) c;
                    handleMessage(msg);
                }
            } else {
                // This is an exact type match, unlike the flag test in processMessages; sender is
                // true when the session label belongs to another user.
                if (c.getType() == Flags.PHRASE) {
                    TranslatableTextCell i = (TranslatableTextCell) c;
                    String userId = i.getChatSession().getLabel();
                    String userId2 = getUserId();
                    boolean sender = !userId.equals(userId2);
                    int lessonType = i.getChatSession().getDefaultDetails().getPhrase().getType();
                    listener.onLessonMessage(lessonType, i.getMessageId(), sender, false);
                }
            }
        }
    }

    private String getUserId() {
        ProfileSession profile = getProfile();
        return profile.getUserId();
    }

    /**
     * Raises onNewDay only for the user's own session whose detail reports lesson 1 and day 1; a
     * missing detail ends the check.
     */
    private void checkNewDay(ConversationItem session) {
        PhraseBookItem detail = session.getDetail(false);
        if (detail == null)
            return;
        if (detail.getLesson() == 1) {
            if (detail.getDay() == 1) {
                if (session.getLabel().equals(getUserId())) {
                    if (listener != null)
                        listener.onNewDay(session);
                }
            }
        }
    }

    /**
     * Order 1024 notices act only when their kind equals the highest ack id: the reply's answer
     * (PhraseBookItem.getState) 1 or 2 reports no lesson, and 0 activates the message. Order 2048
     * notices update the message without that check.
     */
    private void handleMessage(ChatMessage2 msg) {
        if (msg.getOrder() == 1024) {
            int messageId = msg.getKind();
            // The event carries the notice's count, while the kind is what gets matched. Example:
            // kind 12, count 40, lastAckId 12 and state 2 give onNoLesson(40).
            int chatMessageId = msg.getCount();

            int reason = msg.getAttachment(false).getState();

            boolean isEvent = lastAckId == messageId;
            if ((reason == 1 || reason == 2) && isEvent) {
                if (listener != null) {
                    listener.onNoLesson(chatMessageId);
                }
            }
            if (reason == 0 && isEvent) {
                if (listener != null) {
                    listener.onMessageActive(msg, false);
                }
            }
        } else {
            if (msg.getOrder() == 2048) {
                if (listener != null) {
                    listener.onMessageUpdated(msg);
                }
            }
        }
    }

    /**
     * Applies handleMessage's rules to a conversation's stored notices, with two differences:
     * onNoLesson gets the list item's count, and state 0 also raises onLessonItemActive for a
     * record built from chat before onMessageActive.
     */
    private void handleBatch(List<ChatMessageItem> errors, ChatMessage chat) {
        if (errors != null) {
            if (errors.size() > 0) {
                for (ChatMessageItem c : errors) {
                    ChatMessage2 msg = c.getMessage();
                    if (msg.getOrder() == 1024) {
                        int reason = msg.getAttachment(false).getState();

                        if ((reason == 1 || reason == 2) && msg.getKind() == lastAckId) {
                            if (listener != null) {
                                listener.onNoLesson(c.getCount());
                            }
                        }
                        if (reason == 0 && msg.getKind() == lastAckId) {
                            if (listener != null) {
                                // An exception from building the record or from either listener
                                // call is logged, and the loop moves on to the next notice.
                                try {
                                    listener.onLessonItemActive(new ChatRecord(chat));
                                    listener.onMessageActive(msg, false);
                                } catch (Exception e) {
                                    AppLogger.logThrowable(e);
                                }
                            }
                        }
                    } else {
                        if (msg.getOrder() == 2048) {
                            if (listener != null) {
                                listener.onMessageUpdated(msg);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Equal ids are kept too; since lastAckId starts at 0, a negative id never replaces it.
     */
    void updateLastAck(int newChatMessageId) {
        //keep the highest ack id seen
        if (newChatMessageId >= lastAckId)
            lastAckId = newChatMessageId;
    }

    /**
     * lastLessonId starts at 0, so an id of zero or less only matches it while no positive id has
     * been seen.
     */
    void updateLastLesson(int incomingMessageId) {
        //keep the highest lesson message id seen
        if (incomingMessageId >= lastLessonId)
            lastLessonId = incomingMessageId;
    }

    /**
     * Returns true only when a timer was started. Items with no timestamp do nothing. Otherwise
     * the end time is the parsed stamp plus the delay, and an end time already past reports
     * onCoolDownEnd at once. Example: stamp T and a 90 s delay end at T+90 s; at T+60 s the item
     * is marked active, onCoolDown fires, the alarm is set and a 30000 ms timer starts.
     */
    private synchronized boolean scheduleReminder(LessonEntry e, String userId2) {
        long ticks = e.getTimestamp();
        boolean inprogress = false;
        if (ticks > 0) {
            int messageId = e.getMessageId();
            try {
                Date time = DateUtils2.parseStamp(e.getTimestampText());
                // Multiplying by 1000L keeps the seconds-to-milliseconds product in long
                // arithmetic.
                Date inprogessDate = new Date(time.getTime() + (e.getDelaySeconds() * 1000L));
                long now = DateUtils2.nowMillis();
                if (inprogessDate.getTime() > now) {
                    e.setActive(true);

                    ChatRoom room = getProfile().getDataAccess().getChatRoomDao()
                        .getMessageByKey(userId2, false);

                    ChatUpdate update = new ChatUpdate(getUserId(), room);
                    update.addFlag(2);

                    // The alarm's extras hold a ChatUpdate bundle under the chat key and a 'Chats'
                    // list with that key.
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(userId2);
                    Bundle b = new Bundle();
                    b.putBundle(userId2, update.toBundle());
                    b.putStringArrayList("Chats", ids);

                    listener.onCoolDown(e, messageId);
                    ChatAlarmScheduler.scheduleChatAlarm(LessonReminder.class, inprogessDate, userId2, getUserId(),
                        e.getMessageId(), e.getLessonInfo().getLanguage(), b);
                    // The timer and the alarm are both keyed to the delayed end time.
                    inprogress = scheduleTimer(inprogessDate.getTime(), messageId);
                    // The end time may pass between the two clock reads; scheduleTimer then
                    // returns false, and the end is reported here.
                    if (!inprogress && listener != null)
                        listener.onCoolDownEnd(messageId);
                } else if (listener != null) {
                    listener.onCoolDownEnd(messageId);
                }
            } catch (Exception ex) {
                // A parse or lookup failure is logged and counts as no reminder, so the caller may
                // still run its new-day check.
                AppLogger.logThrowable(ex);
            }
        }
        return inprogress;
    }

    /**
     * Returns false without touching a pending timer when the end time has passed. The task runs
     * on the Timer thread and posts to the profile's handler, so the notice is delivered on that
     * handler's thread.
     */
    private boolean scheduleTimer(long serverTicks, final int messageId) {
        long expectedSeanceTicks = serverTicks;
        long diffMs = expectedSeanceTicks - DateUtils2.nowMillis();
        if (diffMs <= 0)
            return false;
        cancelTimer();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getProfile().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        //only notify while the presenter is ready
                        if (lessons.isReady()) {
                            // If the presenter is not ready, no notice is sent and the field keeps
                            // the spent Timer until the next cancelTimer or scheduleTimer.
                            timer = null;
                            notifyCoolDown(messageId);
                        }
                    }
                });
            }
        }, diffMs);
        return true;
    }

    /**
     * Stops only the in-process timer; the alarm set through ChatAlarmScheduler is left as it is.
     * With no timer it does nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
