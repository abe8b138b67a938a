/*
 * Base class for chat row controllers. The constructor inflates the layout chosen by the
 * ChatCellLayout and wraps it in a vertical LinearLayout whose gravity and side padding come from
 * the subclass, then tags that wrapper with the cell. bind runs canBind, stores the entity, and
 * decides whether the row is hidden. It sets the expanded state only for rows left visible and
 * always finishes with the subclass's onBindEntity. Subclasses react through onVisibilityChanged,
 * which fires only when the expanded flag flips, and report user actions to the callback as events
 * with integer types.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.FileHolderListener;
import com.zenvitor.language.android.chatitem.ItemType;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.LessonChatHost;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;

public abstract class ChatCellBase<T extends ChatMessage> implements View.OnLongClickListener {
	
	protected HudRootView rootView;
	private Context context;
	private final KeyboardListener hudListener;
	private final ChatBaseHost chatService;
	public static final View.OnLongClickListener NO_LONG_CLICK = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
    /**
     * Static, so every cell shares it: it is read once from the first cell's resources and reused
     * after that.
     */
    private static Integer indentPadding;
	private T entity;
	private View wrapper;
	private boolean expanded;
	EventListener callback;
	ChatCellLayout direction;
	private View layoutView;
	private boolean hidden;

	protected ChatCellBase(Context context, ChatCellLayout layout, HudRootView rootView, EventListener callback,
                           KeyboardListener hudListener, ChatBaseHost chatService) {
		super();
		this.context = context;
		this.rootView = rootView;
		this.hudListener = hudListener;
		this.chatService = chatService;
		direction = layout;
		this.callback = callback;
		
		// getGravity and getPadding are called from here, inside the superclass constructor, so
		// subclass overrides run before the subclass's own fields are set.
		layoutView = LayoutInflater.from(context).inflate(direction.layoutId, null);
		wrapInLayout(layoutView, direction);
		wrapper.setOnLongClickListener(this);
	}
	
	protected KeyboardListener getHudListener() {
		return hudListener;
	}
	
	protected ChatBaseHost getChatService() {
		return chatService;
	}

	protected Context getContext() {
		return context;
	}

    private int getIndentPadding() {
        if (indentPadding == null)
            indentPadding = getContext().getResources().getDimensionPixelSize(R.dimen.indent_4);
        return indentPadding;
    }

	public T getEntity()	{
		return entity;
	}
	
	public void bind(T message)	{
		if (!canBind(entity, message))
			return;
		
		entity = message;
		// A hidden row keeps its previous expanded state, but onBindEntity still runs for it.
		if (!updateVisibility(entity))
			applyExpandState(entity);
		
		onBindEntity(message);
	}
	
	protected boolean isHidden() {
		return hidden;
	}
	
	// Decides whether the cell is hidden, updates the wrapper visibility and returns the decision
	private boolean updateVisibility(T message)	{
		// Returns false and leaves hidden unchanged when the message is null or the local settings
		// are locked. System, private and alert messages start out hidden.
		boolean result = false;
		if (message != null && !AppConfig.getInstance().getLocalSettings().isLocked()) {
			boolean hide = needsAttention(message);
			if (!hide) {
				// While loading, chatService must be a ChatViewHost. In a group, TYPE_FIRST items
				// are always hidden. Other items are hidden when their unread limit and the unread
				// count are both positive and the count exceeds the limit. Example: a limit of 5
				// hides the row at count 8 and shows it at count 3.
				if (chatService.isLoading()) {
					ChatHost host = ((ChatViewHost) chatService).isGroup();
					if (host.isGroup()) {
						if (message.getItemType() != ItemType.TYPE_FIRST.getCode()) {
							if (message.getUnreadLimit() > 0) {
								int count = host.getUnreadCount();
								if (count > 0)
									hide = count > message.getUnreadLimit();
							}
						} else
							hide = true;
					}
				}	else if (chatService.isEmpty())	{
					// An empty host must be a LessonChatHost. Type 8 items are cast to
					// LessonInviteItem and hidden when their phrase is already in the lesson or
					// the controller accepts the message.
					LessonController controller = ((LessonChatHost) chatService).getLessonController();
					if (message.getType() == 8) {
						String phraseText = ((LessonInviteItem) message).getChatSession().getPhraseItem(false).buildPhraseText();
						if (controller.isPhraseInLesson(phraseText) || controller.acceptMessage((ChatItem) message))
							hide = true;
					}
				}	else	{
					// Otherwise only replyable messages can be hidden. Pending ones always are.
					// Blocked ones in the BROKEN or NONE state are hidden once the delay computed
					// from their date with a one-hour span is no longer positive.
					if (message.isReplyable()) {
						if (message.isPending())
							hide = true;
						else if (message.isBlocked()
								&& (message.getSendState() == SendState.BROKEN || message.getSendState() == SendState.NONE)
								&& DateUtils2.getDelayMillis(message.getDate(), 60 * 60 * 1000) <= 0)
							hide = true;
					}
				}
			} else if (chatService.isEmpty())	{
				LessonController controller = ((LessonChatHost) chatService).getLessonController();
				if (message.getType() == 8) {
	                String phraseText = ((LessonInviteItem) message).getChatSession().getPhraseItem(false).buildPhraseText();
					if (controller.isPhraseInLesson(phraseText) || controller.acceptMessage((ChatItem) message))
						hide = true;
	            }
			}
			
			// The wrapper is touched only when the decision changes.
			if (hidden != hide)	{
				hidden = hide;
				setWrapperVisibility(hidden ? View.GONE : View.VISIBLE);
			}
			result = hide;
		}
		
		return result;
	}
	
	private boolean needsAttention(T message) {
		return message.isSystemMessage() || message.isPrivate() || message.isAlert(); 
	}
	
	protected void setWrapperVisibility(int visibility)	{
		// Both the wrapper and the inflated layout get the value, each only when it differs.
		if (wrapper != null && wrapper.getVisibility() != visibility)
			wrapper.setVisibility(visibility);
		if (layoutView != null && layoutView.getVisibility() != visibility)
			layoutView.setVisibility(visibility);
	}

	private void applyExpandState(T message) {
		if (message != null) {
			// Only a replyable message that failed is expanded; a null message and every other
			// message collapse the cell.
			if (message.isReplyable() && message.isFailed())
				setExpanded(true);
			else
				setExpanded(false);
		} else
			setExpanded(false);
	}

	boolean isExpanded() {
		return expanded;
	}

	private void setExpanded(boolean expanded) {
		// onVisibilityChanged fires only on an actual change, so rebinding with the same state
		// sends nothing.
		if (this.expanded != expanded) {
			this.expanded = expanded;
			onVisibilityChanged(this.expanded);
		}
	}

	protected View getView()	{
		return layoutView;
	}
	
	public View getWrapper()	{
		if (wrapper != null)
			return wrapper;
		return layoutView;
	}
	
	private void wrapInLayout(View v, ChatCellLayout cellLayout) {
		LinearLayout wr = new LinearLayout(getContext());
        wr.setGravity(getGravity(cellLayout));
        Pair<Integer, Integer> pad = getPadding(cellLayout, getIndentPadding());
        wr.setPadding(pad.first, 0, pad.second, 0);
		wr.setOrientation(LinearLayout.VERTICAL);

		wr.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		wrapper = wr;
		// The tag lets code that holds only the wrapper view get back to this cell.
		wrapper.setTag(this);
	}

	void resetLayoutSize(View v)	{
		// Puts the view back to wrap content and requests layout so it remeasures. Subclasses pair
		// this with layout listeners that pin the new size.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		v.requestLayout();
	}

	protected abstract int getGravity(ChatCellLayout cellLayout);

    protected abstract Pair<Integer, Integer> getPadding(ChatCellLayout cellLayout, int indentPadding);

	protected void onVisibilityChanged(boolean expand) { }

	public boolean canBind(T prevEntity, T newEntity) {
		return true;
	}

	protected abstract void onBindEntity(T entity);

	public void onRecycle()
	{
	}

	/**
	 * Each notify method forwards to the callback with this cell as sender and does nothing when
	 * no callback was given. notifyAction, notifyRefresh and notifyView all use type 102 and
	 * differ only in the data they pass.
	 */
	void notifyToggle(boolean show) {
		if (callback != null)
			callback.onEvent(this, 100, show);
	}

	void notifyStateChange(ServerItem message) {
		if (callback != null)
			callback.onEvent(this, 103, message);
	}

	void notifyDataChange(FileHolderListener item) {
		if (callback != null)
			callback.onEvent(this, 104, item);
	}

	void notifyAction(boolean open) {
		if (callback != null)
			callback.onEvent(this, 102, open);
	}

	void notifyRefresh() {
		if (callback != null)
			callback.onEvent(this, 102, null);
	}

	void notifyView(View v) {
		if (callback != null)
			callback.onEvent(this, 102, v);
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

}
