package com.zenvitor.language.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.ChatItemBase2;
import com.zenvitor.language.android.chatitem.DefaultChatItem;
import com.zenvitor.language.android.chatitem.LoadingCell;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.NewMessagesDivider;
import com.zenvitor.language.android.controllers.ChatCellBase;
import com.zenvitor.language.android.controllers.MessageViewFactory;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.data.json.Kind;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/*
 * Adapter that services as data provider for Chat Activity
 * Realizes sort order of the messages and allow to push a new messages to the chat
 */
public class MessageAdapter2 extends RecyclerView.Adapter implements EventListener {

	/**
	 * header may be null; then there is no header row and adapter positions equal indexes into
	 * items.
	 */
	public MessageAdapter2(EventListener eventListener, ChatContext session, LoadingCell header) {
		listener = eventListener;
		this.header = header;
		items = new ArrayList<ChatMessage>();
		this.session = session;
	}

	private EventListener listener;
	private MessageViewFactory viewFactory;
	private int pinnedCount;
	private List<DefaultChatItem> sourceItems;
	private List<ChatMessage> items;			// list which contain all chat items
	private LoadingCell header;
	private ChatContext session;

	/**
	 * Recounts pinnedCount from zero on every call: a null list leaves it 0. These items reach the
	 * list only in applyLoadResult, and only when the list was empty before that load.
	 */
	public void setSourceItems(List<DefaultChatItem> sourceItems){
		pinnedCount = 0;
		this.sourceItems = sourceItems;
		if(this.sourceItems != null){
			for(DefaultChatItem i : this.sourceItems){
				if( i.getType() == -30)
					pinnedCount++;
			}
		}
	}
	public int getFooterCount(){
		return pinnedCount;
	}

	//Count of items include header and pinned items
	public int getCountWithHeader(){
		// Counts the header row and source items with status -30, not messages. Two such items
		// plus a header give 3.
		return getFooterCount()+getHeaderCount();
	}
	public int getHeaderCount(){
		return (header != null)? 1 : 0;
	}

	public MessageAdapter2 setViewFactory(MessageViewFactory value) {
		viewFactory = value;
		return this;
	}
	
	public List<ChatMessage> getItemsCopy() {
		return new ArrayList<ChatMessage>(items);
	}

	public int getMessageCount() {
		return items.size();
	}

	//Count of items include header
	public int getRowCount() {
		// When the header is present it takes adapter position 0, so item index i is shown at
		// position i + 1.
		return items.size() + (header != null? 1 : 0);
	}

	//Returns count of items in adapter
	@Override
	public int getItemCount() {
		return getRowCount();
	}

	//Returns an item by position
	public ChatMessage getItemAt(int position) {
		if (items.size() > position && position >= 0)
			return items.get(position);

		// Out-of-range positions, negative ones included, fall back to the last item. The result
		// is null only when the list is empty.
		return items.size() > 0 ? items.get(items.size() - 1) : null;
	}

	//Returns an item by position
	public ChatMessage getMessage(int position) {
		if (items.size() > position && position >= 0)
			return items.get(position);

		return null;
	}
	
	private void notifyMessageEvent(com.zenvitor.chat.message.ChatMessage message, ChatBaseHost service)
	{	
		// The item built by addMessage from the cloned message is what gets published with
		// Kind.RESENT.
		session.getService().sendMessage(Kind.RESENT, addMessage(MessageFactory2.cloneMessage(message), service));
	}

	//Adds an item to the chat
	public ConversationItem addMessage(com.zenvitor.chat.message.ChatMessage message, ChatBaseHost service) {
		ConversationItem chatItem = new ConversationItem(message);	
		List<ChatMessage> list = new ArrayList<ChatMessage>(2);
		// A header cell goes in ahead of the cell only when the service returns no body. Both pass
		// through appendItems, so each is sorted into place.
		if (service.getMessageBody(chatItem)==null)
			list.add(service.getMessageHeader(chatItem));
		list.add(ChatCell.createCell(chatItem, session.getSettings().getProfile(), session.getService()));
		items = appendItems(items, list);
		notifyDataSetChanged();
		// Passes the last adapter position, which already accounts for the header row.
		listener.onEvent(this, 100, getRowCount() - 1);
		
		return chatItem;
	}

