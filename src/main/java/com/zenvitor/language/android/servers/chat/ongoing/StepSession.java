/*
 * Tracks one two-player game step in a chat. It collects game conversation items, adopts the
 * newest acceptable status item as the current step, and keeps that step's entries sorted, both
 * overall and per player. New data arrives through applyMessages, addEntries or
 * applyLoadedMessages, which split items into status and other entries and pass them to
 * rebuildFromGroups; mergeEntries updates items already held, matched by title. Switching to a
 * newer step goes through resetTo, which clears all derived state. Each player's phrase list is
 * then loaded through PhraseListLoader, and onLoaded notifies the Listener once every registered
 * player's list is ready.
 */
package com.zenvitor.language.android.servers.chat.ongoing;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.chatitem.ChatItemBase2;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.android.common.list.ContentFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class StepSession implements PhraseListLoader.PhraseListener {
    public interface Listener {
        void onFinished();
    }

    /**
     * Sorts by date, except that an item whose getSize() is below 1 sorts after numbered ones. For
     * sizes 7 and 0, 7 > 0 returns -1, so the numbered item comes first; two unnumbered items of
     * equal size compare as 0.
     */
    private static final Comparator<ConversationItem> stepOrder = new Comparator<ConversationItem>() {
        @Override
        public int compare(ConversationItem lhs, ConversationItem rhs) {
            return compareItems(lhs, rhs);
        }

        public int compareItems(ConversationItem left, ConversationItem right) {
            if (left.getSize() < 1 || right.getSize() < 1)
                return left.getSize() == right.getSize() ? 0 : left.getSize() > right.getSize() ? -1 : 1;
            return left.compareDate(right.getDate());
        }
    };

    private Listener listener;
    private String ownText;
    private String ownLanguage;
    private String otherLanguage;
    private String otherText;
    private int ownId;
    private int otherId;
    private ProfileSession profile;
    /**
     * Number of the newest step seen. The value -1 means no step has been adopted yet;
     * rebuildFromGroups uses that case to set hasData and to accept the first status item.
     * applyLoadedMessages ignores items whose relGameId is below this value.
     */
    private int lastId = -1;
    private int minValue;
    private int maxValue;
    private String otherName;
    private String ownName;
    private List<ContentFlag> availableTypes;
    private ProfileDetails otherProfile;
    private boolean hasData;
    /**
     * Phrase style of the current step, copied in resetTo; null while there is no current step.
     */
    private Integer status;
    private List<Integer> questionIds;
    private ProfileDetails ownProfile;
    private ConversationItem current;
    private ConversationItem questionStep;
    private ConversationItem answerStep;
    /**
     * Keyed by player id: sessions holds one PhraseListLoader per player, and entriesById holds
     * the item that supplies that player's phrase book data.
     */
    private SparseArray<PhraseListLoader> sessions;
    private SparseArray<ConversationItem> entriesById;
    private List<ConversationItem> entries;
    private String myLanguage;
    private String partnerLanguage;
    /**
     * Index from item number to item. getIndexedEntries fills it lazily and resetTo clears it.
     */
    private SparseArray<ConversationItem> tailById;
    /**
     * Per-player entry lists, keyed by ownId or otherId and created on demand by getEntriesOfKind.
     */
    private SparseArray<List<ConversationItem>> entriesByKind;
    private boolean isTestMode;

    public StepSession(ProfileSession profile, ProfileDetails owner, ProfileDetails partner) {
        this.ownId = owner.getId();
        this.otherId = partner.getId();
        this.ownProfile = owner;
        this.otherId = partner.getId();
        this.ownName = owner.getName();
        this.otherName = partner.getName();
        this.otherProfile = partner;

        this.sessions = new SparseArray<PhraseListLoader>();
        this.entriesById = new SparseArray<ConversationItem>();
        this.entries = new ArrayList<ConversationItem>();
        this.tailById = new SparseArray<ConversationItem>();
        this.entriesByKind = new SparseArray<List<ConversationItem>>();
        // Test mode is fixed at construction and depends only on the partner's name matching this
        // exact string; the partner name must not be null.
        this.isTestMode = partner.getName().equals("1234");
        this.profile = profile;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<ConversationItem> getEntries() {
        return entries;
    }

    public Integer getStatus() {
        return status;
    }

    public String getOwnText() {
        return ownText;
    }

    public String getOtherText() {
        return otherText;
    }

    public String getOwnLanguage() {
        return ownLanguage;
    }

    public String getOtherLanguage() {
        return otherLanguage;
    }

    public boolean isHasData() {
        return hasData;
    }

    public int getOwnId() {
        return ownId;
    }

    public String getOwnName() {
        return ownName;
    }

    public int getOtherId() {
        return otherId;
    }

    public String getOtherName() {
        return otherName;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public ConversationItem getQuestionStep() {
        return questionStep;
    }

    public ConversationItem getCurrent() {
        return current;
    }

    /**
     * Like getCurrentId, this reads current directly, so callers check hasCurrent first.
     */
    public int getCurrentOrder() {
        return current.getKind();
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public boolean hasCurrent() {
        return current != null;
    }

    /**
     * The lowest message number (getSize()) of the steps; 0 when no step has one.
     */
    public int getFirstNumber() {
        int first = 0;
        for (ConversationItem entry : entries) {
            if (entry.getSize() >= 1 && (first == 0 || entry.getSize() < first))
                first = entry.getSize();
        }
        return first;
    }

    public boolean hasPendingEntry() {
        if (entries.isEmpty())
            return false;
        // stepOrder sorts unnumbered items to the end, so checking the last entry is enough to
        // find one that still has no number. An entry whose kind is below 1 also counts as
        // pending.
        ConversationItem last = entries.get(entries.size() - 1);
        return last.getSize() < 1 || last.getKind() < 1;
    }

    public int getCurrentId() {
        return current.getSize();
    }

    public boolean hasAnswerStep() {
        return hasCurrent() && answerStep != null;
    }

    public boolean isSameText() {
        // ownText is null after a reset, or when only the partner's phrase book data has been
        // read, so this needs a current step with the own player's data.
        return ownText.equals(otherText);
    }

    public void reset() {
        resetTo(null);
    }

    public List<ContentFlag> getAvailableTypes() {
        // Built once per step and cached until resetTo clears it. Easy and medium phrase styles
        // both allow transcription and text; any other style allows text only. With no current
        // step, no status, or status NONE, null is returned and nothing is cached.
        if (availableTypes == null) {
            if (current == null || status == null || status == ChatEnums.Difficulty.NONE.getValue())
                return null;

            availableTypes = new ArrayList<ContentFlag>();
            int ps = current.getDetail(false).getPhraseStyle();
            if (ps == ChatEnums.Difficulty.EASY.getValue()) {
                availableTypes.add(ContentFlag.TRANSCRIPTION);
                availableTypes.add(ContentFlag.TEXT);
            } else if (ps == ChatEnums.Difficulty.MEDIUM.getValue()) {
                availableTypes.add(ContentFlag.TRANSCRIPTION);
                availableTypes.add(ContentFlag.TEXT);
            } else {
                availableTypes.add(ContentFlag.TEXT);
            }
        }

        return availableTypes;
    }

    public String getMyLanguage() {
        // The code is re-read on every call. If reading it throws, the last good value is kept, or
        // "en" is used when there is none, and the exception is logged.
        try  {
            myLanguage = ownProfile.getLanguage().getCode();
        } catch (Exception me) {
            if (TextUtils.isEmpty(myLanguage))
                myLanguage = "en";
            AppLogger.logThrowable(me);
        }

        return myLanguage;
    }

    public String getPartnerLanguage() {
        // Same fallback as getMyLanguage, applied to the partner's profile.
        try {
            partnerLanguage = otherProfile.getLanguage().getCode();
        } catch (Exception me) {
            if (TextUtils.isEmpty(partnerLanguage)) {
                partnerLanguage = "en";
            }
            AppLogger.logThrowable(me);
        }
        return partnerLanguage;
    }

    public List<ConversationItem> getEntriesOfKind(int kind) {
        // The first request for a key creates and stores an empty list. The returned list is the
        // live one that rebuildFromGroups and mergeEntries add to and sort.
        List<ConversationItem> entriesOfKind = entriesByKind.get(kind);
        if (entriesOfKind == null) {
            entriesOfKind = new ArrayList<ConversationItem>();
            entriesByKind.put(kind, entriesOfKind);
        }
        return entriesOfKind;
    }

    public void addEntries(List<ConversationItem> newEntries) {
        // New items go through the same grouping and step selection as in applyMessages, without
        // the timeline handling.
        SparseArray<List<ConversationItem>> updated = groupByKind(newEntries);
        rebuildFromGroups(updated);
    }

    public void applyMessages(List<ChatEntry> messages) {
        List<ChatMessage2> timeline = new ArrayList<ChatMessage2>();
        List<ConversationItem> gameMessages = new ArrayList<ConversationItem>();
        // Timeline entries are not steps. They are set aside here and, once the game items have
        // been added, attached to the step item that has the same number.
        for (ChatEntry message : messages) {
            if (message.isTimelineEntry()) {
                timeline.add((ChatMessage2) message);
                continue;
            }

            gameMessages.add(new ConversationItem((ChatMessage) message));
        }

        SparseArray<List<ConversationItem>> grouped = groupByKind(gameMessages);
        rebuildFromGroups(grouped);

        SparseArray<ConversationItem> lookup = getIndexedEntries();
        if (timeline.size() > 0 && lookup.size() > 0) {
            for (ChatMessage2 timelineItem : timeline) {
                // A timeline item whose number matches no indexed entry is dropped.
                ConversationItem related = lookup.get(timelineItem.getSize());
                if (related != null)
                    related.addMessage(timelineItem);
            }
        }
    }

    private SparseArray<ConversationItem> getIndexedEntries() {
        // Walks from the end and stops at the first number already indexed, so only entries added
        // since the last indexing are visited. Unnumbered entries are never indexed; while any
        // exist, this size check stays true and the tail is scanned again on each call.
        if (tailById.size() < entries.size()) {
            for (int i = entries.size() - 1; i >= 0; --i) {
                ConversationItem entry = entries.get(i);
                if (entry.getSize() > 0) {
                    if (tailById.get(entry.getSize()) != null)
                        break;
                    tailById.put(entry.getSize(), entry);
                }
            }
        }
        return tailById;
    }

    public void applyLoadedMessages(MessageBatch items) {
        // Returns without changes when the batch is null or when both its list and its map are
        // empty.
        if (items == null || (items.getMessages() == null || items.getMessages().isEmpty()) && (items.getMessageMap() == null || items.getMessageMap().isEmpty()))
            return;

        Pair<Set<String>, Set<Integer>> keySets = collectKeys();
        List<ConversationItem> newItems = null;
        List<com.zenvitor.language.android.chatitem.ChatMessage> messages = items.getMessages();
        Map<String, ConversationItem> itemsToMerge = null;

        if (messages != null && !messages.isEmpty()) {
            newItems = new ArrayList<ConversationItem>();
            // The list is read from its end and stops at the first item from a game older than
            // lastId, so only the trailing run of current items is taken. Items that are not
            // messages are skipped without stopping the loop.
            for (int i = messages.size() - 1; i >= 0; --i) {
                com.zenvitor.language.android.chatitem.ChatMessage message = messages.get(i);
                if (!message.isMessage())
                    continue;

                ConversationItem session = ((ChatItemBase2) message).getSession3();
                if (session.getDetail(false).getRelGameId() < lastId)
                    break;

                newItems.add(session);
            }
        }
        Map<String, com.zenvitor.language.android.chatitem.ChatMessage> mappedItems = items.getMessageMap();
        if (mappedItems != null && !mappedItems.isEmpty()) {
            itemsToMerge =  new HashMap<String, ConversationItem>();
            for (com.zenvitor.language.android.chatitem.ChatMessage message : mappedItems.values()) {
                ConversationItem session = ((ChatItemBase2) message).getSession3();
                // Map values come in no set order, so an older item is skipped rather than ending
                // the loop.
                if (session.getDetail(false).getRelGameId() < lastId)
                    continue;

                // An item already held (same title, or same positive number) or still unnumbered
                // becomes an update keyed by title. Only unknown numbered items count as new.
                if (keySets.first.contains(session.getTitle()) || session.getSize() <= 0 || keySets.second.contains(session.getSize())) {
                    itemsToMerge.put(session.getTitle(), session);
                    continue;
                }

                if (newItems == null)
                    newItems = new ArrayList<ConversationItem>();
                newItems.add(session);
            }
        }

        boolean hasNew = newItems != null && !newItems.isEmpty();
        boolean hasUpdates = itemsToMerge != null && !itemsToMerge.isEmpty();
        if (!hasNew && !hasUpdates)
            return;

        if (hasNew) {
            // Items taken from the list were not checked against the held keys above, so each is
            // checked here. A known item is moved to the updates, unless an update with the same
            // title already came from the map, in which case the map's update is kept.
            for (int i = newItems.size() - 1; i >= 0; --i) {
                ConversationItem item = newItems.get(i);
                if (item.getSize() > 0 && keySets.second.contains(item.getSize()) || keySets.first.contains(item.getTitle())) {
                    newItems.remove(i);
                    if (!hasUpdates) {
                        itemsToMerge = new HashMap<String, ConversationItem>();
                        hasUpdates = true;
                    }
                    if (!itemsToMerge.containsKey(item.getTitle()))
                        itemsToMerge.put(item.getTitle(), item);
                }
            }
        }
        // The remaining new items go through step selection first. mergeEntries then drops any
        // update whose title matches no held entry.
        if (hasNew && !newItems.isEmpty()) {
            SparseArray<List<ConversationItem>> updated = groupByKind(newItems);
            rebuildFromGroups(updated);
        }
        if (hasUpdates)
            mergeEntries(itemsToMerge);
    }

    private Pair<Set<String>, Set<Integer>> collectKeys() {
        Set<String> keysTitle = new HashSet<String>();
        Set<Integer> kesIds = new HashSet<Integer>();
        for (ConversationItem entry : entries) {
            keysTitle.add(entry.getTitle());
            if (entry.getSize() > 0)
                kesIds.add(entry.getSize());
        }

        // Titles of all held entries, plus the numbers of those with a positive number. Callers
        // use these sets to tell known items from new ones.
        return new Pair(keysTitle, kesIds);
    }

    public void replaceEntries(List<ChatEntry> messages) {
        Map<String, ConversationItem> updatesByTitle = new HashMap<String, ConversationItem>();
        // A later message with the same title replaces an earlier one in the map, so only the last
        // one per title is applied.
        for (ChatEntry message : messages) {
            if (!message.isTimelineEntry())
                updatesByTitle.put(message.getTitle(), new ConversationItem((ChatMessage) message));
        }

        mergeEntries(updatesByTitle);
    }

    public void mergeEntries(Map<String, ConversationItem> updatesByTitle) {
        // While no entries are held, updates are discarded rather than added as new entries.
        if (updatesByTitle == null || updatesByTitle.isEmpty() || entries.isEmpty())
            return;

        // An update for the current step can carry a newer number, which raises lastId; it never
        // lowers it. Example: lastId 12 and an update of size 15 give 15.
        if (current != null) {
            ConversationItem savedCurrent = updatesByTitle.get(current.getTitle());
            if (savedCurrent != null)
                lastId = Math.max(savedCurrent.getSize(), lastId);
        }
        // Walks from the newest entry and removes each update once used. Each title is applied to
        // at most one entry, the newest one with that title, and the walk ends early once every
        // update has been used.
        ListIterator<ConversationItem> iterator = entries.listIterator(entries.size());
        while (iterator.hasPrevious() && !updatesByTitle.isEmpty()) {
            ConversationItem entry = iterator.previous();
            ConversationItem update = updatesByTitle.remove(entry.getTitle());
            if (update != null)
                entry.copyFrom(update);
        }

        // copyFrom can change dates and numbers, so the main list and both per-player lists are
        // sorted again. The per-player lists hold items that are also in entries.
        Collections.sort(entries, stepOrder);
        Collections.sort(getEntriesOfKind(ownId), stepOrder);
        Collections.sort(getEntriesOfKind(otherId), stepOrder);
    }

    private void rebuildFromGroups(SparseArray<List<ConversationItem>> updated) {
        // hasData is decided only while no step has been adopted, based on whether this batch held
        // any item.
        if (lastId == -1)
            hasData = updated.size() > 0;
        ConversationItem stepCandidate = current;
        List<ConversationItem> status = updated.get(0);
        ConversationItem resolvedStatus;
        if (status != null && !status.isEmpty()) {
            resolvedStatus = status.get(status.size() - 1);
            // Only the last status item of the batch is considered. It becomes the candidate when
            // it is newer than the current step and also has a kind below 1, or no step has been
            // adopted yet, or its number exceeds lastId. Example: current 10, lastId 10, and a
            // status item 12 of kind 1 give 10 < 12 twice, so 12 is taken and lastId becomes 12.
            if ((stepCandidate == null || stepCandidate.getSize() < resolvedStatus.getSize())
                    && (resolvedStatus.getKind() < 1 || lastId == -1 || lastId < (resolvedStatus.getSize()))) {
                stepCandidate = resolvedStatus;
                lastId = Math.max(resolvedStatus.getSize(), lastId);
            }
        } else
            resolvedStatus = null;

        boolean accepted = false;
        List<ConversationItem> collectedEntries = new ArrayList<ConversationItem>();
        if (stepCandidate != null) {
            List<ConversationItem> stepItems = updated.get(1);
            if (stepItems != null && !stepItems.isEmpty()) {
                List<ConversationItem> ownItems = new ArrayList<ConversationItem>();
                List<ConversationItem> partnerItems = new ArrayList<ConversationItem>();
                Pair<Set<String>, Set<Integer>> keySets = collectKeys();
                ConversationItem startStepStatus = null;
                ConversationItem lastStepStatus = null;
                ConversationItem questionStepStatus = null;
                // walk back over the newest items that belong to the candidate step
                for (int i = stepItems.size() - 1; i >= 0; --i) {
                    ConversationItem item = stepItems.get(i);
                    // Stops at the first item that belongs to a step other than the candidate's
                    // number, so only the trailing run of that step is used.
                    if (item.getDetail(false).getRelGameId() != stepCandidate.getSize())
                        break;
                    if (item.getSize() > 0 && keySets.second.contains(item.getSize())
                            || keySets.first.contains(item.getTitle()))
                        continue;

                    // Step status items are classified by rank, keeping the first of each rank met
                    // from the end, which is the newest. Only these items go to the per-player
                    // lists, by matching getCount against the two player ids. Inserting at index 0
                    // keeps the batch's order.
                    if ((item.getFlags() & Flags.STEP_STATUS_FLAG) == Flags.STEP_STATUS_FLAG) {
                        if (startStepStatus == null && item.getRank() == ChatEnums.GameInfoStepType.START_STATUS.getValue())
                            startStepStatus = item;
                        else if (lastStepStatus == null && item.getRank() == ChatEnums.GameInfoStepType.FINISH_STEP_STATUS.getValue())
                            lastStepStatus = item;
                        else if (questionStepStatus == null && item.getRank() == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue())
                            questionStepStatus = item;
                        if (item.getCount() == ownId)
                            ownItems.add(0, item);
                        else if (item.getCount() == otherId)
                            partnerItems.add(0, item);
                    }
                    accepted = true;
                    collectedEntries.add(0, item);
                }
                // When a finish status is present, the session does not switch to the candidate
                // and ignores the start and question items; the collected items are appended only
                // if a current step already exists.
                if (lastStepStatus == null) {
                    if (current == null || current.getSize() < stepCandidate.getSize()) {
                        // resetTo empties entries, so the candidate is put first in the collected
                        // list and re-added together with its items.
                        resetTo(stepCandidate);
                        collectedEntries.add(0, stepCandidate);
                    }
                    if (startStepStatus != null)
                        setLastAnswer(startStepStatus);
                    if (questionStepStatus != null) {
                        // A question status replaces the held one only when it has a higher
                        // question number, and it brings its own question id list with it.
                        if (questionStep == null || questionStep.getDetail(false).getQueNum() < questionStepStatus.getDetail(false).getQueNum()) {
                            questionStep = questionStepStatus;
                            questionIds = questionStep.getDetail(false).getQueSaltIx();
                        }
                    }
                }
                if (current != null) {
                    entries.addAll(collectedEntries);
                    Collections.sort(entries, stepOrder);

                    List<ConversationItem> player = getEntriesOfKind(ownId);
                    player.addAll(ownItems);
                    Collections.sort(player, stepOrder);

                    List<ConversationItem> partner = getEntriesOfKind(otherId);
                    partner.addAll(partnerItems);
                    Collections.sort(partner, stepOrder);
                }
            }
        }

        // When the batch held no new item for the candidate's step, a newer candidate is still
        // adopted on its own.
        if (!accepted && stepCandidate != null && (current == null || current.getSize() < stepCandidate.getSize())) {
            resetTo(stepCandidate);
            collectedEntries.add(0, stepCandidate);
            entries.addAll(collectedEntries);
            Collections.sort(entries, stepOrder);
        }
    }

    private void setLastAnswer(ConversationItem item) {
        // Keeps only the newest start status, by number. It is registered for its player in
        // entriesById so that getSession can build that player's phrase list, and its texts and
        // levels are read the same way as the current step's.
        if (answerStep == null || answerStep.getSize() < item.getSize()) {
            answerStep = item;
            entriesById.put(answerStep.getCount(), answerStep);
            fillTexts(answerStep);
            getSession(answerStep.getCount());
            readLevels(answerStep);
        }
    }

    private void fillTexts(ConversationItem item) {
        PhraseBookItem book = item.getDetail(false);
        // An item from any player other than the own one fills the partner's fields.
        if (item.getCount() == ownId) {
            ownText = book.getPbLocale();
            ownLanguage = book.getUserLang();
        } else {
            otherText = book.getPbLocale();
            otherLanguage = book.getUserLang();
        }
    }

    // status entries go under key 0, all other entries under key 1
    private SparseArray<List<ConversationItem>> groupByKind(List<ConversationItem> messages) {
        SparseArray<List<ConversationItem>> grouped = new SparseArray<List<ConversationItem>>();
        for (ConversationItem message : messages) {
            if ((message.getFlags() & Flags.STATUS_FLAG) == Flags.STATUS_FLAG) {
                if (grouped.get(0) == null)
                    grouped.put(0, new ArrayList<ConversationItem>());
                grouped.get(0).add(message);
            } else {
                if (grouped.get(1) == null)
                    grouped.put(1, new ArrayList<ConversationItem>());
                grouped.get(1).add(message);
            }
        }
        return grouped;
    }

    private void resetTo(ConversationItem entry) {
        current = entry;
        answerStep = null;
        questionStep = null;
        questionIds = null;
        status = null;
        minValue = 0;
        maxValue = 0;
        availableTypes = null;

        ownLanguage = null;
        ownText = null;

        otherText = null;
        otherLanguage = null;

        // All of these collections belong to a single step, so they are emptied whenever the step
        // changes, including the entries list itself.
        entriesById.clear();
        sessions.clear();
        entries.clear();
        tailById.clear();
        entriesByKind.clear();

        // The new step's player is registered first. The getSession call here only starts loading,
        // and its result is not used. When entry is null, lastId keeps its value.
        if (current != null) {
            lastId = current.getSize();
            status = current.getDetail(false).getPhraseStyle();
            entriesById.put(current.getCount(), current);
            fillTexts(current);
            getSession(current.getCount());
            readLevels(current);
        } else {
            entriesById.clear();
        }
    }

    private void readLevels(ConversationItem step) {
        PhraseBookItem book = step.getDetail(false);
        // The own player's data always sets the range; the partner's data fills it only while both
        // values are still 0. Example: a partner step read first gives 3 to 9, a later own step
        // with 5 to 8 replaces it, and a later partner step leaves 5 to 8 unchanged.
        if (step.getCount() == ownId || minValue == 0 && maxValue == 0) {
            minValue = book.getPbId();
            maxValue = book.getCatId();
        }
    }

    public PhraseListLoader getSession(int userId) {
        if (current == null)
            return null;

        ConversationItem item = entriesById.get(userId);
        if (item == null)
            return null;

        int pbId = 0;
        int catId = 0;
        String pbLocale = "";
        String userLang = "";
        // Only status-flagged items or start statuses carry usable phrase book data. Any other
        // item, or one with a zero id or an empty locale or language, returns null without
        // loading.
        if ((item.getFlags() & Flags.STATUS_FLAG) == Flags.STATUS_FLAG || item.getRank() == ChatEnums.GameInfoStepType.START_STATUS.getValue()) {
            PhraseBookItem book = item.getDetail(false);
            pbId = book.getPbId();
            catId = book.getCatId();
            pbLocale = book.getPbLocale();
            userLang = book.getUserLang();
        }
        if (pbId == 0 || catId == 0 || TextUtils.isEmpty(pbLocale) || TextUtils.isEmpty(userLang))
            return null;

        // The first call for a player, or a call after the book or category has changed, starts a
        // new load and returns null; the loader reports back through onLoaded. A ready loader is
        // returned only on a later call.
        PhraseListLoader pList = sessions.get(userId);
        if (pList == null) {
            pList = new PhraseListLoader(profile, this, pbId, catId, pbLocale, userLang);
            sessions.put(userId, pList);
            pList.load();
            return null;
        }
        if (!pList.matches(pbId, catId)) {
            pList = new PhraseListLoader(profile, this, pbId, catId, pbLocale, userLang);
            sessions.put(userId, pList);
            pList.load();
            return null;
        }
        if (pList.isLoading())
            return null;
        // A loader that is neither loading nor ready is told to load again, so every call retries.
        if (!pList.isReady()) {
            pList.load();
            return null;
        }

        return pList;
    }

    @Override
    public void onLoaded() {
        // Each getSession call can start or restart a load. The listener fires only when every
        // registered player's list is ready; otherwise the next onLoaded checks again.
        for (int i = 0; i < entriesById.size(); ++i) {
            PhraseListLoader session = getSession(entriesById.keyAt(i));
            if (session == null)
                return;
        }

        if (listener != null)
            listener.onFinished();
    }
}
