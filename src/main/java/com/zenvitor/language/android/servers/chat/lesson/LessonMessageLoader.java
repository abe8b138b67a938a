/*
 * Builds a MessageBatch for a chat screen from the local message database. load reads which parts
 * to build from the "What" value: room info, a map of updates for the ids in "OutMessages", and
 * the message list for a range. For the list, fillResult gets a message-number range from
 * computeRange and asks checkRange whether it is complete; otherwise it has the ChatModule fetch
 * the range and re-reads, up to five tries. Records then pass flag and session filters, update the
 * session's first and last bounds, and become chat cells, with headers, call merges and attention
 * groups added by appendForward or appendBackward.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.os.Bundle;
import android.util.Pair;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.dispatch.ChatModule;
import com.zenvitor.chat.dispatch.ListItem;
import com.zenvitor.language.android.chatitem.CallChatItem;
import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.RemovedMessagesGroup;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.IntRange;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatController;
import com.zenvitor.language.android.servers.chat.ChatProfileProvider;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LessonMessageLoader {
    /**
     * Records with STATUS_CHANGE are applied to the session as status events, ATTACHED ones are
     * hung on the previous kept record, and SYSTEM ones are dropped or remembered as the latest
     * message.
     */
    private static final Flags ignoredTypes = new Flags(Flags.STATUS_CHANGE);
    private static final Flags hiddenTypes = new Flags(Flags.ATTACHED);
    private static final Flags systemTypes = new Flags(Flags.SYSTEM);

    private ProfileSession user;
    private ChatProfileProvider chatServer;
    private ChatController session;
    private boolean isGroupChat;

    LessonMessageLoader(ProfileSession user, ChatController session, ChatProfileProvider chatServer) {
        this.session = session;
        this.user = user;
        this.chatServer = chatServer;
    }

    /**
     * Only params[0] is read. Any exception, including an empty params array or a failed cast, is
     * logged and the batch built so far is returned.
     */
    public MessageBatch load(Bundle... params) {
        MessageBatch batch = new MessageBatch();
        try {
            Bundle args = params[0];
            ListItem listItem = new ListItem(args.getInt("What", 0));
            // Information about the conversation
            if (listItem.isSet(1))
                batch.setChat(getConversation(session.getChatInfo().getName()));
            // Collect updates of messages through the reference loading
            if (listItem.isSet(4)) {
                // The group path keeps raw ConversationItem records; the other path casts the
                // session to ChatBaseHost and builds chat cells.
                if (isGroupChat)
                    batch.setServerMap(collectUpdates(args, this.session));
                else
                    batch.setMessageMap(collectGroupUpdates(args, (ChatBaseHost) this.session));
            }
            // Filling models
            if (listItem.isSet(2))
                fillResult(batch, args);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return batch;
    }

    private void fillResult(MessageBatch result, Bundle args) {
        // "Direction" is an ordinal into Direction.values(); 0 is the default, and an out-of-range
        // value throws into load's catch.
        Direction direction = Direction.values()[args.getInt("Direction", 0)];
        result.setDirection(direction);
        int from = args.getInt("From", -1);
        int to = args.getInt("To", -1);
        ArrayList<ConversationItem> recs = new ArrayList<>();
        Pair<Boolean, IntRange> intervalFound = new Pair<>(false, computeRange(direction, recs, from, to));
        // The first range's bounds are kept so that each retry re-reads from them rather than from
        // a range checkRange has widened.
        int startPosition = intervalFound.second.start;
        int endPosition = intervalFound.second.end;
        ChatModule conversation = user.getChatModule();
        Set<Integer> userIds = null;
        int counter = 5;
        // Stops on an empty range, a complete range, or after five fetch attempts.
        while (!intervalFound.second.isEmpty() && counter > 0) {
            intervalFound = checkRange(recs, intervalFound.second);
            if (intervalFound.first)
                break;

            counter--;
            try {
                // Lazy initialization
                if (userIds == null) {
                    // Built once from the first records, from each record's getSize() value plus
                    // its group ids; later retries reuse the same set.
                    userIds = new HashSet<>();
                    for (ConversationItem rec : recs) {
                        userIds.add(rec.getSize());
                        Set<Integer> ids = rec.getGroupIds();
                        if (ids != null)
                            userIds.addAll(ids);
                    }
                }
                // New range
                Conversation request = new Conversation();
                request.setRoom(session.getChatInfo());
                request.setParticipantIds(userIds);
                request.setStartMessageNumber(intervalFound.second.start);
                request.setEndMessageNumber(intervalFound.second.end + 1);
                request.setIcid(session.getLabel());
                // Only a successful handleMessage re-reads the database; otherwise recs stay as
                // they were and the next pass checks the interval checkRange returned.
                if (conversation.handleMessage(request)) {
                    recs = new ArrayList<>();
                    intervalFound = new Pair<>(intervalFound.first, computeRange(direction, recs, startPosition, endPosition));
                }
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }
        // Records are added only when the range was found complete or retries ran out. A range
        // empty from the start never enters the loop, leaving first false and counter at 5, so
        // nothing is added.
        if (intervalFound.first || counter <= 0) {
            if (this.isGroupChat)
                addVisible(recs, session, result);
            else
                appendItems(recs, (ChatBaseHost) this.session, result);
        }
    }

    private IntRange computeRange(Direction direction, List<ConversationItem> result, int from, int to) {
        IntRange intervalFound;
        ChatRoom conversation = session.getChatInfo();
        int count = session.getStartIndex();
        count = count == 0 ? 1 : count;
        // Explicit bounds win when From is non-negative and To is positive.
        if (from >= 0 && to > 0)
            intervalFound = new IntRange(from, to);
        else if (direction == Direction.FORWARD) {
            // Continue after the last loaded message
            ConversationItem rec = session.getLastItem();
            if (rec != null) {
                // Forward continues after the last loaded item: getKind() 40 with count 45 gives
                // 41..45, equal values give the single-number range 45..45, and a larger getKind()
                // gives nothing. With no last item the range runs from getEndIndex() to count.
                if (rec.getKind() < count)
                    intervalFound = new IntRange(rec.getKind() + 1, count);
                else if (rec.getKind() == count)
                    intervalFound = new IntRange(rec.getKind(), count);
                else
                    intervalFound = IntRange.EMPTY;
            } else
                intervalFound = new IntRange(session.getEndIndex(), count);
        } else {
            ConversationItem rec = session.getFirstItem();
            // Backward ends just before the first loaded item when its getSize() is positive, else
            // at the session start index.
            count = rec != null && rec.getSize() > 0 ? rec.getKind() - 1 : session.getStartIndex();
            if (count >= 1) {
                // Takes up to 30 numbers below count, then lifts the start to getEndIndex(). Count
                // 100 with end index 60 gives 70..100, and count 20 with end index 5 gives 5..20.
                // A start of exactly 0 is not clamped to 1.
                int start = count - 30;
                start = start < 0 ? 1 : start;
                int end = session.getEndIndex();
                start = start < end ? end : start;
                intervalFound = new IntRange(start, count);
            } else
                intervalFound = IntRange.EMPTY;
        }

        // Load the messages of the range
        if (!intervalFound.isEmpty()) {
            result.addAll(this.user.getDatabase().messageDao().getMessagesInRange(conversation.getId(), intervalFound.start, intervalFound.end));
        }

        // Restart the range at the first split marker that differs from its start
        for (ConversationItem rec : result) {
            // A marker of -1 means none, and one equal to the range start is also skipped. The
            // first other marker becomes the new start, with values below 1 lowered by one, so a 0
            // turns into -1 and cancels the restart.
            Integer splitIndex = rec.getDetail(false).getFirstIndex();
            if (splitIndex == -1 || intervalFound.start == splitIndex)
                continue;

            from = splitIndex < 1 ? splitIndex - 1 : splitIndex;
            break;
        }

        // from still holds the caller's value when no marker was found, so explicit bounds re-read
        // the same range; the list is cleared first so it holds only the final range.
        if (from != -1) {
            intervalFound = new IntRange(from, intervalFound.end);
            result.clear();
            result.addAll(this.user.getDatabase().messageDao().getMessagesInRange(conversation.getId(), intervalFound.start, intervalFound.end));
        }
        return intervalFound;
    }

    private ChatRoom getConversation(String name) {
        return this.user.getDatabase().chatDao().getMessageByKey(name, false);
    }

    /**
     * A missing or empty "OutMessages" gives an empty map. Records with any of the three flag sets
     * are skipped, and the rest are keyed by getTitle(), with a later duplicate title replacing
     * the earlier.
     */
    private Map<String, ConversationItem> collectUpdates(Bundle args, ChatController session) {
        ArrayList<Integer> idList = args.getIntegerArrayList("OutMessages");
        if (idList == null || idList.size() == 0)
            return new HashMap<>();
        Map<String, ConversationItem> map = new HashMap<>();
        List<ConversationItem> recs = this.user.getDatabase().messageDao().getItemsByIds(session.getChatInfo().getId(), idList);
        for (ConversationItem rec : recs) {
            if (ignoredTypes.hasAnyFlag(rec.getFlags()) || hiddenTypes.hasAnyFlag(rec.getFlags()) || systemTypes.hasAnyFlag(rec.getFlags()))
                continue;
            map.put(rec.getTitle(), rec);
        }
        return map;
    }

    /**
     * updateBounds runs first for each record. A record is kept only if it is not a status record,
     * not pending from the current user, not attached and not system.
     */
    private Map<String, com.zenvitor.language.android.chatitem.ChatMessage> collectGroupUpdates(Bundle args, ChatBaseHost session) {
        LatestMessageHolder lastMessage = new LatestMessageHolder();
        ConversationItem lastRec = null;
        ArrayList<Integer> ids = args.getIntegerArrayList("OutMessages");
        if (ids == null || ids.size() == 0)
            return new HashMap<>();
        Map<String, com.zenvitor.language.android.chatitem.ChatMessage> map = new HashMap<>();
        List<ConversationItem> recs = this.user.getDatabase().messageDao().getItemsByIds(session.getChatInfo().getId(), ids);
        for (ConversationItem rec : recs) {
            updateBounds(rec, session);
            // Order matters here: setReadonlyMode applies status records to the session, and
            // short-circuiting means setVisibility only sees the rest. setLatestMessage returns
            // false, so system records are never kept here; the one it remembers is added after
            // the loop.
            if (!setReadonlyMode(rec, session)
                    && !isPendingFrom(rec, session.getProfile().getUserId())
                    && !setVisibility(rec, lastRec)
                    && (!isSystemType(rec) || setLatestMessage(session, rec, lastMessage))) {
                map.put(rec.getTitle(), ChatCell.createCell(rec, this.user, session));
                lastRec = rec;
            }
        }
        if (lastMessage.hasMessage())
            map.put(lastMessage.getMessage().getTitle(), ChatCell.createCell(lastMessage.getMessage(), this.user, session));
        return map;
    }

    /**
     * Matches the user's own records with rank 4 and reason 1; any exception, such as from a null
     * label, is logged and counts as not pending.
     */
    private boolean isPendingFrom(ConversationItem rec, String userId) {
        try {
            return rec.getLabel().equals(userId)
                    && rec.getRank() == 4
                    && rec.getDetail(false).getReason() == 1;
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return false;
    }

    private boolean setReadonlyMode(ConversationItem rec, ChatBaseHost session) {
        boolean hasFlag = ignoredTypes.hasAnyFlag(rec.getFlags());
        if (hasFlag)
            applyStatus(rec, session);
        return hasFlag;
    }

    /**
     * An attached record is added as a child of the last kept record, or dropped when there is
     * none; either way it is reported as handled.
     */
    private boolean setVisibility(ConversationItem rec, ConversationItem lastRec) {
        boolean hasFlag = hiddenTypes.hasAnyFlag(rec.getFlags());
        if (hasFlag) {
            if (lastRec != null)
                lastRec.addChild(rec);
        }
        return hasFlag;
    }

    private boolean isSystemType(ConversationItem rec) {
        return systemTypes.hasAnyFlag(rec.getFlags());
    }

    /**
     * Remembers a record of rank 2 and weight 2, labelled with the current user, whose getKind()
     * equals the room's unread count and whose getSize() beats the held one; sizes 3, 7, 5 in turn
     * leave 7. It returns false in every case.
     */
    private boolean setLatestMessage(ChatBaseHost session, ConversationItem rec, LatestMessageHolder lastMessage) {
        if (rec.getRank() == 2
                && rec.getWeight() == 2
                && rec.getLabel().compareTo(this.user.getUserId()) == 0
                && this.session.getChatInfo().getUnreadCount() == rec.getKind()
                && rec.getSize() > lastMessage.getLastId())
            lastMessage.setMessage(rec);
        return false;
    }

    private List<ConversationItem> sortByTime(List<ConversationItem> list) {
        List<ConversationItem> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((ConversationItem) o1, (ConversationItem) o2);
            }

            public int compareItems(ConversationItem a, ConversationItem b) {
                int delta = a.getSize() - b.getSize();
                return delta == 0 ? a.compareDate(b.getDate()) : delta;
            }
        });
        return sorted;
    }

    /**
     * Checking that there are no gaps of messages in a range
     */
    private Pair<Boolean, IntRange> checkRange(List<ConversationItem> records, IntRange interval) {
        // Too few records for the interval, or none at all, means incomplete with the interval
        // unchanged.
        List<ConversationItem> sorted = sortByTime(records);
        if (records.size() == 0 || sorted.size() < interval.length())
            return new Pair<Boolean, IntRange>(false, interval);

        // total starts at interval.length() + 1 and drops once per distinct in-range getKind()
        // value; visited marks the positions already counted.
        int total = interval.length() + 1;
        int[] visited = new int[total];

        boolean hasChanged = false;
        boolean isEmpty = this.session.getLastItem() == null && this.session.getFirstItem() == null;
        // counter is 0 only when the session holds neither a first nor a last item.
        int counter = isEmpty ? 0 : 1;
        for (ConversationItem rec : sorted) {
            if (rec.getKind() < interval.start || rec.getKind() > interval.end)
                continue;

            // In that empty session, a HISTORY_START record with an odd rank ends the scan and
            // marks the range complete.
            if (isEmpty && counter == 0 && rec.getFlags() == Flags.HISTORY_START && (rec.getRank() & 1) == 1) {
                total = 0;
                counter = 1;
                break;
            }
            int position = rec.getKind() - interval.start;
            if (visited[position] != 0)
                continue;

            visited[position] = 1;
            --total;
        }
        // Without loaded history, extend the range back to the last split marker
        if (counter == 0 && sorted.size() > 0) {
            int lastPosition = -1;
            for (int i = sorted.size() - 1; i >= 0; --i) {
                lastPosition = sorted.get(i).getDetail(false).getFirstIndex();
                if (lastPosition > 0)
                    break;
            }
            if (interval.start > 1) {
                lastPosition = lastPosition == -1 ? interval.start - 30 : lastPosition;
                lastPosition = lastPosition < 1 ? 1 : lastPosition;
                interval = new IntRange(lastPosition, interval.end);
                ++total;
            }
        } else {
            // When the session already has items, total is zeroed, so any interval passing the
            // size check counts as complete.
            total = 0;
        }
        // hasChanged stays false, so first is true only when total is zero.
        return new Pair<>(total == 0 ? true : hasChanged, interval);
    }

    /**
     * Each record accepted by acceptMessage and carrying none of the three flag sets becomes one
     * chat cell; the session is cast to ChatBaseHost for this.
     */
    private void addVisible(List<ConversationItem> records, ChatController session, MessageBatch result) {
        for (ConversationItem record : records) {
            if (!acceptMessage(record, session))
                continue;

            if (systemTypes.hasAnyFlag(record.getFlags())
                    || ignoredTypes.hasAnyFlag(record.getFlags())
                    || hiddenTypes.hasAnyFlag(record.getFlags()))
                continue;

            // As MessageLoader: each shown record becomes a chat cell.
            result.addMessage(ChatCell.createCell(record, user, (ChatBaseHost) session));
        }
    }

    private void appendItems(List<ConversationItem> records, ChatBaseHost session, MessageBatch result) {
        if (result.getDirection() == Direction.FORWARD)
            appendForward(records, session, result);
        else
            appendBackward(records, session, result);
    }

    /**
     * Walks records in list order, reporting each accepted one to onItemRemoved before the skip
     * checks. The remembered latest system record is appended after all others.
     */
    private void appendForward(List<ConversationItem> records, ChatBaseHost session, MessageBatch result) {
        LatestMessageHolder messageHolder = new LatestMessageHolder();
        ConversationItem lastRec = null;
        RemovedMessagesGroup removedHolder = null;
        CallChatItem callHolder = null;
        for (ConversationItem record : records) {
            if (!acceptMessage(record, session))
                continue;

            session.onItemRemoved(record);
            // System records are always skipped here because setLatestMessage returns false; the
            // call only lets it remember one.
            if (session.isSent(record)
                    || (isSystemType(record) && !setLatestMessage(session, record, messageHolder))
                    || setReadonlyMode(record, session)
                    || isPendingFrom(record, session.getProfile().getUserId())
                    || setVisibility(record, lastRec))
                continue;

            // Deleted records still go through, and their getSize() value is passed to
            // onPositionChanged.
            if (record.isDeleted()) {
                session.onPositionChanged(record.getSize());
            }
            // A null message body adds a header and breaks any running attention group or call
            // merge.
            if (!(null != session.getMessageBody(record))) {
                result.addMessage(session.getMessageHeader(record));
                removedHolder = null;
                callHolder = null;
            }
            // Consecutive records from an owner with role 1 that need attention or have
            // undelivered parts share one group item. That item is created with -100 and added at
            // its first member.
            if (record.getOwner().getRole() == 1
                    && (record.needsAttention() || record.hasUndelivered())) {
                if (removedHolder == null) {
                    removedHolder = ChatCell.createBlankItem(this.user, -100);
                    result.addMessage(removedHolder);
                }
                removedHolder.addMessage(record);
                callHolder = null;
            } else if ((record.getFlags() & Flags.CALL) == Flags.CALL) {
                CallChatItem callHolderCurrent = (CallChatItem) ChatCell.createCell(record, this.user, session);
                if (callHolder == null) {
                    result.addMessage(callHolderCurrent);
                } else {
                    if (!callHolder.tryMerge(callHolderCurrent)) {
                        result.addMessage(callHolderCurrent);
                    } else {
                        callHolderCurrent = callHolder;
                    }
                }
                removedHolder = null;
                callHolder = callHolderCurrent;
            } else {
                result.addMessage(ChatCell.createCell(record, this.user, session));
                removedHolder = null;
                callHolder = null;
            }
            lastRec = record;
        }
        if (messageHolder.hasMessage()) {
            result.addMessage(ChatCell.createCell(messageHolder.getMessage(), this.user, session));
        }
    }

    /**
     * Same pass as appendForward, except a header is added whenever getMessageText changes from
     * the previous kept record's text.
     */
    private void appendBackward(List<ConversationItem> records, ChatBaseHost session, MessageBatch result) {
        LatestMessageHolder messageHolder = new LatestMessageHolder();
        RemovedMessagesGroup removedHolder = null;
        CallChatItem callHolder = null;
        String headerLabel = "";
        ConversationItem lastRec = null;
        for (ConversationItem record : records) {
            if (!acceptMessage(record, session))
                continue;

            session.onItemRemoved(record);
            if (session.isSent(record)
                    || (isSystemType(record) && !setLatestMessage(session, record, messageHolder))
                    || setReadonlyMode(record, session)
                    || isPendingFrom(record, session.getProfile().getUserId())
                    || setVisibility(record, lastRec))
                continue;

            if (record.isDeleted()) {
                session.onPositionChanged(record.getSize());
            }
            String label = session.getMessageText(record);
            // headerLabel starts empty, so texts A, A, B give headers before the first A and
            // before B.
            if (!headerLabel.equals(label)) {
                headerLabel = label;
                result.addMessage(session.getMessageHeader(record));
                removedHolder = null;
                callHolder = null;
            }
            if (record.getOwner().getRole() == 1
                    && (record.needsAttention() || record.hasUndelivered())) {
                if (removedHolder == null) {
                    removedHolder = ChatCell.createBlankItem(this.user, -100);
                    result.addMessage(removedHolder);
                }
                removedHolder.addMessage(record);
                callHolder = null;
            } else if ((record.getFlags() & Flags.CALL) == Flags.CALL) {
                CallChatItem callHolderCurrent = (CallChatItem) ChatCell.createCell(record, this.user, session);
                if (callHolder == null) {
                    result.addMessage(callHolderCurrent);
                } else {
                    if (!callHolder.tryMerge(callHolderCurrent)) {
                        result.addMessage(callHolderCurrent);
                    } else {
                        callHolderCurrent = callHolder;
                    }
                }
                removedHolder = null;
                callHolder = callHolderCurrent;
            } else {
                result.addMessage(ChatCell.createCell(record, this.user, session));
                removedHolder = null;
                callHolder = null;
            }
            lastRec = record;
        }
        if (messageHolder.hasMessage()) {
            result.addMessage(ChatCell.createCell(messageHolder.getMessage(), this.user, session));
        }
    }

    /**
     * Records the session has not read are rejected, and those with getSize() of 0 or below are
     * accepted untouched. Others go to session.acceptMessage when below the first item's getSize()
     * and to session.deleteItem when above the last item's; a missing item counts as exceeded.
     */
    private boolean acceptMessage(ConversationItem rec, ChatController session) {
        if (!session.isRead(rec))
            return false;

        if (rec.getSize() <= 0)
            return true;

        ConversationItem firstItem = session.getFirstItem();
        if (firstItem == null || rec.getSize() < firstItem.getSize())
            session.acceptMessage(rec);

        ConversationItem lastItem = session.getLastItem();
        if (lastItem == null || rec.getSize() > lastItem.getSize())
            session.deleteItem(rec);

        return true;
    }

    private boolean updateBounds(ConversationItem rec, ChatController session) {
        boolean isChanged = false;
        // Runs the same bound updates only for records with positive getSize() that the session
        // reports as deleted, returning whether one ran; every other record returns true.
        if (rec.getSize() > 0 && this.session.isDeleted(rec)) {
            ConversationItem firstItem = session.getFirstItem();
            if (firstItem == null || rec.getSize() < firstItem.getSize()) {
                session.acceptMessage(rec);
                isChanged = true;
            }
            ConversationItem lastItem = session.getLastItem();
            if (lastItem == null || rec.getSize() > lastItem.getSize()) {
                session.deleteItem(rec);
                isChanged = true;
            }
            return isChanged;
        }
        return true;
    }

    private static void applyStatus(ConversationItem rec, ChatBaseHost session) {
        try {
            // Exceptions from onChatEvent are logged so one failing status record does not stop
            // the surrounding loop.
            session.onChatEvent(rec);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Holds at most one record. getLastId is 0 while empty, so the first candidate with a positive
     * getSize() is taken.
     */
    private static class LatestMessageHolder {
        private ConversationItem message;

        boolean hasMessage() {
            return this.message != null;
        }

        public ConversationItem getMessage() {
            return this.message;
        }

        public void setMessage(ConversationItem message) {
            this.message = message;
        }

        public int getLastId() {
            return this.message != null ? this.message.getSize() : 0;
        }
    }
}