	public void refresh(boolean bScrollToBottom) {
		notifyDataSetChanged();
		if (bScrollToBottom)
			listener.onEvent(this, 100, getRowCount() - 1);
	}

	//Merge updated items info with exists items info
	private static boolean mergeItems(List<ChatMessage> items, Map<String, ChatMessage> updatedItems) {
		boolean isMerged = false;		
		if (updatedItems != null && !updatedItems.isEmpty()) {
			isMerged = true;
			
			//Merge updated items. Start to merge from end of the list.
			ListIterator jIterator = items.listIterator(items.size());
			int jIndex = items.size() - 1;
			// Stops as soon as every update has been consumed. sortItemAt only calls set(), which
			// is not a structural change, so the iterator stays usable.
			while (jIterator.hasPrevious() && !updatedItems.isEmpty()) {
				ChatMessage jMessage = (ChatMessage) jIterator.previous();
				ChatMessage uMessage = updatedItems.remove(jMessage.getKey());
				if (uMessage!=null)
				{
					jMessage.bindMessage(uMessage);
					sortItemAt(items, jIndex);
					jIterator = items.listIterator(jIndex + 1);
					continue;
				}					
				jIndex--;
			}
			
			// Unmatched updates are inserted only if they are messages with a positive time no
			// later than the newest timed message. With newest time 500, an update at 480 is
			// inserted and one at 520 is dropped. If no message has a time (max -1), all of them
			// are dropped.
			if (updatedItems.size()>0)
			{
				int max = findLastTimeValue(items);			//look at last time value in exists items
				if (max>0)
				{
					for (ChatMessage chatItem : updatedItems.values())
					{
						if (	chatItem.isMessage() && 
								(chatItem.getSequenceNumber()) >0 && 
								(max>=chatItem.getSequenceNumber()) && 
								!isFiltered(chatItem))
						{
							items.add(chatItem);
							sortItemAt(items, items.size()-1);
						}						
					}
				}
			}				
		}
		return isMerged;
	}

	//Finds last time value in exists items
	private static int findLastTimeValue(List<ChatMessage> items) {
		int max = -1;
		if (items.size()>0)
			for (int i=(items.size())-1; i>= 0; i--)
			{
				ChatMessage item = items.get(i); 
				if (item.isMessage()&& item.getSequenceNumber()>0)
				{
					max = item.getSequenceNumber();
					break;
				}
			}
		return max ;
	}

	//Puts a new items to the end of existing items
	private static List<ChatMessage> appendItems(List<ChatMessage> items, List<ChatMessage> newItems) {
		for (ChatMessage message : newItems) {
			if (isFiltered(message))
				continue;
			items.add(message);
			sortItemAt(items, items.size() - 1);
		}
		return items;
	}

	//Puts a new items to the begin of existing items
	private static List<ChatMessage> prependItems(List<ChatMessage> items, List<ChatMessage> newItems, ChatBaseHost service) {
		List<ChatMessage> out = new ArrayList<ChatMessage>(items.size() + newItems.size());
		for (ChatMessage message : newItems) {
			if (isFiltered(message))
				continue;
			out.add(message);
		}

		if (!items.isEmpty()) {
			ChatMessage pendingMessage = items.get(0);

			// A leading non-message with status -30 is skipped for the check, and the next item is
			// tested instead. If it is the only item, it is kept after the new items.
			if (!pendingMessage.isMessage() && pendingMessage.getType() == -30) {
				if (items.size() <= 1) {
					out.add(pendingMessage);
					return out;
				}
				//check the next item instead
				pendingMessage = items.get(1);
			}

			// If the tested item is accepted, all existing items are kept. Otherwise the element
			// at index 0 is left out.
			if (pendingMessage.equals(service.findDayHeader(pendingMessage)))
				out.addAll(items);
			else if (items.size() > 1)
				out.addAll(items.subList(1, items.size()));
		}

		return out;
	}

