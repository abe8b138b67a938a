package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.json.data.ExtraData;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.chat.data.json.Sources;
import com.zenvitor.chat.message.StickerInfo;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MessageAdapter;
import com.zenvitor.language.android.agora.ActivityTalking;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.TextItem2;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.controllers.AudioInputController;
import com.zenvitor.language.android.controllers.ChatInputController;
import com.zenvitor.language.android.controllers.ChatInputController2;
import com.zenvitor.language.android.controllers.ImageInputController;
import com.zenvitor.language.android.controllers.MessageViewFactory;
import com.zenvitor.language.android.controllers.RedPacketController;
import com.zenvitor.language.android.controllers.StickersPanelController;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.TranslationItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.messages.AttachmentMessage;
import com.zenvitor.language.android.help_classes.messages.ContentMessage;
import com.zenvitor.language.android.help_classes.messages.ExtendedMessage;
import com.zenvitor.language.android.help_classes.messages.FileAttachment;
import com.zenvitor.language.android.help_classes.messages.FileMessage;
import com.zenvitor.language.android.help_classes.messages.FileTransferMessage;
import com.zenvitor.language.android.help_classes.messages.ImageThumbnailer;
import com.zenvitor.language.android.help_classes.messages.StringMessage;
import com.zenvitor.language.android.help_classes.messages.VideoThumbnailer;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.loaders.messages.AbstractMessageSync;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.loaders.messages.MessageLoadTask;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.NoOpFinAccountListener;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatEventAdapter;
import com.zenvitor.language.android.servers.chat.ChatGroupHost;
import com.zenvitor.language.android.servers.chat.loaders.RoomLoader;
import com.zenvitor.language.android.wallet.WalletDialog;
import com.zenvitor.language.android.wallet.redpacket.ActivityWalletRedPacketPreview;
import com.zenvitor.language.android.wallet.transfer.ActivityWalletTransfer;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vc908.stickerfactory.StickersManager;
import vc908.stickerfactory.ui.view.StickersKeyboardLayout;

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
	private AudioInputController audioInput;
	private ImageInputController imageInput;
	private StickersPanelController stickersPanel;
	private BottomSheetMenu sourceMenu;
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

		textInput = new ChatInputController2(getActivity(), getProfileSession(), getChatState(), getHudView(), this);
		textInput.setCallback(inputListener);
		addInput(view, textInput);
		stickersPanel = new StickersPanelController(getProfileSession(), this, null,
				(StickersKeyboardLayout) view.findViewById(R.id.pnlStickersKeyboard), (FrameLayout) view.findViewById(R.id.pnlStickersFrame),
				chatList, shopListener, textInput, textInput, (RecyclerView) view.findViewById(R.id.rvStickerSuggestions));

		audioInput = new AudioInputController(getActivity(), getProfileSession(), getChatState(), getHudView(), this,
				ServerRegistry.getProvider().getBeRoom().getSettings().getAudioSettings());
		audioInput.setListener(audioListener);
		addInput(view, audioInput);

		imageInput = new ImageInputController(getActivity(), getPartner(), getProfileSession(), getHudView(), this);
		imageInput.setListener(imageListener);
		addInput(view, imageInput);
	}

	/**
	 * The input's view goes under the list, shown.
	 */
	private void addInput(View root, ChatInputController controller) {
		View input = controller.getView();
		((LinearLayout) root.findViewById(R.id.viewInput)).addView(input,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		input.setVisibility(View.VISIBLE);
		controller.onShown(false, null);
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
		roomLoader = new RoomLoader<>(getProfileSession(), new ChatEventAdapter<ChatBaseHost>() {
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
		new MessageLoadTask(getProfileSession(), host, this, new ChatEventAdapter<ChatBaseHost>() {
			@Override
			public void onMessagesLoaded(MessageBatch batch) {
				setProgressVisible(false);
				if (batch == null || !isViewReady())
					return;
				if (batch.getChat() != null)
					host.setCallback(batch.getChat());
				adapter.applyMessagesLoaded(batch, host);
				if (adapter.getItemCount() > 0) {
					chatList.scrollToPosition(adapter.getItemCount() - 1);
					// The room is seen up to the latest message shown (its unread count in the chat list).
					host.getMessageSync().publishCache();
				}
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
	 * Pictures (the gallery's, the camera's or shared ones) go out as image messages, each scaled
	 * by ImageThumbnailer with its thumbnail.
	 */
	@Override
	protected void sendFiles(File... files) {
		ChatBaseHost host = getRoom();
		if (host == null || !checkSendPhotoRestriction())
			return;
		for (File file : files) {
			FileMessage image = ImageThumbnailer.createImage(getProfileSession(), getChatState().getLabel(), file);
			if (image != null)
				host.sendMessage(Kind.OUTGOING, adapter.addStickerMessage(image, host));
		}
	}

	/**
	 * Videos (the chat camera's) go out as video messages with their preview frame
	 * (VideoThumbnailer).
	 */
	@Override
	protected void sendFilesFrom(File... files) {
		ChatBaseHost host = getRoom();
		if (host == null || !checkSendPhotoRestriction())
			return;
		for (File file : files) {
			try {
				FileTransferMessage video = VideoThumbnailer.createVideo(getProfileSession(), getChatState().getLabel(), file);
				host.sendMessage(Kind.OUTGOING, adapter.addVideoMessage(video, host));
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}

	/**
	 * A voice note of the record button (its file and length) goes out as an audio message.
	 */
	private void sendVoice(FileAttachment attachment) {
		ChatBaseHost host = getRoom();
		if (host == null || !checkSendMessageRestriction())
			return;
		host.sendMessage(Kind.OUTGOING, adapter.addFileMessage(attachment, host));
	}

	/**
	 * A text the translate-and-speak panel recorded goes out as an audio message.
	 */
	private void sendRecord(ExtendedMessage message) {
		ChatBaseHost host = getRoom();
		if (host == null || !checkSendMessageRestriction())
			return;
		host.sendMessage(Kind.OUTGOING, adapter.addRecordedAudio(message, host));
	}

	/**
	 * The gallery button offers the chat camera (a photo or a video, openMediaPicker) and the
	 * gallery's pictures (pickImages), as the image manager offers its sources.
	 */
	private void showMediaSources() {
		Activity activity = getActivity();
		if (activity == null || sourceMenu != null)
			return;
		sourceMenu = new BottomSheetMenu(new BottomSheetMenu.Listener() {
			@Override
			public void onItemClick(int id) {
				if (id == 0)
					openMediaPicker();
				else if (id == 1)
					pickImages();
			}

			@Override
			public void onDismissed() {
				sourceMenu = null;
			}
		});
		sourceMenu.addItem(0, R.drawable.ic_chat_camera, ProgramAccess.getString(R.string.camera));
		sourceMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramAccess.getString(R.string.gallery));
		try {
			sourceMenu.show(activity);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			sourceMenu = null;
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
		else if (shareType == 2 && extra.getString("ShareData") != null)
			sendFiles(new File(extra.getString("ShareData")));
		else if (shareType == 3 && extra.getStringArrayList("ShareData") != null) {
			List<File> files = new ArrayList<>();
			for (String path : extra.getStringArrayList("ShareData"))
				files.add(new File(path));
			sendFiles(files.toArray(new File[files.size()]));
		} else if (shareType == 4)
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
					sendText(((StringMessage) item).getText());
	}

	@Override
	protected void onTextSent(String text) {
		sendText(text);
	}

	@Override
	protected void onStateChanged(boolean active) {
		if (textInput != null)
			textInput.getView().setVisibility(active ? View.GONE : View.VISIBLE);
		if (audioInput != null)
			audioInput.getView().setVisibility(active ? View.GONE : View.VISIBLE);
		if (imageInput != null)
			imageInput.getView().setVisibility(active ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onEvent(Object sender, int what, Object data) {
		// The list asks to show a row (a message added at the end).
		if (sender == adapter && what == 100 && data instanceof Integer && chatList != null)
			chatList.scrollToPosition((Integer) data);
		// A long press on a message row asks for its context menu (MessageAdapter.MessageViewHolder).
		else if (sender == adapter && what == 102 && data instanceof MessageAdapter.MessageViewHolder)
			showMessageMenu(((MessageAdapter.MessageViewHolder) data).getMessage(), ((MessageAdapter.MessageViewHolder) data).itemView);
		// A tap on a red packet's cell (ChatMessageCell's event 107 with its TransferModel) opens the packet's preview.
		else if (what == 107 && sender instanceof RedPacketController && getActivity() != null)
			startActivity(ActivityWalletRedPacketPreview.createIntent(getActivity(), (TransferModel) data));
		// A tap on a transfer's cell shows its dialog (WalletDialog, the transfer chat item's content view).
		else if (what == 107 && getActivity() != null)
			showMenuDialog(new WalletDialog(getActivity(), (TransferModel) data, walletListener).getView());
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
		public void onMessageSent(String message, String translatedMessage, String transcription, String sourceCode, String targetCode, String targetIcon, String targetIcon2x) {
			sendText(translatedMessage);
		}

		@Override
		public void onHeightChanged(int delta) {
			if (chatList != null)
				chatList.scrollBy(0, -delta);
		}
	};

	/**
	 * The transfer's dialog: its action accepts the transfer's order (the order action its model builds, as the
	 * red packet's Accept sends it), then the dialog closes; back closes it.
	 */
	private final WalletDialog.Listener walletListener = new WalletDialog.Listener() {
		// Held here: the wallet's client keeps its callback only weakly.
		private final NoOpFinAccountListener answer = new NoOpFinAccountListener() {
			@Override
			public void onPaused(ApiResult result) {
				onMenuClosed();
				if (!result.isSuccess())
					showMessage(ProgramAccess.getString(R.string.temporrary_error_message));
			}
		};

		@Override
		public void onAction(TransferModel info) {
			FinAccountServer.fetch(getProfileSession(), info.toRequest(), answer);
		}

		@Override
		public void onCloseRequested() {
			onMenuClosed();
		}
	};

	private final StickersPanelController.ShopButtonListener shopListener = new StickersPanelController.ShopButtonListener() {
		@Override
		public void onShopButtonClicked2() {
			if (getActivity() != null)
				StickersManager.openShop(getActivity());
		}
	};

	private final AudioInputController.AudioInputListener audioListener = new AudioInputController.AudioInputListener() {
		@Override
		public void onTextModeEntered(View container, View anchor) {
		}

		@Override
		public void onAudioModeShown(View container, View anchorRecord, View anchorSwitch) {
		}

		@Override
		public void onMessage(ExtendedMessage msg) {
			sendRecord(msg);
		}

		@Override
		public void onFileMessage(FileAttachment att) {
			sendVoice(att);
		}

		/**
		 * The translate-and-speak panel asks for its result to be shown again.
		 */
		@Override
		public void onTranslate(TranslationItem translation) {
			audioInput.onShown(false, translation);
		}

		/**
		 * The recording state (2 recording, 0 idle) goes to the partner as the chat status.
		 */
		@Override
		public void onTick(int time) {
			setChatStatus(time);
		}

		@Override
		public void onHeightDelta(int delta) {
			if (chatList != null)
				chatList.scrollBy(0, -delta);
		}
	};

	private final ImageInputController.ImageInputListener imageListener = new ImageInputController.ImageInputListener() {
		/**
		 * The chat transfer form to the partner: a transfer (0) or a red packet (1).
		 */
		@Override
		public void onExtraSelected(int type) {
			ProfileDetails partner = getPartner();
			if (getActivity() == null || partner == null)
				return;
			startActivity(ActivityWalletTransfer.createChatIntent(getActivity(), type, partner.getUserId(),
					partner.getDisplayName(), partner.getFlags().getFlags()));
		}

		/**
		 * A voice call (talk type 1) to the room's partner, through the room's host, for the user's call time
		 * (its limit in seconds, which the caller's talking screen ends the call at).
		 */
		@Override
		public void onCallClicked(Context context) {
			ChatBaseHost host = getRoom();
			if (host instanceof ChatGroupHost && host.getChatInfo() != null)
				((ChatGroupHost) host).onGroupAction(1, 1, ActivityTalking.getCallLimit(getProfileSession().getCurrentProfile()), host);
		}

		/**
		 * The partner can receive transfers.
		 */
		@Override
		public boolean isTransactionEnabled() {
			ProfileDetails partner = getPartner();
			return partner != null && TransferPolicy.checkReceiveAvailability(partner.getFlags()) == TransferBlockReason.ALLOW;
		}

		@Override
		public void onGalleryPicked(Context context) {
			showMediaSources();
		}
	};
}
