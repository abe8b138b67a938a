package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.json.data.ExtraData;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.chat.data.json.Sources;
import com.zenvitor.chat.message.StickerInfo;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MessageAdapter;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.TextItem2;
import com.zenvitor.language.android.controllers.ChatInputController2;
import com.zenvitor.language.android.controllers.MessageViewFactory;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.TranslationItem;
import com.zenvitor.language.android.help_classes.messages.AttachmentMessage;
import com.zenvitor.language.android.help_classes.messages.ContentMessage;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.loaders.messages.AbstractMessageSync;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.loaders.messages.MessageLoadTask;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatEventAdapter;
import com.zenvitor.language.android.servers.chat.loaders.RoomLoader;

import org.json.JSONObject;

import java.util.List;

/**
 * The plain conversation with one user (chat type 0), the first tab of FragmentChatTabs: the
 * room's messages (MessageAdapter, loaded by MessageLoadTask) above the text input
 * (ChatInputController2). A typed text is added to the list and sent through the room's host; the
 * messages the chat module stores for the room are loaded forward when it reports them. Content
 * shared into the app or forwarded to this user (the conversation intent's "ShareType" 1, a text in
 * "ShareData", or 4, a message in "Message") is sent once the room is open.
 */
public class FragmentChatRoom extends FragmentChat implements EventListener {

	private class RoomChatState extends ChatState {
		RoomChatState() {
			super(String.valueOf(10000));
		}

		@Override
		public int getMode() {
			return 0;
		}
	}

	private RecyclerView chatList;
	private MessageAdapter adapter;
	private ChatInputController2 textInput;
	private RoomLoader<ChatBaseHost> roomLoader;
	private ContextMenu2 messageMenu;