	//Applies loaded messages to the list
	public void applyLoadResult(MessageBatch loadResult, ChatBaseHost service) {
		
		//1. Grab items which are already loaded
		boolean wasEmpty = items.isEmpty();
		// The non-short-circuit | makes mergeItems run even when getChanges() is non-null.
		boolean isRefresh = (loadResult.getChat() != null) | mergeItems(items, loadResult.getMessageMap());

		//2. Add new items
		List<ChatMessage> appendItems = loadResult.getMessages();
		if (appendItems != null && !appendItems.isEmpty()) {
			// Any other direction leaves items untouched, but isRefresh is still set.
			if (loadResult.getDirection() == Direction.FORWARD)
				this.items = appendItems(this.items, appendItems);
			else if (loadResult.getDirection() == Direction.BACKWARD)
				this.items = prependItems(this.items, appendItems, service);
			isRefresh = true;
		}
		
		// wasEmpty was read before merging, so source items are appended, unsorted, only after the
		// first load into an empty list.
		if (wasEmpty&&this.sourceItems!=null){
			this.items.addAll(sourceItems);
			isRefresh = true;
		}

		//3. add all items to adapter
		if (isRefresh)
			notifyDataSetChanged();
	}

	//Sorts a new item by an order
	private static void sortItemAt(List<ChatMessage> items, int index) {
		ChatMessage item = items.get(index);
		int i = index;
		while (i > 0) {
			ChatMessage compareItem = items.get(i - 1);
			if (compareItem.isMessage() && item.isBefore(compareItem)) {
				items.set(i - 1, item);
				items.set(i, compareItem);
				i--;
			} else if (!compareItem.isMessage() && compareItem.getType() == -30) {
				items.set(i - 1, item);
				items.set(i, compareItem);
				i--;
			} else				
				break;
		}
	}

	//Tries to find a position of "new messages" divider
	public NewMessagesDivider insertSeparator(int last_readed_id) {
		//1. Find last read message.
		int idx = 0;
		// Scans from the end down to index 0. The
		// first hit from the end wins, by matchesId or by any id up to last_readed_id.
		for (int i = items.size() - 1; i >= 0; i--) {
			ChatMessage item = items.get(i);
			if(!item.isMessage())
				continue;
			if(item.isRead(last_readed_id) || item.getMessageId()<= last_readed_id ){
				idx = i+1;
				break;
			}
		}
		
		//2. Find first recipient message.
		ChatMessage firstRecipientMessage = null;
		// The divider goes before the first message at or after idx that is not own. With no such
		// message, null is returned, but the adapter is still notified.
		for (int i = idx; i < items.size(); i++) {
			ChatMessage item = items.get(i);
			if(!item.isMessage())
				continue;
			if(item.isOwn()){
				continue;
			} else{
				firstRecipientMessage = item;
				idx = i;
				break;
			}
		}
		
		//3. Put "new messages" before recipient message 
		NewMessagesDivider divider = null;
		if (firstRecipientMessage != null) {
			divider = new NewMessagesDivider(session.getSettings().getProfile(), firstRecipientMessage);
			items.add(idx, divider);
		}
		
		//4. Update adapter
		notifyDataSetChanged();	
		
		return divider;
	}

	//Returns an identifier of the item that has a specified position in the adapter
	@Override
	public long getItemId(int position) {
		position = position - getHeaderCount();
		if (position >= 0 && items.size() > position)
			return items.get(position).getStableId();
		else
			return 0;
	}

	//Creates view holder for adapter
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = null;
		if (viewType == ChatCellLayout.HEADER_LINE_LOADING.ordinal()) {
			//1. Create view holder for header in chat window
			view = header.getCellView();
			return new MessageViewHolder(view);
		}

		ChatCellLayout layoutType = ChatCellLayout.fromOrdinal(viewType);

