/*
 * Feeds a RecyclerView with chat cells held in one ordered list, with an optional loading cell
 * fixed at adapter position 0, so adapter positions equal list indices plus getHeaderCount().
 * Cells arrive through addMessage for single outgoing messages and through addBatch for loaded
 * batches. Both route new items through an insertion step that walks each item backward using
 * isBefore, while batches loaded backward are placed in front of the current list. Updates keyed
 * by getKey are bound into existing cells before new items go in. Most changes end in
 * notifyDataSetChanged; resend events from cells are handled here, and other events go on to the
 * constructor's listener when one is set.
 */
package com.zenvitor.language.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.ChatItemBase2;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.DefaultChatItem;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.LoadingCell;
import com.zenvitor.language.android.chatitem.NewMessagesDivider;
import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.controllers.ChatCellBase;
import com.zenvitor.language.android.controllers.MessageViewFactory;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.ChatEnums.GameInfoStepType;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ChatAdapter2 extends RecyclerView.Adapter implements EventListener {

    // Resend the message and dispatch it again
    private static final int EVENT_MESSAGE_SEND = 200;
    // Resend the message without dispatching it
    private static final int EVENT_MESSAGE_SAVED = 201;
    /**
     * Event sent to the listener by addMessage and refreshList, carrying getTotalCount() minus two
     * as its target; e.g. with the loading header and four cells the value is 3.
     */
    private static final int EVENT_LIST_UPDATED = 100;
    /**
     * Event sent by MessageViewHolder when its context menu is built, with the holder itself as
     * the target.
     */
    private static final int EVENT_EXTRA_ACTION = 102;

    /**
     * Receives EVENT_LIST_UPDATED, EVENT_EXTRA_ACTION and every event that onEvent does not handle
     * itself.
     */
    private EventListener listener;
    private ChatContext context;
    /**
     * Adapter order of all cells without the loading header; prependMessages replaces this
     * reference with a new list, and getUnsyncedMessages hands out a copy.
     */
    private List<ChatMessage> messages;
    /**
     * Appended to the end of messages by an addBatch call that finds messages empty, without being
     * sorted.
     */
    private List<DefaultChatItem> sourceMessages;
    /**
     * When non-null it takes adapter position 0 and shifts every cell by one.
     */
    private LoadingCell loadingHeader;
    /**
     * Must be set through setViewFactory before the RecyclerView asks for any non-header view,
     * since onCreateViewHolder calls it without a null check.
     */
    private MessageViewFactory viewFactory;
    /**
     * Number of type -30 items in sourceMessages, recomputed on every setSourceMessages call.
     */
    private int specialCount;

    public ChatAdapter2(EventListener listener,
                        ChatContext context,
                        LoadingCell loadingHeader) {
        this.listener = listener;
        this.loadingHeader = loadingHeader;
        this.context = context;
        messages = new ArrayList<ChatMessage>();
    }

    public void setSourceMessages(List<DefaultChatItem> sourceMessages) {
        // Reset first so a null list leaves the count at zero rather than at the previous value.
        specialCount = 0;
        this.sourceMessages = sourceMessages;
        if (this.sourceMessages != null) {
            for (DefaultChatItem item : this.sourceMessages) {
                // Items of type -30 are counted so callers can read the total through
                // getFooterCount().
                if (item.getType() == -30) {
                    specialCount++;
                }
            }
        }
    }

    public int getFooterCount() {
        return specialCount;
    }

    public int getHeaderCount() {
        return loadingHeader != null ? 1 : 0;
    }

    /**
     * Returns the adapter itself so the call can be chained after the constructor.
     */
    public ChatAdapter2 setViewFactory(MessageViewFactory viewFactory) {
        this.viewFactory = viewFactory;
        return this;
    }

    /**
     * Returns a shallow copy, so callers can change the list without touching the adapter's own;
     * the cells themselves are shared.
     */
    public List<ChatMessage> getUnsyncedMessages() {
        return new ArrayList<ChatMessage>(messages);
    }

    /**
     * Get Count of chat cells
     */
    public int getMessageCount() {
        return messages.size();
    }

    /**
     * Get Count of all adapter cells
     */
    public int getTotalCount() {
        // The count from getFooterCount is not added; only the optional loading header is.
        return messages.size() + (loadingHeader != null ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    /**
     * Indexes into messages without the header offset; an out-of-range or negative position falls
     * back to the last cell, and only an empty list yields null. E.g. with three cells, position 7
     * returns the cell at index 2.
     */
    public ChatMessage getItemAt(int position) {
        if (messages.size() > position && position >= 0)
            return messages.get(position);
        if (messages.size() > 0)
            return messages.get(messages.size() - 1);
        return null;
    }

    /**
     * Same lookup as getItemAt, but any position outside 0 to size minus one yields null.
     */
    public ChatMessage getMessage(int position) {
        if (messages.size() > position && position >= 0)
            return messages.get(position);
        return null;
    }

    /**
     * The clone is wrapped and inserted as new cells by addMessage, and the ConversationItem it
     * returns is handed to the service as outgoing, so the shown cell and the sent item share one
     * conversation object.
     */
    private void dispatchMessage(com.zenvitor.chat.message.ChatMessage message, ChatBaseHost host) {
        context.getService().sendMessage(Kind.OUTGOING, addMessage(MessageFactory2.cloneMessage(message), host));
    }

    /**
     * Acts only when the service, which must be a ChatViewHost, reports bit 0x10 in its group
     * flags. Scanning from the newest cell backward and skipping negative types, the first
     * FLAG_16384 cell sets playerFinished; any later-found unconsumed FLAG_16384 cell is then sent
     * with zero delay and the scan ends. A FLAG_32768 cell whose status is FINISH_STEP_STATUS
     * stops the scan, so only cells after the last finish step count.
     */
    public void updateFinalStatus() {
        boolean groupGame = (((ChatViewHost) context.getService()).isGroup().getFlags() & 0x10) == 16;
        if (!groupGame)
            return;

        boolean playerFinished = false;
        for (int index = messages.size() - 1; index >= 0; --index) {
            ChatMessage chatMessage = messages.get(index);
            if (chatMessage.getType() < 0)
                continue;
            if ((chatMessage.getType() & Flags.FLAG_16384) == Flags.FLAG_16384) {
                if (playerFinished && !((ChatItemBase2) chatMessage).isConsumed()) {
                    ChatItemBase2 chatItem = (ChatItemBase2) chatMessage;
                    chatItem.sendWithDelay(0);
                    break;
                } else
                    playerFinished = true;
            } else if ((chatMessage.getType() & Flags.FLAG_32768) == Flags.FLAG_32768) {
                ChatItemBase2 chatItem = (ChatItemBase2) chatMessage;
                if (chatItem.getMessage().getStatus() == GameInfoStepType.FINISH_STEP_STATUS.getValue())
                    break;
            }
        }
    }

    /**
     * When the host returns no body for the conversation, a header cell from getMessageHeader goes
     * in before the chat cell; both then pass through appendMessages, which skips hidden waiting
     * steps and sorts each into place.
     */
    public ConversationItem addMessage(com.zenvitor.chat.message.ChatMessage message, ChatBaseHost serverService) {
        ConversationItem conversation = new ConversationItem(message);
        List<ChatMessage> list = new ArrayList<ChatMessage>(2);
        if (serverService.getMessageBody(conversation) == null)
            list.add(serverService.getMessageHeader(conversation));
        list.add(ChatCell.createCell(conversation, context.getSettings().getProfile(), serverService));
        this.messages = appendMessages(this.messages, list);
        notifyDataSetChanged();
        // With no loading header and five cells the listener gets 3.
        listener.onEvent(this, EVENT_LIST_UPDATED, getTotalCount() - 2);
        return conversation;
    }

    /**
     * The EVENT_LIST_UPDATED target is computed the same way as in addMessage.
     */
    public void refreshList(boolean scrollToBottom) {
        notifyDataSetChanged();

        if (scrollToBottom)
            listener.onEvent(this, EVENT_LIST_UPDATED, getTotalCount() - 2);
    }

    /**
     * Walks inputList from the end, removing each cell's key from updates; a match is bound into
     * the existing cell and moved toward the front, and the walk stops once updates is empty.
     * Matched keys are removed from the caller's map. Returns true whenever updates was non-empty
     * on entry, even if nothing matched.
     */
    private static boolean mergeUpdates(List<ChatMessage> inputList, final Map<String, ChatMessage> updates) {
        boolean empty = updates == null || updates.isEmpty();
        if (!empty) {
            ListIterator<ChatMessage> listIterator = inputList.listIterator(inputList.size());
            int index = inputList.size() - 1;
            // moveTowardFront only calls set, which does not change the list size, so this
            // iterator keeps working while cells are swapped.
            while (listIterator.hasPrevious() && !updates.isEmpty()) {
                ChatMessage sourceMessage = listIterator.previous();
                ChatMessage targetMessage = updates.remove(sourceMessage.getKey());
                if (targetMessage != null) {
                    sourceMessage.bindMessage(targetMessage);
                    moveTowardFront(inputList, index);
                }
                --index;
            }

            // Leftovers are inserted only if they are messages with a positive sequence number no
            // greater than the list's last positive one and are not hidden waiting steps; e.g.
            // with maxSeq 40 an update at 38 is inserted and one at 45 dropped. With no positive
            // number in the list, maxSeq is -1 and every leftover is dropped.
            if (updates.size() > 0) {
                int maxSeq = findLastSortKey(inputList);
                if (maxSeq > 0) {
                    for (ChatMessage message : updates.values()) {
                        if (message.isMessage() &&
                                message.getSequenceNumber() > 0 && maxSeq >= message.getSequenceNumber() && !isWaitingStep(message)) {
                            inputList.add(message);
                            moveTowardFront(inputList, inputList.size() - 1);
                        }
                    }
                }
            }
        }

        return !empty;
    }

    /**
     * Returns the sequence number of the last message cell whose number is positive, or -1 when
     * there is none.
     */
    private static int findLastSortKey(List<ChatMessage> inputList) {
        if (inputList.size() > 0) {
            for (int i = inputList.size() - 1; i >= 0; --i) {
                ChatMessage message = inputList.get(i);
                if (message.isMessage() && message.getSequenceNumber() > 0)
                    return message.getSequenceNumber();
            }
        }
        return -1;
    }

    /**
     * Changes list in place and returns it; each item is added at the end and moved into order by
     * moveTowardFront, while hidden waiting steps are skipped.
     */
    private static List<ChatMessage> appendMessages(final List<ChatMessage> list, List<ChatMessage> items) {
        for (ChatMessage item : items) {
            if (isWaitingStep(item))
                continue;
            list.add(item);
            moveTowardFront(list, list.size() - 1);
        }
        return list;
    }

    /**
     * Builds a new list: the visible items first, in given order and unsorted, then the old list.
     * The old first cell, or the second when the first is a type -30 non-message, decides the
     * rest: if it equals the day header findDayHeader returns for it the whole old list is kept,
     * otherwise old index 0 is dropped. E.g. old [A, B, C] with A not its own day header gives
     * items followed by [B, C].
     */
    private static List<ChatMessage> prependMessages(List<ChatMessage> list, List<ChatMessage> items, ChatBaseHost serverService) {
        List<ChatMessage> result = new ArrayList<ChatMessage>(list.size() + items.size());
        for (ChatMessage message : items) {
            if (isWaitingStep(message))
                continue;
            result.add(message);
        }
        if (!list.isEmpty()) {
            ChatMessage fristMessage = list.get(0);
            // a leading marker item is skipped when looking at the first message
            if (!fristMessage.isMessage() && fristMessage.getType() == -30) {
                if (list.size() > 1)
                    fristMessage = list.get(1);
                else {
                    // A list holding only that type -30 item yields the new items followed by it.
                    result.add(fristMessage);
                    return result;
                }
            }
            if (fristMessage.equals(serverService.findDayHeader(fristMessage)))
                result.addAll(list);
            else if (list.size() > 1)
                result.addAll(list.subList(1, list.size()));
        }
        return result;
    }

    public void addBatch(final MessageBatch batch, final ChatBaseHost serverService) {
        // Taken before any change, so sourceMessages are appended only when this batch starts from
        // an empty list.
        boolean firstMessages = messages.isEmpty();
        // The non-short-circuit | makes mergeUpdates run even when a chat object is present.
        boolean changed = (batch.getChat() != null) | mergeUpdates(messages, batch.getMessageMap());
        List<ChatMessage> sourceUpdates = batch.getMessages();
        if (sourceUpdates != null && !sourceUpdates.isEmpty()) {
            // Forward batches are sorted in one by one; backward batches go in front as a new
            // list. Any other direction adds nothing but still marks the batch as changed.
            if (batch.getDirection() == Direction.FORWARD)
                messages = appendMessages(messages, sourceUpdates);
            else if (batch.getDirection() == Direction.BACKWARD)
                messages = prependMessages(messages, sourceUpdates, serverService);
            changed = true;
        }
        // These go after all sorted cells and are not passed through moveTowardFront.
        if (firstMessages && sourceMessages != null)
            messages.addAll(sourceMessages);
        // Nothing is redrawn when the batch has no chat, no updates and no messages; otherwise the
        // final-status check runs before the redraw.
        if (changed) {
            updateFinalStatus();
            notifyDataSetChanged();
        }
    }

    /**
     * Only non-negative types with FLAG_32768 qualify; when the local showAllSteps setting is off,
     * those with status START_STATUS or ANSWER_STEP_STATUS count as waiting and are kept out of
     * the list. With showAllSteps on nothing is hidden.
     */
    private static boolean isWaitingStep(ChatMessage message) {
        if (message.getType() >= 0 && (message.getType() & Flags.FLAG_32768) == Flags.FLAG_32768) {
            boolean hideDuringTransition = !AppConfig.getInstance().getLocalSettings().showAllSteps();
            if (hideDuringTransition) {
                ChatItemBase2 chatItem = (ChatItemBase2) message;
                int stepType = chatItem.getMessage().getStatus();
                return stepType == GameInfoStepType.START_STATUS.getValue() ||
                        stepType == GameInfoStepType.ANSWER_STEP_STATUS.getValue();
            }
        }
        return false;
    }

    /**
     * One pass of insertion sort: the item at itemIndex swaps backward past message cells it
     * isBefore and past any non-message of type -30, and stops at any other non-message or at a
     * message it does not precede. E.g. for [m1, m2, x] where x.isBefore(m2) but not m1, the
     * result is [m1, x, m2].
     */
    private static void moveTowardFront(List<ChatMessage> list, int itemIndex) {
        ChatMessage messageHolder = list.get(itemIndex);
        while (itemIndex > 0) {
            ChatMessage messageTarget = list.get(itemIndex - 1);
            if (messageTarget.isMessage() && messageHolder.isBefore(messageTarget)) {
                list.set(itemIndex - 1, messageHolder);
                list.set(itemIndex, messageTarget);
            } else if (messageTarget.isMessage() || messageTarget.getType() != -30)
                break;
            else {
                list.set(itemIndex - 1, messageHolder);
                list.set(itemIndex, messageTarget);
            }
            --itemIndex;
        }
    }

    /**
     * Inserts a new message divider before the matching item and returns it, or null if none fits.
     */
    public NewMessagesDivider createUnreadMarker(int readDateMs) {
        // The backward scan goes down to index 0; if no message qualifies, startIndex ends at -1 and
        // the forward search covers the whole list. On an empty list the forward loop does nothing,
        // and null is returned.
        int startIndex = messages.size() - 1;
        ChatMessage sampleItem = null;
        for (; startIndex >= 0; --startIndex) {
            ChatMessage chatItem = messages.get(startIndex);
            if (!(chatItem.isMessage())) {
                continue;
            }
            // A message ends the backward scan once it is read at readDateMs or its sequence
            // number is at or below readDateMs; startIndex then points just past it.
            if (!chatItem.isRead(readDateMs) && chatItem.getSequenceNumber() > readDateMs)
                continue;
            ++startIndex;
            break;
        }
        // From there, the first message not marked own gets the divider in front of it. E.g. [a
        // read, b unread, c unread] with b and c above readDateMs: the scan stops at a, startIndex
        // is 1, b is not own, and the list becomes [a, divider, b, c].
        for (int i = Math.max(startIndex, 0); i < messages.size(); ++i) {
            ChatMessage chatMessage = messages.get(i);
            if (!chatMessage.isMessage() || chatMessage.isOwn())
                continue;
            sampleItem = chatMessage;
            startIndex = i;
            break;
        }

        NewMessagesDivider newDivider = null;
        if (sampleItem != null) {
            NewMessagesDivider messageBase2 = new NewMessagesDivider(context.getSettings().getProfile(), sampleItem);
            messages.add(startIndex, messageBase2);
            newDivider = messageBase2;
        }

        // Runs even when no divider was inserted.
        notifyDataSetChanged();
        return newDivider;
    }

    @Override
    public long getItemId(int position) {
        // The header and out-of-range positions get id 0; others use the cell's stable id.
        int index = position - getHeaderCount();
        if (index >= 0 && messages.size() > index)
            return messages.get(index).getStableId();
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are ChatCellLayout ordinals, turned back into the enum with fromOrdinal; this
        // ordinal is the one getItemViewType returns for the header at position 0.
        if (viewType == ChatCellLayout.HEADER_LINE_LOADING.ordinal()) {
            return new MessageViewHolder(loadingHeader.getCellView());
        }

        ChatCellLayout cellLayout = ChatCellLayout.fromOrdinal(viewType);
        View view = viewFactory.createViewHolder(cellLayout, context.getService()).getWrapper();
        // -1 and -2 are the MATCH_PARENT width and WRAP_CONTENT height.
        view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            }
        });
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading cell's view comes from loadingHeader itself and has nothing to bind.
        if (position == 0 && loadingHeader != null)
            return;
        ChatMessage message = messages.get(position - getHeaderCount());
        // Expects the view's tag to hold a ChatCellBase; the cast fails otherwise.
        ChatCellBase chatCell = (ChatCellBase) holder.itemView.getTag();
        if (message.isMessage()) {
            ChatItemBase2 chatItem = (ChatItemBase2) message;
            // Cells with FLAG_1 get a clickable and long-clickable wrapper before binding.
            if (chatItem.isFlagSet(Flags.FLAG_1)) {
                chatCell.getWrapper().setLongClickable(true);
                chatCell.getWrapper().setClickable(true);
            }
        }
        chatCell.bind(message);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past getTotalCount fall back to the superclass type. Non-message cells
        // use their own layout ordinal; message cells may be remapped by getViewTypeFor.
        if (getTotalCount() > position) {
            if (position == 0 && loadingHeader != null)
                return ChatCellLayout.HEADER_LINE_LOADING.ordinal();
            ChatMessage sourceMessage = messages.get(position - getHeaderCount());
            return sourceMessage.isMessage() ? getViewTypeFor(sourceMessage) : sourceMessage.getCellLayout().ordinal();
        }
        return super.getItemViewType(position);
    }

    private int getViewTypeFor(ChatMessage sourceMessage) {
        ChatCellLayout layout = sourceMessage.getCellLayout();
        if (sourceMessage.isMessage()){
            // Every message cell is expected to be a ChatCell; the cast fails otherwise.
            ChatCell chatCell = (ChatCell) sourceMessage;
            int sessionId = chatCell.getChatSession().getInfo(false).getSessionType();
            // text cells of session type 1 are shown in system style
            if (sessionId == 1) {
                // TEXT_RIGHT and TEXT_LEFT are remapped and fall through to the break; every other
                // layout is kept.
                switch (layout) {
                    case TEXT_RIGHT:
                    case TEXT_LEFT:
                        layout = ChatCellLayout.SYSTEM_STYLE_MESSAGE;
                    default:
                        break;
                }
            }
        }
        return layout.ordinal();
    }

    @Override
    public void onEvent(Object sender, int event, Object targetObject) {
        // Both resend events do nothing while the program controller reports blocked; otherwise
        // the service resolves the message and the cell sends it at once. Only EVENT_MESSAGE_SEND
        // then also adds and sends a clone through dispatchMessage.
        switch (event) {
            case EVENT_MESSAGE_SAVED: {
                if (ProgramAccess.getProgramController().isBlocked(true))
                    return;
                ChatItemBase2 chatItem = (ChatItemBase2) targetObject;
                context.getService().resolveMessage(chatItem.getMessage());
                chatItem.sendMessageNow();
                notifyDataSetChanged();
                break;
            }
            case EVENT_MESSAGE_SEND: {
                if (ProgramAccess.getProgramController().isBlocked(true))
                    return;
                ChatItemBase2 chatItem = (ChatItemBase2) targetObject;
                context.getService().resolveMessage(chatItem.getMessage());
                chatItem.sendMessageNow();
                notifyDataSetChanged();
                // Runs after the redraw, so the clone's cells are inserted and announced
                // separately by addMessage.
                dispatchMessage((com.zenvitor.chat.message.ChatMessage) chatItem.getMessage(), context.getService());
                break;
            }
            default:
                // Unhandled events pass through with the original sender kept.
                if (listener != null)
                    listener.onEvent(sender, event, targetObject);
        }
    }

    /**
     * Compares the whole type with FLAG_4 and FLAG_1048576 by equality rather than masking bits;
     * each matching cell must be a ServerItem.
     */
    public List<FileHolder> getImages() {
        List<ChatMessage> sourceItems = messages;
        List<FileHolder> mediaItems = new ArrayList<FileHolder>();
        for (ChatMessage chatMessage : sourceItems) {
            if (chatMessage.getType() == Flags.FLAG_4 || chatMessage.getType() == Flags.FLAG_1048576)
                mediaItems.add((ServerItem) chatMessage);
        }
        return mediaItems;
    }

    /**
     * Scans from the end for the last cell with the same sequence number; with no match the
     * counter runs down to -1. E.g. sequence numbers [3, 5, 5] and a message at 5 give index 2.
     */
    public int indexOf(ChatMessage message) {
        ListIterator listIterator = messages.listIterator(messages.size());
        int currentIndex = messages.size() - 1;
        while (listIterator.hasPrevious()) {
            ChatMessage chatMessage = (ChatMessage) listIterator.previous();
            if (chatMessage.getSequenceNumber() == message.getSequenceNumber()){
                break;
            }
            --currentIndex;
        }
        return currentIndex;
    }

    /**
     * Adds the header offset only to a found index, so -1 stays -1.
     */
    public int positionOf(ChatMessage chatMessage){
        int index = indexOf(chatMessage);
        if (index >= 0)
            index += (loadingHeader != null ? 1 : 0);
        return index;
    }

    /**
     * Linear scan for the first cell whose sequence number is at least ts, or -1 when none reaches
     * it. E.g. [3, 5, 9] with ts 6 gives 2.
     */
    private int firstIndexFrom(int ts) {
        int index = 0;
        while (index < messages.size()) {
            ChatMessage message = messages.get(index);
            if (message.getSequenceNumber() >= ts)
                break;
            ++index;
        }
        return index < messages.size() ? index : -1;
    }

    public int positionOfIndex(int ts) {
        int index = firstIndexFrom(ts);
        if (index >= 0)
            index += (loadingHeader != null ? 1 : 0);
        return index;
    }

    /**
     * Does not notify the RecyclerView, and sourceMessages stays set, so the next addBatch on the
     * emptied list appends it again.
     */
    public void clear() {
        messages.clear();
    }

    /**
     * Each holder registers itself as its view's context menu listener and, instead of adding menu
     * entries, reports EVENT_EXTRA_ACTION with the holder as target to the listener.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        MessageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null)
                listener.onEvent(ChatAdapter2.this, EVENT_EXTRA_ACTION, this);
        }
    }
}