	public static FragmentChatRoom newInstance(Bundle args) {
		FragmentChatRoom fragment = new FragmentChatRoom();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected ChatContext createChatState() {
		return new RoomChatState();
	}

	private ChatBaseHost getRoom() {
		return getChatState().getService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chatroom, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		chatList = (RecyclerView) view.findViewById(R.id.lvChat);
		chatList.setLayoutManager(new LinearLayoutManager(view.getContext()));
		adapter = new MessageAdapter(this, getChatState(), null);
		adapter.setControllerFactory(new MessageViewFactory(getActivity(), getHudView(), adapter, this));
		chatList.setAdapter(adapter);

		textInput = new ChatInputController2(getActivity(), getProfile10(), getChatState(), getHudView(), this);
		textInput.setCallback(inputListener);
		View input = textInput.getView();
		((LinearLayout) view.findViewById(R.id.viewInput)).addView(input,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		input.setVisibility(View.VISIBLE);
		textInput.onShown(false, null);
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		if (getChatState().isReady())
			loadMessages(Direction.FORWARD);
		else if (getRequestState().canRequest())
			requestChat();
	}

	/**
	 * Finds or creates the room with the partner (RoomLoader, type 0).
	 */
	@Override
	protected void requestChat() {
		getRequestState().startRequest(0);
		setProgressVisible(true);
		Bundle args = new Bundle();
		args.putString("User", getPartner().toString());
		roomLoader = new RoomLoader<>(getProfile10(), new ChatEventAdapter<ChatBaseHost>() {
			@Override
			public void onItemReceived(ChatBaseHost host) {
				getRequestState().finishRequest(host.getChatInfo() != null);
				if (host.getChatInfo() != null && isViewReady())
					onRoomOpened(host);
			}

			@Override
			public void onFlagChanged(boolean empty) {
				if (empty)
					setProgressVisible(false);
			}
		});
		roomLoader.loadByType(args, 0, roomLoader);
	}

	private void onRoomOpened(final ChatBaseHost host) {
		super.onChatEvent(host);
		host.setMessageSync(new AbstractMessageSync(host) {
		});
		host.refresh();
		loadMessages(Direction.BACKWARD);
		getNestedManager();
		sendSharedContent();
	}

	/**
	 * The room's stored messages before the first shown one (BACKWARD) or after the last (FORWARD).
	 */
	private void loadMessages(Direction direction) {
		Bundle args = new Bundle();
		args.putInt("Direction", direction.ordinal());
		args.putInt("What", 2);
		load(args);
	}

	/**
	 * The chat module changed this room (a ChatUpdate bundle): the room and the acknowledged
	 * messages are applied, then the messages after the last shown one are loaded.
	 */
	@Override
	public void onChatChanged(Bundle update) {
		Bundle args = new Bundle(update);
		args.putInt("What", update.getInt("What", 0) & ~2);
		load(args);
	}

	private void load(final Bundle args) {
		final ChatBaseHost host = getRoom();
		if (host == null)
			return;
		new MessageLoadTask(getProfile10(), host, this, new ChatEventAdapter<ChatBaseHost>() {
			@Override
			public void onMessagesLoaded(MessageBatch batch) {
				setProgressVisible(false);
				if (batch == null || !isViewReady())
					return;
				if (batch.getChat() != null)
					host.setCallback(batch.getChat());
				adapter.applyMessagesLoaded(batch, host);
				if (adapter.getItemCount() > 0)
					chatList.scrollToPosition(adapter.getItemCount() - 1);
				if (batch.getChat() != null && (args.getInt("What", 0) & 2) == 0)
					loadMessages(Direction.FORWARD);
			}
		}).executeOnExecutor(BackgroundExecutors.pool, args);
	}

	private void sendText(String text) {
		if (TextUtils.isEmpty(text) || !checkSendMessageRestriction())
			return;
		StringMessage message = new StringMessage(getChatState().getLabel(), text);
		ChatBaseHost host = getRoom();
		if (host == null) {
			addPendingItem(message);
			return;
		}
		host.sendMessage(Kind.OUTGOING, adapter.addImageMessage(message, host));
	}

	/**
	 * A sticker goes out as a sticker message (its StickerInfo as the label, as
	 * MessageFactory2.createStickerMessage reads it).
	 */
	private void sendSticker(Sources.Source source, String stickerId) {
		ChatBaseHost host = getRoom();
		if (TextUtils.isEmpty(stickerId) || host == null || !checkSendMessageRestriction())
			return;
		try {
			String sticker = new StickerInfo().setStkId(stickerId).toJObject().toString();
			AttachmentMessage message = new AttachmentMessage(getChatState().getLabel(), sticker, null, source);
			host.sendMessage(Kind.OUTGOING, adapter.addLocationMessage(message, host));
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * A message another chat forwarded here (its Message2 JSON) goes out as this user's message.
	 */
	private void sendForwarded(String json) {
		ChatBaseHost host = getRoom();
		if (TextUtils.isEmpty(json) || host == null || !checkSendMessageRestriction())
			return;
		try {
			ContentMessage message = new ContentMessage(getChatState().getLabel(), new Message2(new JSONObject(json)));
			host.sendMessage(Kind.OUTGOING, adapter.addTextMessage(message, host));
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Sends what the conversation was opened with (ActivityShare / ActivityShareNew put their
	 * extras on the conversation intent), once: the extras are removed afterwards.
	 */
	private void sendSharedContent() {
		Bundle args = getArguments();
		Bundle extra = args != null ? args.getBundle("Extra") : null;
		if (extra == null)
			return;
		int shareType = extra.getInt("ShareType", 0);
		if (shareType == 1)
			sendText(extra.getString("ShareData"));
		else if (shareType == 4)
			sendForwarded(extra.getString("Message"));
		else
			return;
		extra.remove("ShareType");
		extra.remove("ShareData");
		extra.remove("Message");
		if (getActivity() != null) {
			ConversationIntent intent = new ConversationIntent(getActivity().getIntent());
			intent.removeShareData();
			intent.removeMessage();
		}
	}

	/**
	 * Texts typed before the room was open are sent once it is.
	 */
	@Override
	protected void getNestedManager() {
		if (getRoom() == null)
			return;
		List<Object> pending = takePendingItems();
		if (pending != null)
			for (Object item : pending)
				if (item instanceof StringMessage)
					sendText(((StringMessage) item).getTitle2());
	}

	@Override
	protected void onTextSent(String text) {
		sendText(text);
	}

	@Override
	protected void onStateChanged(boolean active) {
		if (textInput != null)
			textInput.getView().setVisibility(active ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onEvent(Object sender, int what, Object data) {
		// The list asks to show a row (a message added at the end).
		if (sender == adapter && what == 100 && data instanceof Integer && chatList != null)
			chatList.scrollToPosition((Integer) data);
		// A long press on a message row asks for its context menu (MessageAdapter.MessageViewHolder).
		else if (sender == adapter && what == 102 && data instanceof MessageAdapter.MessageViewHolder)
			showMessageMenu(((MessageAdapter.MessageViewHolder) data).getMessage(), ((MessageAdapter.MessageViewHolder) data).itemView);
	}

	/**
	 * The menu of a message: copy its text (showTextSelection), translate it (requestTranslation),
	 * forward it to another chat (forwardMessage).
	 */
	private void showMessageMenu(final ChatMessage message, View anchor) {
		Activity activity = getActivity();
		if (message == null || activity == null || messageMenu != null || dialog != null)
			return;
		final String text = message instanceof TextItem2 ? ((TextItem2) message).getPlainText() : null;
		messageMenu = new ContextMenu2(new ContextMenu2.Callback() {
			@Override
			public void onItemClick(int id) {
				if (id == 0)
					showTextSelection(text);
				else if (id == 1)
					requestTranslation(message);
				else if (id == 2)
					forwardMessage(message);
			}

			@Override
			protected void onDismissed() {
				messageMenu = null;
			}
		});
		if (!TextUtils.isEmpty(text)) {
			messageMenu.addItem(0, null, getString(android.R.string.copy));
			if (FeatureFlags.isTranslationEnabled())
				messageMenu.addItem(1, null, getString(R.string.translate));
		}
		if (message.isForwardable())
			messageMenu.addItem(2, null, getString(R.string.forward));
		if (messageMenu.isEmpty()) {
			messageMenu = null;
			return;
		}
		try {
			messageMenu.show(activity, anchor, 0, 0);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			messageMenu = null;
		}
	}

	/**
	 * A message's translation arrived (FragmentChat.getTranslator): its row is drawn again.
	 */
	@Override
	protected void onMessageClick(ChatMessage item) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * No count of its own, as the other chat screens.
	 */
	@Override
	public Integer getCount() {
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (textInput != null)
			textInput.onPause();
	}

	private final ChatInputController2.ChatInputListener inputListener = new ChatInputController2.ChatInputListener() {
		@Override
		public void onModeChanged(int mode) {
			setChatStatus(mode);
		}

		@Override
		public void onViewsReady(View root, View edit, View translateButton) {
			// The input lays out its own views; this screen adds nothing to them.
		}

		@Override
		public void onStickerSent(Sources.Source source, String stickerId, ExtraData extraData) {
			sendSticker(source, stickerId);
		}

		/**
		 * The translation panel asks for its result to be shown again in the input's dialog.
		 */
		@Override
		public void onTranslationRequested(TranslationItem item) {
			textInput.onShown(false, item);
		}

		@Override
		public void onTextSent(String message) {
			sendText(message);
		}

		@Override
		public void onMessageSent(String message, String translatedMessage, String source, String target, String voiceSettings, String url, String gender) {
			sendText(translatedMessage);
		}

		@Override
		public void onHeightChanged(int delta) {
			if (chatList != null)
				chatList.scrollBy(0, -delta);
		}
	};
}