		//2. Create and initialize view for special view, based on view type
		view = viewFactory.createViewHolder(layoutType, session.getService()).getWrapper();
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		// The MessageViewHolder constructor replaces this listener with the holder itself.
		view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

			}
		});
		return new MessageViewHolder(view);
	}

	//Places data to view, for display
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The header row's view comes from LoadingCell and is not bound here. The header offset is
		// subtracted to reach the items index.
		if(position==0&&header!=null)
			return;
		position = position - getHeaderCount();
		ChatMessage item = this.items.get(position);

		// The view's tag must hold a ChatCellBase, or the cast fails.
		ChatCellBase viewHolder = (ChatCellBase) holder.itemView.getTag();
		//Allow long tap on the cell
		if (item.isMessage() && ((ChatItemBase2) item).isFlagSet(Flags.SELECTABLE)){
			// Clickability is only ever turned on here, so a recycled view keeps it.
			viewHolder.getWrapper().setLongClickable(true);
			viewHolder.getWrapper().setClickable(true);
		}
		viewHolder.bind(item);
	}

	//Returns view type based on position
	@Override
	public int getItemViewType(int position) {	
		
		if (getRowCount()>position){
			if(position==0&&header!=null)
				return ChatCellLayout.HEADER_LINE_LOADING.ordinal();
			position = position-getHeaderCount();
			ChatMessage item = this.items.get(position);			
			
			return (!item.isMessage()) 	? 	item.getCellLayout().ordinal() 	: resolveViewType(item);
		} else
			return super.getItemViewType(position);
}

	//Resolve view type
	private int resolveViewType(final ChatMessage item) {
		ChatCellLayout layout = item.getCellLayout();
		if(!item.isMessage())
			return layout.ordinal();

		// With message style 1, left and right text layouts both use SYSTEM_STYLE_MESSAGE. Other
		// layouts keep their own type.
		if(((ChatCell) item).getChatSession().getInfo(false).getMessageStyle() == 1)  {
			switch (layout) {
				case TEXT_LEFT:
				case TEXT_RIGHT:
					layout = ChatCellLayout.SYSTEM_STYLE_MESSAGE;
					break;
			}
		}

		return layout.ordinal();

	}

	@Override
	public void onEvent(Object caller, int event, Object data) {
		// Events 200 and 201 both reset and resend the item, but only 200 also adds and publishes
		// a cloned message. Both return without notifying while the program controller reports
		// blocked. Any other event is forwarded to listener if it is set.
		switch (event){
			case 200:
				if (ProgramAccess.getProgramController().isBlocked(true)) return;
				ChatItemBase2 item = ((ChatItemBase2) data);
				session.getService().resolveMessage(item.getMessage());
				item.sendMessageNow();
				this.notifyDataSetChanged();
				notifyMessageEvent((com.zenvitor.chat.message.ChatMessage) item.getMessage(), session.getService());
				break;
			case 201:
				if (ProgramAccess.getProgramController().isBlocked(true)) return;
				item = ((ChatItemBase2) data);
				session.getService().resolveMessage(item.getMessage());
				item.sendMessageNow();
				this.notifyDataSetChanged();
				break;
			default:
				if (listener!= null)
					listener.onEvent(caller, event, data);
		}
	}

	//Searches for index of an item with same Id
	public int indexOfItem(ChatMessage oldMessage) {
		// Matches by message id only and searches from the end, so the last item with that id
		// wins. Returns -1 when absent.
		ListIterator jIterator = items.listIterator(items.size());
		int jIndex = items.size() - 1;
		int index = -1;
		while (jIterator.hasPrevious()) {
			ChatMessage newMessage = (ChatMessage) jIterator.previous();
			if (newMessage.getMessageId() == oldMessage.getMessageId()) {
				index = jIndex;
				break;
			}
			jIndex--;
		}
		return index;
	}

	//Returns a position of an item with same index
	public int getPositionOf(ChatMessage oldMessage) {
		int index = indexOfItem(oldMessage);
		if (index<0)
			return index;
		return index+(header!=null?1:0);
	}

	/**
	 * Always false, so every isFiltered check lets the item through.
	 */
	private static boolean isFiltered(ChatMessage message) {
		return false;
	}

	//Holds a data for views
    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        MessageViewHolder(View view) {
            super(view);
            view.setOnCreateContextMenuListener(this);
        }
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The holder itself is sent as the event data.
            if (listener != null)
                listener.onEvent(MessageAdapter2.this, 102, this);
        }
    }

	/**
	 * Returns the first item in list order whose time is at least min, regardless of later items.
	 * Returns -1 if none; getPositionFrom keeps -1 and adds the header offset otherwise.
	 */
	private int findFirstIndexFrom(int min) {
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getSequenceNumber() >= min) {
				index = i;
				break;
			}
		}
		return index;
	}

	public int getPositionOfNumber(int min) {
		int index = findFirstIndexFrom(min);
		if(index >= 0) {
			index = index+(header!=null?1:0);
		}
		return index;
	}

	//Clears list of messages
	public void clear() {
		// Sends no notification and leaves sourceItems and pinnedCount as they are.
		items.clear();
	}
}
