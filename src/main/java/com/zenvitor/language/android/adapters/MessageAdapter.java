/*
 * Keeps the ordered list of chat rows behind a RecyclerView and maps it to adapter positions,
 * shifting each index by one when a loading header occupies position 0. Messages from the add
 * methods are built by MessageFactory2 and wrapped in a ConversationItem cell, with a header row
 * first when the host has no message body for it. The rows are then appended through
 * mergeMessages, which calls reorderGroupedMessage on each one. Loaded batches are appended or
 * prepended by direction, their updates are copied into existing rows, and recent call entries are
 * collapsed. Removed messages are folded into group rows of type -100 by placeMessage. Cell events
 * 200 and 201 are handled here, and other events go on to the listener, which also gets events 100
 * and 102.
 */
package com.zenvitor.language.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.chat.conversation.MessageFactoryBase;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.chatitem.CallChatItem;
import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.ChatItemBase2;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.LoadingCell;
import com.zenvitor.language.android.chatitem.NewMessagesDivider;
import com.zenvitor.language.android.chatitem.RemovedMessagesGroup;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.controllers.ChatCellBase;
import com.zenvitor.language.android.controllers.MessageViewFactory;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.help_classes.messages.AttachmentMessage;
import com.zenvitor.language.android.help_classes.messages.ContentMessage;
import com.zenvitor.language.android.help_classes.messages.ExtendedMessage;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.messages.FileMessage;
import com.zenvitor.language.android.help_classes.messages.FileTransferMessage;
import com.zenvitor.language.android.help_classes.messages.SharedItem;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.a.MessageStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter implements EventListener {
    /**
     * Rows in display order, without the loading header, so adapter position = index +
     * getHeaderCount(). It is reassigned by prependMessages, which builds a new list, and mutated
     * in place everywhere else.
     */
    private List<ChatMessage> messages;
    /**
     * Receives scroll requests (event 100 with the last adapter position), context-menu requests
     * (event 102 with the view holder) and every cell event this adapter does not handle itself.
     */
    private EventListener listener;
    /**
     * When null there is no header row, and every position offset below becomes 0.
     */
    private LoadingCell loadingHeader;
    /**
     * Must be set through setControllerFactory before any non-header view holder is created,
     * because onCreateViewHolder dereferences it.
     */
    private MessageViewFactory controllerFactory;
    private ChatContext chatContext;

    public MessageAdapter(EventListener listener, ChatContext chatContext, LoadingCell loadingHeader) {
        this.listener = listener;
        this.loadingHeader = loadingHeader;
        this.chatContext = chatContext;
        messages = new ArrayList<>();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public MessageAdapter setControllerFactory(MessageViewFactory controllerFactory){
        this.controllerFactory = controllerFactory;
        return this;
    }

    public List<ChatMessage> getMessages() {
        // Returns a snapshot, so callers cannot change the adapter's rows through it.
        return new ArrayList<>(messages);
    }

    public ChatMessage getMessageAt(int pos){
        // Out-of-range positions fall back to the last row rather than null, e.g. pos 7 in a list
        // of 5 returns index 4. Only an empty list gives null.
        return messages.size() > pos && pos >= 0 ? messages.get(pos) : (messages.size() > 0 ? messages.get(messages.size() - 1) : null);
    }

    public ChatMessage getMessageAtOrNull(int pos){
        return (messages.size() > pos && pos >= 0 ? messages.get(pos) : null);
    }

    /**
     * The clone is added with the service as host and scrolled to, and the resulting
     * ConversationItem is what gets sent as OUTGOING.
     */
    private void queueOutgoingMessage(com.zenvitor.chat.message.ChatMessage chatMessage, ChatBaseHost host) {
        // The message is cloned before it is added, and the clone is the item handed to sendMessage.
        chatContext.getService().sendMessage(Kind.OUTGOING, addChatMessage(MessageFactory2.cloneMessage(chatMessage), host));
    }

    public ConversationItem addRecordedAudio(ExtendedMessage audioMessage, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createMediaMessage(audioMessage, MessageFactoryBase.MessageType.CHAT_AUDIO);
        return addChatMessage(chatMessage, host);
    }

    public ConversationItem addTextMessage(ContentMessage message, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createFromSource(message);
        return addChatMessage(chatMessage, host);
    }

    public ConversationItem addImageMessage(StringMessage message, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createTaggedMessage(message);
        return addChatMessage(chatMessage, host);
    }

    public ConversationItem addContactMessage(SharedItem message, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createContentMessage(message);
        return addChatMessage(chatMessage, host);
    }

    public ConversationItem addLocationMessage(AttachmentMessage message, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createLocationMessage(message);
        return addChatMessage(chatMessage, host);
	}
    
    public ConversationItem addFileMessage(FileAttachment message, ChatBaseHost host) {
    	com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createChatMessage(message, MessageFactoryBase.MessageType.CHAT_AUDIO);
        return addChatMessage(chatMessage, host);
	}

    public ConversationItem addStickerMessage(FileMessage message, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createDocumentMessage(message);
        return addChatMessage(chatMessage, host);
    }

    public ConversationItem addVideoMessage(FileTransferMessage message, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createVideoMessage(message);
        return addChatMessage(chatMessage, host);
    }

    public ConversationItem addGifMessage(TextMessage message, ChatBaseHost host) {
        com.zenvitor.chat.message.ChatMessage chatMessage = MessageFactory2.createAttachmentMessage(message, MessageFactoryBase.MessageType.CHAT_AUDIO);
        return addChatMessage(chatMessage, host);
    }

    /**
     * Same as addChatMessageAndScroll with scrolling on, so every add method above scrolls to the
     * new row.
     */
    public ConversationItem addChatMessage(com.zenvitor.chat.message.ChatMessage chatMessage, ChatBaseHost host) {
        return addChatMessageAndScroll(chatMessage, host, true);
    }

    /**
     * The row is appended to the end of the list, then notifyDataSetChanged redraws everything.
     * The returned ConversationItem is the one wrapped in the new cell.
     */
    public ConversationItem addChatMessageAndScroll(com.zenvitor.chat.message.ChatMessage chatMessage, ChatBaseHost host, boolean scroll) {
        ConversationItem conversationItem = new ConversationItem(chatMessage);
        List<ChatMessage> items = new ArrayList<ChatMessage>(2);
        // A header row from the host goes in before the cell only when the host has no message
        // body for this item, so at most two rows are added.
        if(host.getMessageBody(conversationItem) == null)
            items.add(host.getMessageHeader(conversationItem));
        items.add(ChatCell.createCell(conversationItem, chatContext.getSettings().getChatItem(), chatContext.getService()));
        messages = mergeMessages(messages, items);
        notifyDataSetChanged();
        if(scroll)
            listener.onEvent(this, 100, getTotalItemCount() - 1);
        return conversationItem;
    }
    
    /**
     * Copies each update into the row with the same key, scanning from the end because updates
     * usually hit recent rows. The scan stops once every update has been used. It returns true for
     * any non-empty map, even if no key matched.
     */
    private boolean applyMessageUpdates(List<ChatMessage> messages, Map<String, ChatMessage> updates) {
    	if(updates == null || updates.isEmpty())
    		return false;
    	
    	SparseArray<ChatMessage> refreshableAtPos = null;
    	// A copy is consumed so the caller's map is left unchanged and the loop can end early when
    	// it empties.
    	Map<String, ChatMessage> leftoverUpdates = new HashMap<>(updates);
    	int pos = messages.size() - 1;
    	ListIterator<ChatMessage> it = messages.listIterator(messages.size());
    	while (it.hasPrevious() && !leftoverUpdates.isEmpty()) {
			ChatMessage msg = it.previous();
			ChatMessage updatedMsg = leftoverUpdates.remove(msg.getKey());
			if(updatedMsg != null) {
				msg.copyFrom(updatedMsg);
				// The copied data may change the row's order, so it is re-sorted among its
				// neighbours right away.
				reorderGroupedMessage(messages, pos);
				// Alert rows are only collected here. updateMessage may remove or merge rows, and
				// doing that during the iteration would shift the positions still being visited.
				if(msg.isAlert()) {
					if(refreshableAtPos == null)
						refreshableAtPos = new SparseArray<>();
					refreshableAtPos.put(pos, msg);
				}
			}
			pos--;
		}
    	if(refreshableAtPos != null) {
    		// Keys are visited from highest to lowest position, so removals done by updateMessage
    		// never shift a position still waiting to be processed.
    		for(int i = refreshableAtPos.size() - 1; i >= 0; i--) {
    			pos = refreshableAtPos.keyAt(i);
    			updateMessage(pos, refreshableAtPos.get(pos));
    		}
    	}
    	return true;
	}

    /**
     * Mutates and returns the same list, appending rows one at a time. Each new last row is
     * reordered before the next one is added.
     */
    private static List<ChatMessage> mergeMessages(List<ChatMessage> messages, List<ChatMessage> appendedRange){
        for(ChatMessage msg : appendedRange){
            messages.add(msg);
            reorderGroupedMessage(messages, messages.size() - 1);
        }
        return messages;
    }

    /**
     * Builds a new list with the older range first. The current first row is kept only when the
     * host reports it as its own day header; otherwise it is dropped. For example, [H, a, b] with
     * H not matching becomes range + [a, b].
     */
    private static List<ChatMessage> prependMessages(List<ChatMessage> messages, List<ChatMessage> prependedRange, ChatBaseHost host){
        List<ChatMessage> merged = new ArrayList<>(messages.size() + prependedRange.size());
        merged.addAll(prependedRange);
        if(!messages.isEmpty()) {
            ChatMessage first = messages.get(0);
            ChatMessage firstInBody = host.findDayHeader(first);
            if(first.equals(firstInBody))
                merged.addAll(messages);
            else if(messages.size() > 1)
                merged.addAll(messages.subList(1, messages.size()));
        }
        return merged;
    }

    /**
     * A batch triggers a redraw when it carries a chat, carries non-empty updates, or brings new
     * rows. Any direction other than FORWARD or BACKWARD still redraws but adds no rows.
     */
    public void applyMessagesLoaded(MessageBatch batch, ChatBaseHost messageHost) {
        boolean needRefresh = batch.getChat() != null;
        needRefresh |= applyMessageUpdates(messages, batch.getMessageMap());

        List<ChatMessage> messageRange = batch.getMessages();
        if(messageRange != null && !messageRange.isEmpty()) {
            // Runs on the incoming rows before they are merged, so resends are scheduled for rows
            // from this batch only.
            resendFailedMessages(messageRange);
            if(batch.getDirection() == Direction.FORWARD)
                messages = mergeMessages(messages, messageRange);
            else if(batch.getDirection() == Direction.BACKWARD)
                messages = prependMessages(messages, messageRange, messageHost);
            needRefresh = true;
        }
        if(needRefresh) {
            // Call entries are collapsed only on a redraw, after the new rows are in place.
            collapseGroupedMessages();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Schedules a resend for broken rows in state BROKEN or REPEAT when DateUtils2.getDelayMillis
     * for their date and one hour returns zero or less. Each one is also removed from the message
     * store. Any exception is logged and swallowed, so loading continues.
     */
    private void resendFailedMessages(List<ChatMessage> messageRange) {
    	try {
			MessageStore msgStore = chatContext.getSettings().getChatItem().getMessageStore();
			int delay = 0;
			for (ChatMessage chatMessage : messageRange) {
				// Rows already marked failed are never resent.
				if(chatMessage.isFailed())
					continue;
				if(chatMessage.isBroken() && (chatMessage.getSendState() == SendState.BROKEN || chatMessage.getSendState() == SendState.REPEAT)){
					if(DateUtils2.getDelayMillis(chatMessage.getDate(), 60 * 60 * 1000) <= 0){
						((ChatItemBase2)chatMessage).sendWithDelay(delay++);
						msgStore.remove(((ChatItemBase2)chatMessage).getMessage());
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

    // Moves the message at messageIndex past the adjacent messages it can be grouped with,
    // so that groupable messages stay next to each other in the list.
    private static void reorderGroupedMessage(List<ChatMessage> messages, int messageIndex) {
        ChatMessage referenceMessage = messages.get(messageIndex);
        // An expandable message with no message id never moves.
        if(referenceMessage.isExpandable() && referenceMessage.getMessageId() <= 0)
            return;

        boolean isStable = true;
        // Check next messages
        for(int i = messageIndex + 1; i < messages.size(); i++){
            ChatMessage nextMsg = messages.get(i);
            // Only numbered expandable rows that sort before the reference are swapped past it.
            // Each swap moves the reference one step toward the end, e.g. reference at 2 with an
            // earlier row at 3 ends up at 3, and then index 4 is checked.
            if(nextMsg.isExpandable() && nextMsg.getMessageId() > 0 && nextMsg.isBefore(referenceMessage)) {
                messages.set(i, referenceMessage);
                messages.set(i - 1, nextMsg);
                isStable = false;
            }
            else
                break;
        }
        // Check previous messages
        if(isStable){
            for (int i = messageIndex; i > 0; i--){
                ChatMessage prevMsg = messages.get(i - 1);
                if(prevMsg.isExpandable() && referenceMessage.isBefore(prevMsg)){
                    messages.set(i - 1, referenceMessage);
                    messages.set(i, prevMsg);
                }
                else
                    break;
            }
        }
    }
    
    public NewMessagesDivider insertDateSeparator(int readFlag) {
		// Starts at the last row; on an empty list this is -1 and both loops are skipped.
		int firstUnreadPostion = messages.size() - 1;
		
		// Scans backward down to index 0. The unread start is the item after the last
		// expandable message that has readFlag or a message id not above readFlag. If none is
		// found the scan ends at -1 and the search below starts at 0.
		for(; firstUnreadPostion >= 0; firstUnreadPostion--){
			ChatMessage chatMessage = messages.get(firstUnreadPostion);
			if(chatMessage.isExpandable()) {
				if(chatMessage.hasFlag(readFlag) || chatMessage.getMessageId() <= readFlag) {
					firstUnreadPostion++;
					break;
				}
			}
		}
    	
		ChatMessage firstUnreadMessage = null;
		// From there, the divider goes before the first expandable message that is not edited. If
		// there is none, nothing is inserted and null is returned; this includes an empty list.
		for(firstUnreadPostion = Math.max(firstUnreadPostion, 0); firstUnreadPostion < messages.size(); firstUnreadPostion++) {
			if(messages.get(firstUnreadPostion).isExpandable() && !messages.get(firstUnreadPostion).isEdited()) {
				firstUnreadMessage = messages.get(firstUnreadPostion);
				break;
			}
		}
		
		NewMessagesDivider div = null;
		if(firstUnreadMessage != null) {
			// The divider records the message it precedes and its own list index.
			// notifyItemInserted adds the header offset, e.g. index 2 becomes adapter position 3
			// when a loading header exists.
			div = new NewMessagesDivider(chatContext.getSettings().getChatItem(), firstUnreadMessage);
			div.setPosition(firstUnreadPostion);
			messages.add(firstUnreadPostion, div);
			notifyItemInserted(firstUnreadPostion + getHeaderCount());
		}
		return div;
	}

    public int getMessageCount(){
        return messages.size();
    }

    public int getTotalItemCount(){
        // The loading header, when present, is counted as one extra row at position 0.
        return messages.size() + (loadingHeader != null ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return getTotalItemCount();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// The loading header reuses the single view from LoadingCell, not a controller-built view.
    	if(viewType == ChatCellLayout.HEADER_LINE_LOADING.ordinal())
            return new MessageViewHolder(loadingHeader.getCellView());

        ChatCellLayout chatCellLayout = ChatCellLayout.fromOrdinal(viewType);
        // For message rows the controller factory builds the cell from the layout, which is
        // decoded from the ordinal that getItemViewType returned.
        final ChatCellBase msgView = controllerFactory.createViewHolder(chatCellLayout, chatContext.getService());
        View view = msgView.getWrapper();

        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // The MessageViewHolder constructor sets its own context-menu listener on the same view
        // afterwards, and that one replaces this empty listener.
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                // The controller is told to recycle whenever its view leaves the window.
                msgView.onRecycle();
            }
        });
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	// Position 0 is the loading header, which has no message to bind.
    	if(position == 0 && loadingHeader != null)
    		return;
        // The tag on itemView is expected to be the ChatCellBase controller for this view.
        ChatMessage msg = messages.get(position - (loadingHeader != null ? 1 : 0));
        ChatCellBase controller = (ChatCellBase)holder.itemView.getTag();
        // Long-click and click are switched on only for expandable rows whose session has the
        // LONG_CLICKABLE flag; this method never switches them off.
        if(msg.isExpandable() && ((ChatItemBase2)msg).getSession3().hasFlags(Flags.LONG_CLICKABLE)) {
            controller.getWrapper().setLongClickable(true);
            controller.getWrapper().setClickable(true);
        }
        controller.bind(msg);
    }

    @Override
    public int getItemViewType(int position) {
        if(getTotalItemCount() > position){
            if(position == 0 && loadingHeader != null)
                return ChatCellLayout.HEADER_LINE_LOADING.ordinal();
            ChatMessage chatMessage = messages.get(position - (loadingHeader != null ? 1 : 0));
            // A message row is drawn as a bubble and may get a different layout than
            // its row type.
            if(chatMessage.isMessage())
                return  getBubbleViewType(chatMessage);
            return chatMessage.getCellLayout().ordinal();
        }
        // Positions past the total count fall back to the default view type from
        // RecyclerView.Adapter.
        return super.getItemViewType(position);
    }

    private int getBubbleViewType(ChatMessage chatMessage){
        ChatCellLayout layout = chatMessage.getCellLayout();
        // A text bubble whose detail has message style 1 is drawn in the system message style.
        if(chatMessage.isExpandable() && ((ChatCell)chatMessage).getChatSession().getDetail(false).getMessageStyle() == 1){
            switch (layout){
                case TEXT_LEFT:
                case TEXT_RIGHT:
                    return ChatCellLayout.SYSTEM_STYLE_MESSAGE.ordinal();
            }
        }
        return layout.ordinal();
    }

    /**
     * Wraps one row view and reports context-menu requests to the adapter's listener as event 102,
     * passing itself so the listener can find the row.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        MessageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null)
                listener.onEvent(MessageAdapter.this, 102, this);
        }
        
        public ChatMessage getMessage(){
            // Because getMessageAt falls back to the last row, an unknown position still returns a
            // message while the list is non-empty.
            return getMessageAt(getMessagePosition());
        }

        public int getMessagePosition(){
            // Converts the adapter position to a list index. With a header, NO_POSITION (-1)
            // becomes -2, which getMessageAt then maps to the last row.
            return getRawAdapterPosition() - (loadingHeader != null ? 1 : 0);
        }

        int getRawAdapterPosition() {
            return getAdapterPosition();
        }
    }

    @Override
    public void onEvent(Object sender, int eventId, Object data) {
        ChatItemBase2 item;
        switch (eventId){
            case 200: {
                if(ProgramAccess.getProgramController().isBlocked(true))
                    return;
                item = (ChatItemBase2) data;
                chatContext.getService().resolveMessage(item.getMessage());
                item.sendMessageNow();
                notifyDataSetChanged();
                queueOutgoingMessage((com.zenvitor.chat.message.ChatMessage)item.getMessage(), chatContext.getService());
                break;
            }
            case 201:
                if(ProgramAccess.getProgramController().isBlocked(true))
                    return;
                item = (ChatItemBase2)data;
                chatContext.getService().resolveMessage(item.getMessage());
                item.sendMessageNow();
                notifyDataSetChanged();
                break;
            default:
                if(listener != null)
                    listener.onEvent(sender, eventId, data);
        }
    }
    
    /**
     * Collects file and media rows, never including ones in BROKEN state. Failed rows are included
     * only while the chat context is ready and selection mode is off. Every matching row is cast
     * to FileHolder.
     */
    public List<FileHolder> getFileHolders(){
        boolean showFailed = chatContext.isReady() && !chatContext.getService().isSelectionMode();
        int fileType = Flags.TYPE_FILE;
        List<ChatMessage> messages = this.messages;
        List<FileHolder> fileHolders = new ArrayList<>();
        for(ChatMessage chatMsg : messages){
            if(chatMsg.getType() == fileType || chatMsg.getType() == Flags.TYPE_MEDIA){
                if(chatMsg.getSendState() == SendState.BROKEN)
                    continue;
                if(showFailed)
                    fileHolders.add((FileHolder)chatMsg);
                else if(!chatMsg.isFailed())
                    fileHolders.add((FileHolder)chatMsg);
            }
        }
        return fileHolders;
    }

    private int indexOfMessage(ChatMessage templateMsg){
        ListIterator<ChatMessage> it = messages.listIterator(messages.size());
        int pos = messages.size() - 1;
        while (it.hasPrevious()) {
            ChatMessage msg = it.previous();
            // Matches by message id alone and returns the match nearest the end.
            if(msg.getMessageId() == templateMsg.getMessageId())
                return pos;
            pos--;
        }
        return -1;
    }

    public int getPositionOf(ChatMessage msg){
        int pos = indexOfMessage(msg);
        // Adds the header offset only for a found row, so -1 stays -1.
        return pos >= 0 ? pos + (loadingHeader != null ? 1 : 0) : pos;
    }

    private int findPositionByTime(int time) {
        // Linear scan from the start that returns the first row whose sequence number is at least
        // time, or -1. This relies on the rows being in ascending order for a meaningful result.
        for(int i = 0; i < messages.size(); i++){
            if(messages.get(i).getSequenceNumber() >= time)
                return i;
        }
        return -1;
    }

    public int getPositionByTime(int time){
        int pos = findPositionByTime(time);
        return pos >= 0 ? pos + (loadingHeader != null ? 1 : 0) : pos;
    }

    public void clear(){
        // No adapter notification is sent here, so the caller must refresh the view.
        messages.clear();
    }
    
    /**
     * Turns the row at pos into a removed-message group. When that row has a different message id,
     * the last row carrying the new message's id is used instead; if none matches, nothing
     * changes. An out-of-range pos is ignored.
     */
    public void updateMessage(int pos, ChatMessage newMessage) {
        
    	ChatMessage oldMessage = getMessageAtOrNull(pos);
    	if(oldMessage == null)
    		return;
    	
    	if(oldMessage.getMessageId() != newMessage.getMessageId()) {

        	for (int i = messages.size() - 1; i >= 0; i--) {
        		if(messages.get(i).getMessageId() == newMessage.getMessageId()) {
        			placeMessage(i, newMessage);
        			return;
        		}
        	}
        	
        	return;
    	}
    	
    	placeMessage(pos, newMessage);
	}
    
    // Only the last four items are checked for mergeable call entries.
    private void collapseGroupedMessages(){
    	CallChatItem prevMsg = null;
    	// repeatCnt goes 3, 2, 1, 0, limiting the loop to four rows. Removing at pos while walking
    	// backward leaves the lower indices still to visit unchanged.
    	for(int pos = messages.size() - 1, repeatCnt = 3; pos >= 0 && repeatCnt >= 0; pos--, repeatCnt--){

    	    ChatMessage msg = messages.get(pos);
    	    // The check for a non-negative type keeps negative types such as -100, whose
    	    // two's-complement bits may overlap the call mask, from being treated as calls.
    	    if(msg.getType() >= 0 && (msg.getType() & Flags.TYPE_CALL) == Flags.TYPE_CALL) {
                CallChatItem currMsg = (CallChatItem) msg;
                // A successful merge removes the earlier row and keeps prevMsg as the target, so
                // three mergeable calls in a row collapse into the last one.
                if(prevMsg != null && prevMsg.tryMerge(currMsg))
                    messages.remove(pos);
                else
                    prevMsg = currMsg;
            }
            else
                prevMsg = null;
        }
    }

    // View type -100 marks a group of removed messages.
    private void placeMessage(int pos, ChatMessage msg){
        // Out-of-range neighbours come back as null, so the first and last rows simply have fewer
        // groups to join.
        ChatMessage prevMsg = getMessageAtOrNull(pos - 1);
        ChatMessage nextMsg = getMessageAtOrNull(pos + 1);
        boolean updated = false;
        if(prevMsg != null || nextMsg != null ) {
            if(prevMsg != null && prevMsg.getType() == -100
                    && nextMsg != null && nextMsg.getType() == -100
            ){
                if(attachToGroup(RemovedMessagesGroup.InsertPosition.End, pos, prevMsg, msg)) {
                    // attachToGroup has already removed msg, so the next group has shifted into
                    // pos, and mergeGroups removes that index. For example, G1 at 4, msg at 5 and
                    // G2 at 6 become a single G1 at 4.
                    mergeGroups(prevMsg, nextMsg, pos);
                    updated = true;
                }
            }
            else if(prevMsg != null && prevMsg.getType() == -100){
                updated = attachToGroup(RemovedMessagesGroup.InsertPosition.End, pos, prevMsg, msg);
            }
            else if(nextMsg != null && nextMsg.getType() == -100){
                updated = attachToGroup(RemovedMessagesGroup.InsertPosition.Start, pos, nextMsg, msg);
            }
        }
        if(!updated)
            replaceWithRemovedGroup(pos, msg);
    }
    private void replaceWithRemovedGroup(int pos, ChatMessage msg) {
        if (messages.size() > pos) {
            RemovedMessagesGroup group = ChatCell.createBlankItem(chatContext.getSettings().getChatItem(), -100);
            group.addRemovedMessage(((ChatItemBase2) msg).getSession3());
            messages.remove(pos);
            messages.add(pos, group);
        }
    }

    private boolean attachToGroup(RemovedMessagesGroup.InsertPosition insertPosition, int msgPos, ChatMessage refMsg, ChatMessage messageToAttach) {
        // On success the message's session goes into the group at the given end and its row is
        // removed, which shifts every later row down by one.
        if (messages.size() > msgPos && refMsg.getType() == -100) {
            ((RemovedMessagesGroup) refMsg).addRemovedMessage(insertPosition, ((ChatItemBase2) messageToAttach).getSession3());
            messages.remove(msgPos);
            return true;
        }
        return false;
    }

    private void mergeGroups(ChatMessage prevMsg, ChatMessage nextMsg, int messagePos) {
        // Moves all of the next group's contents to the end of the previous group, then drops the
        // next group's row at messagePos.
        if(prevMsg.getType() == -100 && nextMsg.getType() == -100){
            RemovedMessagesGroup prevGroup = ((RemovedMessagesGroup)prevMsg);
            RemovedMessagesGroup nextGroup = ((RemovedMessagesGroup)nextMsg);
            prevGroup.appendMessages(RemovedMessagesGroup.InsertPosition.End, nextGroup);
            messages.remove(messagePos);
        }
    }

    /**
     * Walks back from the end and sums getCallRows over trailing expandable call items that have
     * not failed. It stops at the first other expandable row or at a call item with zero rows.
     * Non-expandable rows are skipped, e.g. calls with 2 and 1 rows after a text message give 3.
     */
    public int getPendingGroupCount(){
        int repeatCount = 0;
        for(int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage msg = messages.get(i);
            if(msg.isExpandable()){
                if((msg.getType() & Flags.TYPE_CALL) == Flags.TYPE_CALL
                        && !msg.isFailed() && msg instanceof CallChatItem) {
                    int cnt = ((CallChatItem)msg).getCallRows();
                    if(cnt > 0)
                        repeatCount += cnt;
                    else
                        return repeatCount;
                }
                else
                    return repeatCount;
            }
        }
        return repeatCount;
    }

    /**
     * Offset between list indices and adapter positions, either 0 or 1.
     */
    public int getHeaderCount(){
        return loadingHeader != null ? 1 : 0;
    }

}
