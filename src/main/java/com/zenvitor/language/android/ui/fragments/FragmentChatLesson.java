/*
 * Runs a lesson chat screen. It loads the lesson room for the current partner, binds that room's
 * host and lesson controller, and feeds each loaded message batch into a recycler adapter while it
 * tracks whether the list is pinned to its end. getNestedManager starts a RoomLoader that reports
 * to chatListener, and onItemReceived then calls bindChat. bindChat installs a message sync,
 * attaches the hint presenter and calls loadMessages, which goes through onRestoreState to a
 * second RoomLoader whose batch ends in onMessagesLoaded. The flags atBottom, restoring and
 * loadingHistory are shared by these paths and steer scrolling, lesson binding and invite
 * queueing. Items queued before the host is ready are replayed by processPendingItems, and onPause
 * undoes the bindings and syncs a copy of the shown messages in the background.
 */
package com.zenvitor.language.android.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MessageAdapter2;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.FeedbackAlert;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.chatitem.LoadingCell;
import com.zenvitor.language.android.chatitem.MessageItemBase;
import com.zenvitor.language.android.chatitem.NewMessagesAlert;
import com.zenvitor.language.android.chatitem.NewMessagesDivider;
import com.zenvitor.language.android.chatitem.Timestamped;
import com.zenvitor.language.android.controllers.ChatCellBase;
import com.zenvitor.language.android.controllers.LessonPanelController;
import com.zenvitor.language.android.controllers.MessageViewFactory;
import com.zenvitor.language.android.controllers.StartLessonController;
import com.zenvitor.language.android.entities.chat.ChatEntryImpl;
import com.zenvitor.language.android.entities.profile.HasCounters;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog;
import com.zenvitor.language.android.help_classes.DeveloperSettings;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.loaders.messages.AbstractMessageSync;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.loaders.messages.MessageLoader;
import com.zenvitor.language.android.tasks.ChatSyncTask;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatEventAdapter;
import com.zenvitor.language.android.servers.chat.LessonChatHost;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;
import com.zenvitor.language.android.servers.chat.lesson.LessonHandler;
import com.zenvitor.language.android.servers.chat.lesson.LessonHintPresenter;
import com.zenvitor.language.android.servers.chat.lesson.LessonListener;
import com.zenvitor.language.android.servers.chat.lesson.LessonMessageListener;
import com.zenvitor.language.android.servers.chat.lesson.LessonStateListener;
import com.zenvitor.language.android.servers.chat.lesson.view.LessonDialogPhraseFragment;
import com.zenvitor.language.android.servers.chat.lesson.view.LessonStatisticsFragment;
import com.zenvitor.language.android.servers.chat.loaders.RoomLoader;
import com.zenvitor.language.android.servers.push.NotificationEntry;
import com.zenvitor.language.android.servers.web.notify.ChatItem;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.custom.AdvancedRecyclerView;
import com.zenvitor.language.android.ui.custom.ControllerTouchDetector;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SortedSet;

public class FragmentChatLesson extends FragmentChat implements View.OnClickListener, EventListener,
		KeyboardListener, ItemListener, ControlKeyboardDetector.KeyboardListener, FeedbackAlert.DismissListener,
		LessonMessageListener, ControllerTouchDetector.OnTapListener {

	/**
	 * Chat state with the fixed key built from 10007 and mode 7; the same 7 is passed to the
	 * RoomLoader calls and to getSender().enable.
	 */
	private class LessonChatState extends ChatState {
		public LessonChatState() {
			super(String.valueOf(10007));
		}

		@Override
		public int getMode() {
			return 7;
		}
	}

	/**
	 * Returns the state type that getLessonChatState casts the chat state to.
	 */
	@Override
	public ChatContext createChatState() {
		return new LessonChatState();
	}

	/**
	 * Prompt for unread messages, shown by handleLoadedChange and hidden by the message sync's
	 * onUpdated and by clearPendingMessage.
	 */
	private NewMessagesAlert messageInputHelper;
	/**
	 * Prompt for web notifications, set by updateNotifications; this fragment is its dismiss
	 * listener from onProfileReady until onPause.
	 */
	private FeedbackAlert chatInputHelper;

	private LinearLayout inputContainer;
	private View phrasePanel;
	private View createLessonButton;
	private FloatingActionButton statisticsButton;
	private LessonDialogPhraseFragment phraseDialog;
	private AdvancedRecyclerView chatList;
	private ControlKeyboardDetector keyboardDetector;
	private LoadingCell loadingController;

	/**
	 * True while the last rows are visible. Scroll idle, updateSelection, onLessonMessage and each
	 * batch load change it, and loads and keyboard restores read it to keep the list pinned.
	 */
	private boolean atBottom;
	private boolean scrollFlag;
	/**
	 * Set once a loaded batch has been laid out by the delayed step in onMessagesLoaded.
	 */
	private boolean historyLoaded;
	/**
	 * Copied from onStateChanged. While set, lesson binding, observer registration and the lesson
	 * teardown in onPause are skipped, and the phrase panel is hidden.
	 */
	private boolean restoring;
	/**
	 * True while the room load started by getNestedManager runs; onItemReceived clears it, and
	 * handleInvite does not queue an invite while it is set.
	 */
	private boolean loadingHistory;

	private MessageAdapter2 messageAdapter;
	private RoomLoader<LessonChatHost> chatLoader;
	/**
	 * Set from user settings for a host that is not open. While true, getNestedManager starts no
	 * room load; showEmptyNotice resets it after at most one notice.
	 */
	private boolean lessonNoticePending;
	private ContextMenu2 contextMenu;
	private LessonHintPresenter lessonPresenter;
	private final int dialogTimeoutSeconds = 120;
	private LessonHandler lessonObserver;
	private LessonPanelController phraseController;
	private LessonStateListener lessonStateListener;

	/**
	 * Builds the adapter, loading cell, hint presenter and lesson handler before any view exists.
	 * With the retained instance from newInstance they outlive view recreation, and bindViews and
	 * setupListeners wire them to each new view tree.
	 */
	public FragmentChatLesson() {
		historyLoaded = false;
		loadingHistory = false;
		lessonPresenter = new LessonHintPresenter(getProfileSession());
		scrollState = new ScrollState();
		loadingController = new LoadingCell(getProfileSession(), ProgramAccess.getAppContext());
		messageAdapter = new MessageAdapter2(this, getLessonChatState(), loadingController);
		lessonObserver = new LessonHandler();
	}

	/**
	 * setRetainInstance(true) keeps this instance across activity recreation, so fields built in
	 * the constructor persist while views are rebound in onViewCreated.
	 */
	public static FragmentChatLesson newInstance(Bundle args) {
		FragmentChatLesson f = new FragmentChatLesson();
		f.setArguments(args);
		f.setRetainInstance(true);
		return f;
	}

	/**
	 * A cell opened its extra part: the list stays pinned to the end when it was at the end.
	 */
	private void addMessage(boolean show) {
		if (show && atBottom)
			chatList.setSelection(messageAdapter.getRowCount() - 1);
	}

	/**
	 * Counts the footer with the last visible row and compares against rows minus header rows.
	 * Example: last visible 18, footer 1, 22 rows, 3 header rows gives 19 >= 19, so atBottom is
	 * true.
	 */
	private void updateAtBottom() {
		atBottom = (chatList.getLastVisiblePosition() + messageAdapter.getFooterCount()) >=
				messageAdapter.getRowCount() - messageAdapter.getCountWithHeader();
	}

	/**
	 * Does nothing for a null lesson. Each tick rebinds the phrase panel to this lesson and
	 * redraws it, and the state listener hides the create-lesson button while a lesson runs and
	 * shows it when one ends. The key "FragmentChatLesson" must match the one onPause passes to
	 * removeListener.
	 */
	private void bindLesson(final LessonController lesson) {
		if(lesson != null) {
			lesson.addTickListener(new LessonListener() {
				@Override
				public void onUpdate() {
					phraseController.setLesson(lesson);
					phraseController.updateViews();
				}
			});
			// The lesson holds its listeners by weak reference: the fragment keeps this one.
			lesson.resumeLesson("FragmentChatLesson", lessonStateListener = new LessonStateListener() {
					@Override
					public void onLessonStarted() {
						super.onLessonStarted();
						createLessonButton.setVisibility(View.GONE);
					}

					@Override
					public void onLessonEnded() {
						super.onLessonEnded();
						createLessonButton.setVisibility(View.VISIBLE);
					}
				}
			);
		}
	}

	@Override
	protected void onStateChanged(boolean restored) {
		// The flag is stored first because bindViews, bindChat, onProfileReady and onPause all
		// read it. The panel is hidden here only if it is already built; bindViews covers the
		// other order.
		restoring = restored;

		if(phraseController != null && restoring)
			phraseController.hideAll();
	}

	/**
	 * The order is fixed: base handling and host refresh come first. A host without a profile only
	 * refreshes the conversation, and nothing else is bound. Otherwise history, lesson binding,
	 * notice flag, chat registration, message sync and presenter are set up, then pending items
	 * run and the first backward load starts.
	 */
	private void bindChat(final LessonChatHost host) {
		super.onChatEvent(host);

		host.refresh();
		if(host.getProfile() == null) {
			refreshConversation(false);
			return;
		}

		loadMoreHistory();

		if(!isRestoring()) {
			bindLesson(host.getLessonController());
			host.getLessonController().setHandler(lessonObserver);
		}

		if(!host.isOpen())
			lessonNoticePending = AppConfig.getInstance().getUserSettings().hasPendingNotice(host.getLabel());

		ChatManager.addEntry(getProfileSession(), host.getChatInfo());

		// publishCache also clears the unread divider and prompt. onUpdated hides the prompt only
		// while the sync is not paused; onMessagesLoaded pauses it until its delayed step has
		// shown any new prompt.
		host.setMessageSync(new AbstractMessageSync(host) {
			@Override
			public void publishCache() {
				super.publishCache();
				clearPendingMessage();
			}
			@Override
			public void onUpdated() {
				super.onUpdated();
				if(messageInputHelper != null && !host.getMessageSync().isPaused())
					messageInputHelper.hide();
			}
		});

		// The presenter needs its controller before it is attached to the list and adapter, and
		// the phrase panel then forwards lesson events to it.
		lessonPresenter.setController(host.getLessonController());
		lessonPresenter.attach(chatList, messageAdapter);

		phraseController.setLessonListener(lessonPresenter);

		// Pending items can only be handled now, since handleItem and handleInviteMessage return
		// early until the state is ready.
		processPendingItems();
		loadMessages(true, Direction.BACKWARD);
	}

	private boolean isRestoring() {
		return restoring;
	}

	/**
	 * Null until the chat state is ready; the cast assumes the service is a LessonChatHost.
	 */
	private LessonController getCurrentLesson() {
		return getLessonChatState().isReady() ? ((LessonChatHost) getLessonChatState().getService()).getLessonController() : null;
	}

	/**
	 * Gives 8 when there is no lesson, so every check against 8 treats no lesson the same as a
	 * lesson in state 8.
	 */
	private int getLessonState() {
		LessonController l = getCurrentLesson();
		return l != null ? l.getState() : 8;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chatlessonroom, container, false);
	}

	/**
	 * bindViews must come first, because setupListeners uses the views it looks up.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);
		setupListeners();
	}

	/**
	 * Reads the invite string from the "Extra" bundle in the arguments; a missing level at any
	 * step ends the method without effect.
	 */
	private void handleInvite() {
		Bundle args = getArguments();
		if (args == null)
			return;

		Bundle data = args.getBundle("Extra");
		if (data == null)
			return;

		String invite = data.getString("Invite");
		if (invite == null)
			return;

		ChatRecord invitation = new ChatRecord(invite);

		LessonController lesson = getCurrentLesson();
		if (lesson != null) {
			// An existing lesson takes the invite only in state 8. Without a lesson the invite is
			// queued, unless a room load is already running.
			if (lesson.getState() == 8)
				lesson.addLessonItem(invitation);
		}
		else if (!loadingHistory)
			addPendingItem(invitation);   // processPendingItems hands a ChatRecord to the lesson controller
	}

	/**
	 * Shows the busy indicator if asked, then builds a request with only direction and What=2.
	 * Without "Position" or "WithNotification", onMessagesLoaded takes -1 and 1 and scrolls by the
	 * batch's direction with prompts allowed.
	 */
	private void loadMessages(boolean showBusy, Direction direction) {
		setProgressVisible(showBusy);

		Bundle subArgs = new Bundle();
		subArgs.putInt("Direction", direction.ordinal());
		subArgs.putInt("What", 2);

		onRestoreState(subArgs);
	}

	/**
	 * A gap of 1 or 2 between the host's count and from is folded into the range. Example: count
	 * 10 and from 12 gives start 10, count 10 and from 15 keeps 15, and a start below 1 is sent as
	 * 1. "Position" keeps the original from for anchoring, and -1 in "WithNotification" turns the
	 * unread prompt off.
	 */
	private void loadMessagesRange(Direction direction, int from, int to) {
		if(!getLessonChatState().isReady())
			return;

		int posDiff = from - getLessonChatState().getService().getCount();
		int start = from;
		// small gaps to the last known message are loaded together with the range
		if(posDiff > 0 && posDiff <= 2)
			start = from - posDiff;

		Bundle subArgs = new Bundle();
		subArgs.putInt("Direction", direction.ordinal());
		subArgs.putInt("What", 2);
		subArgs.putInt("From", start < 1 ? 1 : start);
		subArgs.putInt("To", to);
		subArgs.putInt("WithNotification", -1);
		subArgs.putInt("Position", from);

		onRestoreState(subArgs);
	}

	@Override
	public void onRestoreState(final Bundle bundle) {
		if(!getLessonChatState().isReady())
			return;

		chatLoader = new RoomLoader<>(getProfileSession(), new ChatEventAdapter<LessonChatHost>() {

			@Override
			public void onMessagesLoaded(final MessageBatch messageBatch) {
				loadingController.hide();
				FragmentChatLesson.this.onMessagesLoaded(messageBatch, bundle);
			}

		});
		chatLoader.loadItem(bundle, (LessonChatHost) getLessonChatState().getService(), chatLoader, 7);
	}

	/**
	 * Listener for the room load in getNestedManager. Any received item clears loadingHistory,
	 * even one dropped for lacking chat info or a lesson controller.
	 */
	private final ChatEventAdapter<LessonChatHost> chatListener = new ChatEventAdapter<LessonChatHost>() {

		@Override
		public void onItemReceived(LessonChatHost data) {
			loadingHistory = false;
			if(data.getChatInfo() == null || data.getLessonController() == null)
				return;

			bindChat(data);
		}

		@Override
		public void onFlagChanged(boolean flagShowEmpty) {
			refreshConversation(flagShowEmpty);
		}

	};

	private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
			if(scrollState == RecyclerView.SCROLL_STATE_IDLE)
				updateAtBottom();
			else
				atBottom = false;
		}

		@Override
		protected void onVisibleItemsChanged(RecyclerView view, int firstVisibleItem, int lastVisibleItem) {
			if(!getLessonChatState().isReady() || !isAttached())
				return;

			LessonChatHost host = (LessonChatHost) getLessonChatState().getService();

			// While this is set, neither sync requests nor paging of older history start.
			boolean isJumpingToMessage = ProgramAccess.getInstance().isRestricted();
			if(!isJumpingToMessage) {
				// Adapter rows become message indexes by subtracting the header rows at the top,
				// and header plus footer rows at the bottom; the null checks below cover rows with
				// no message.
				ChatMessage topMessage = messageAdapter.getMessage(firstVisibleItem - messageAdapter.getHeaderCount());
				ChatMessage bottomMessage = messageAdapter.getMessage(lastVisibleItem - (messageAdapter.getHeaderCount() + messageAdapter.getFooterCount()));

				// Scrolling up asks the sync to fill forward and needs a bottom message; otherwise
				// it asks backward and needs a top message.
				if(isScrollingUp()) {
					if (bottomMessage != null)
						host.getMessageSync().tryForward(topMessage, bottomMessage);
				}
				else
				if(topMessage != null)
					host.getMessageSync().tryBackward(topMessage, bottomMessage);
			}

			// Older history pages in only when row 0 is visible, messages exist and the lesson is
			// not completed; every other case hides the loading cell.
			if(firstVisibleItem == 0 && host != null && messageAdapter.getMessageCount() > 0 && !host.getLessonController().isCompleted()) {
				if(host.hasMore() && !isJumpingToMessage) {
					// A page already loading, or a list still suppressed from the last backward
					// request, blocks a second one; onMessagesLoaded unsuppresses on a backward
					// batch.
					if(loadingController.isLoading() || chatList.isSuppressed())
						return;

					loadingController.show();
					// The loading cell is shown now, and the list is suppressed and the load
					// started 10 ms later on the conversation's handler.
					getConversation().postDelayed(new Runnable() {
						@Override
						public void run() {
							chatList.suppress();
							loadMessages(false, Direction.BACKWARD);
						}
					}, 10);
				}
				else
					loadingController.hide();
			}
			else
				loadingController.hide();
		}
	};

	/**
	 * Takes the queued items and sends each TextMessage to handleItem and each ChatRecord to
	 * handleInviteMessage; other types are skipped. The notice check runs only when something was
	 * queued.
	 */
	private void processPendingItems() {
		List<Object> pendingItems = takePendingItems();
		if (pendingItems != null && !pendingItems.isEmpty()) {
			for (Object o : pendingItems) {
				if (o instanceof TextMessage)
					handleItem((TextMessage) o);
				else if (o instanceof ChatRecord)
					handleInviteMessage((ChatRecord) o);
			}

			showEmptyNotice();
		}
	}

	/**
	 * Needs a ready state and a ready view. Sets the message text to the host label and its
	 * attributes to the current headers, sends it through the lesson controller and hides the info
	 * text.
	 */
	private void handleItem(TextMessage message) {
		if(!getLessonChatState().isReady())
			return;

		LessonChatHost host = (LessonChatHost) getLessonChatState().getService();
		if(!isViewReady())
			return;

		message.setText(host.getLabel());
		message.attributes = getHeaders();

		host.getLessonController().sendAttachment(message);
		setInfoText("", View.GONE);
	}

	/**
	 * Same guards as handleItem; hands the invite to the lesson controller.
	 */
	private void handleInviteMessage(ChatRecord invite) {
		if(!getLessonChatState().isReady())
			return;

		LessonChatHost host = (LessonChatHost) getLessonChatState().getService();
		if(!isViewReady())
			return;

		host.getLessonController().addLessonItem(invite);
		setInfoText("", View.GONE);
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		keyboardDetector.resetState();
		handleInvite();

		if (getLessonChatState().isReady()) {
			loadMoreHistory();
			ChatManager.addEntry(getProfileSession(), getLessonChatState().getService().getChatInfo());
			getLessonChatState().getService().refresh();
			messageAdapter.notifyDataSetChanged();
			if (getLessonChatState().getService().getUnreadTotal() > 0)
				loadMessages(true, Direction.FORWARD);
		}
		else if (getSender().isSecondaryEnabled())
			getNestedManager();
		else
			setInfoText(ProgramAccess.getStringById(R.string.about_empty_lessons_list), View.VISIBLE);

		chatInputHelper.setDismissListener(this);
		if (!isRestoring())
			lessonObserver.setListener(this);
	}

	@Override
	protected void getNestedManager() {
		if (!lessonNoticePending) {
			getSender().enable(7);
			setProgressVisible(true);
			messageAdapter.clear();

			Bundle args = new Bundle();
			args.putString("User", getPartner().toString());

			chatLoader = new RoomLoader<>(getProfileSession(), chatListener);
			chatLoader.loadByType(args, 7, chatLoader);
			loadingHistory = true;
		}
	}

	public void refreshMessages() {
		if(messageAdapter != null)
			messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the statistics dialog with slide animations only when a lesson exists.
	 */
	void resolveHost() {
		LessonController lesson = getCurrentLesson();
		if (lesson != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

			LessonStatisticsFragment dialog = LessonStatisticsFragment.newInstance();
			dialog.setLesson(lesson);
			dialog.show(transaction, dialog.getTag());
		}
	}

	/**
	 * A non-null phraseDialog marks an open dialog, and the dismiss listener clears it, so at most
	 * one opens. The lesson gets the server callback and the current headers before the dialog
	 * shows.
	 */
	void getMediaPicker() {
		if (phraseDialog != null)
			return;

		LessonController lesson = getCurrentLesson();
		if (lesson != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

			phraseDialog = LessonDialogPhraseFragment.newInstance(getId2());

			lesson.setCallback(getLessonChatState().getServer());
			lesson.restoreState(getHeaders());

			phraseDialog.setLesson(lesson);
			phraseDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.LessonDialogFragmentTheme);
			phraseDialog.show(transaction, phraseDialog.getTag());
			phraseDialog.setDismissListener(new LessonDialogPhraseFragment.DismissListener() {
				@Override
				public void onDismiss() {
					phraseDialog = null;
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// A failed dismiss is only logged, so the rest of the teardown still runs.
			if(phraseDialog != null)
				phraseDialog.dismiss();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		lessonObserver.setListener((LessonMessageListener) null);

		if(contextMenu != null) {
			contextMenu.dismiss();
			contextMenu = null;
		}

		keyboardDetector.toggleOnTouch();

		if(!isRestoring()) {
			LessonController lesson = getCurrentLesson();
			if (lesson != null) {
				// Uses the same key as bindLesson so the state listener registered there is
				// removed.
				lesson.removeListener("FragmentChatLesson");
				lesson.reset();
				phraseController.release();
			}
		}

		LessonChatHost host = (LessonChatHost) getLessonChatState().getService();
		if(host != null)
			host.getLessonController().stop();

		if(getLessonChatState().isReady()) {
			host.clearAll();
			ChatManager.removeEntry(getProfileSession(), host.getChatInfo());

			// The task gets its own ArrayList, so later adapter changes do not alter what it
			// syncs; an empty list starts no task.
			List<ChatMessage> ms = new ArrayList<ChatMessage>(messageAdapter.getItemsCopy());
			if(ms.size() > 0)
				BackgroundExecutors.pool.execute(new ChatSyncTask(getProfileSession(), ms));
		}

		chatInputHelper.setDismissListener((FeedbackAlert.DismissListener) null);
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);

		phrasePanel = view.findViewById(R.id.lesson_phrase_panel);
		keyboardDetector = (ControlKeyboardDetector) view.findViewById(R.id.keyboardDetector);
		createLessonButton = view.findViewById(R.id.btnCreateLesson);
		statisticsButton = (FloatingActionButton) view.findViewById(R.id.btnStatistics);
		chatList = (AdvancedRecyclerView) view.findViewById(R.id.lvChat);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		chatList.setLayoutManager(linearLayoutManager);

		messageInputHelper = new NewMessagesAlert(getActivity(), getProfileSession(), view);
		chatInputHelper = new FeedbackAlert(getActivity(), view);

		inputContainer = (LinearLayout) (view.findViewById(R.id.viewInput));

		phraseController = new LessonPanelController(getActivity(), view, getCurrentLesson(), this);
		if(isRestoring())
			phraseController.hideAll();
	}

	private void setupListeners() {
		// The adapter gets its view factory before it is attached to the list. The list takes the
		// scroll listener and the context menu, and the three buttons route to onClick.
		scrollFlag = false;
		keyboardDetector.addListener(this);
		messageAdapter.setViewFactory(new MessageViewFactory(getConversation(), getHudView(), messageAdapter, this));
		chatList.setAdapter(messageAdapter);
		chatList.addOnScrollListener(scrollListener);

		registerForContextMenu(chatList);
		phrasePanel.setOnClickListener(this);
		createLessonButton.setOnClickListener(this);
		statisticsButton.setOnClickListener(this);
	}

	@Override
	public void onCreateContextMenu(View v) {
		super.onCreateContextMenu(v);

		if (dialog != null)
			if (contextMenu != null)
				return;

		final Activity activity = ProgramAccess.getInstance().getCurrentActivity();
		// With no current activity the menu cannot be shown, so nothing is built.
		if (activity == null)
			return;

		contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
			@Override
			public void onItemClick(int position) {
				if(position == 0)
					checkReport();
				else
				if(position == 1)
					openProfileDetails(getPartner());
				else
					if(position == 2)
						pause();
				else
					if(position == 3) {
						if(ProgramAccess.getInstance().checkBlocked(true))
							return;

						ActivityConversation l = getConversation();
						if(l != null) {
							DialogHelper.showAlert(l, null, ProgramAccess.getStringById(R.string.end_lesson_question),
									ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// On confirm, a running lesson that is completed or
											// locked gets the host label as user id and enqueues a
											// chat item for it. Any other lesson sets host state 2
											// if paused while recording a phrase, and 1 otherwise.
											if (getLessonChatState().isReady()) {
												LessonChatHost host = (LessonChatHost) getLessonChatState().getService();
												LessonController lc = host.getLessonController();
												if (lc != null) {
													if((lc.isRunning() && lc.isCompleted()) || (lc.isRunning() && lc.isLocked())) {
														lc.setUserId(host.getLabel());
														getProfileSession().getWebFacade().getWeb().enqueue(ChatItem.createChat(host.getLabel()));
													}
													else
														host.setState(lc.isPaused() && lc.isRecordingPhrase() ? 2 : 1);
												}
											}
										}
									}, null, null, ProgramAccess.getStringById(R.string.no), null);
						}
					}
				else
					if(position == 4) {
						// Acts only in lesson state 2 with a current invite, matching the
						// condition under which the item was added.
						if(getLessonState() == 2) {
							LessonController l = getCurrentLesson();
							if(l != null) {
								LessonInviteItem invite = l.getCurrentMessage();
								if(invite != null) {
									// An outgoing invite sends action 2 (withdraw), an incoming one action 0 (accept).
									if (!invite.isIncoming())
										acceptOrRejectInvite(invite, 2);
									else
										acceptOrRejectInvite(invite, 0);
								}
							}
						}
					}
				else
					if(position == 5)
						endLesson();
				else
					if(position == 7)
						checkNetwork();
				else
					if(position == 9)
						showChatInfo(activity);
			}
			
			@Override
			public void onDismissed() {
				contextMenu = null;
			}
		}).setLayoutId(R.layout.layout_context_menupurple)
		.setItemLayoutId(R.layout.layout_context_menu_itempurple);

		ProfileDetails profile = getPartner();
		contextMenu.addItem(1, null, ProgramAccess.getStringById(R.string.view_profile));

		// While progress shows, the lesson, ignore and chat-info items are left out.
		boolean isGenerator = isProgressShowing();
		DeveloperSettings devSettings = AppConfig.getInstance().getLocalSettings();
		int lessonState = getLessonState();

		if(!isGenerator && getLessonChatState().isReady()) {
			if(lessonState == 2) {
				LessonController l = getCurrentLesson();
				if (l != null) {
					LessonInviteItem invite = l.getCurrentMessage();
					if(invite != null) {
						if(!invite.isIncoming())
							contextMenu.addItem(4, null, ProgramAccess.getStringById(R.string.withdraw_invite));
						else
							contextMenu.addItem(4, null, ProgramAccess.getStringById(R.string.accept_invite));
					}
				}
			}

			// Any state but 8 gets an end item. In state 2 its label becomes withdraw when
			// recording a phrase and reject otherwise, and the click still goes through id 3.
			if (lessonState != 8) {
				String endString = ProgramAccess.getStringById(R.string.end_lesson);
				if (lessonState == 2)
					endString = getCurrentLesson().isRecordingPhrase() ? ProgramAccess.getStringById(R.string.withdraw_invite)
									: ProgramAccess.getStringById(R.string.reject_invite);
				contextMenu.addItem(3, null, endString);
			}
		}

		// The finish item appears only in developer mode in lesson state 3.
		if (!isGenerator && devSettings.isDeveloperMode() && lessonState == 3)
			contextMenu.addItem(5, null, getString(R.string.finish_lesson));

		// A partner with flag 64 gets no report item.
		if(ProfileHelper.hasFlagsAs((HasProfileType) profile, 64))
			;
		else
			contextMenu.addItem(0, null, ProgramAccess.getStringById(R.string.report_user));

		if(!isGenerator && getLessonChatState().isReady())
			contextMenu.addItem(2, null, ProgramAccess.getStringById(R.string.ignore_user));

		if(!isGenerator && getLessonChatState().isReady() && devSettings.isDeveloperMode())
			contextMenu.addItem(9, null, "Show Chat Info");

		try {
			// If showing fails, the error is logged and the field is cleared so a later call can
			// try again.
			contextMenu.show(activity, v, 0, activity.getResources().getDimensionPixelSize(R.dimen.indent_10));
		} catch (Exception e) {
			contextMenu = null;
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Does nothing until the state is ready. A valid invite passes the action value unchanged to
	 * the host's onLessonAction; the menu sends 0 or 2.
	 */
	private void acceptOrRejectInvite(LessonInviteItem invite, int state) {
		if(getLessonChatState().isReady()) {
			// An expired invite (isReadyToStart not null) only shows the expired notice, and only when no other dialog
			// is open.
			if(invite.isReadyToStart() != null) {
				Activity activity = ProgramAccess.getInstance().getCurrentActivity();
				if(activity != null && dialog == null) {
					// The shared dialog field serves as a one-dialog guard, and the dismiss
					// listener frees it.
					dialog = DialogHelper.showTextDialog(activity, null,
							ProgramAccess.getStringById(R.string.this_invite_was_expired),
							ProgramAccess.getStringById(R.string.ok));
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							FragmentChatLesson.this.dialog = null;
						}
					});
				}
			}
			else
				((LessonChatHost) getLessonChatState().getService()).onLessonAction(state, invite);
		}
	}

	private void startLessonCreation() {
		// Stops for a blocked account, an open dialog, or a missing conversation or partner. A
		// partner with flags 3072 goes to lesson settings. A partner already invited gets a
		// notice; any other partner gets an invite prompt whose confirm calls resume(). Each
		// dialog frees the shared field on dismiss.
		if (ProgramAccess.getInstance().checkBlocked(true))
			return;

		ProfileDetails profile = getPartner();
		ActivityConversation conversation = getConversation();

		if (dialog != null || conversation == null || profile == null)
			return;

		if (ProfileHelper.hasFlagsBa(profile, 3072))
			showLessonSettings();
		else if (AppConfig.getInstance().getUserSettings().getInvitedUserIds().contains(profile.getId())) {
			dialog = DialogHelper.showAlert(conversation,
					ProgramAccess.getStringById(R.string.invite_in_language_pal),
					String.format(ProgramAccess.getStringById(R.string.you_already_send_invite_to_mask), profile.getDisplayName()),
					ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					FragmentChatLesson.this.dialog = null;
				}
			});

		} else {
			dialog = DialogHelper.showAlert(conversation,
					ProgramAccess.getStringById(R.string.invite_in_language_pal),
					String.format(ProgramAccess.getStringById(R.string.you_cant_start_a_lesson_because_mask_isnt_on_lp_yet_invite_mask_to_lp), profile.getDisplayName()),
					ProgramAccess.getStringById(R.string.send_invite),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resume();
						}
					},
					null, null,
					ProgramAccess.getStringById(R.string.cancel), null);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					FragmentChatLesson.this.dialog = null;
				}
			});

		}
	}

	public void showLessonSettings() {
		// Opens only with no other dialog, a current activity and lesson state 8; a missing
		// partner shows an error toast instead.
		final Activity activity = ProgramAccess.getInstance().getCurrentActivity();
		if (dialog != null || activity == null || getLessonState() != 8)
			return;

		ProfileDetails profile = getPartner();
		if (profile == null) {
			Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
			return;
		}

		final StartLessonController startController = new StartLessonController(activity, getProfileSession(), getLessonChatState().getServer(), profile);

		startController.setListener(new StartLessonController.LessonParamsListener() {
			@Override
			public void onLessonParams(final ChatRecord invite) {
				// A result that arrives after the dialog has closed is ignored. Empty entries
				// leave the dialog open with a retry toast; otherwise the dialog closes and the
				// invite is queued or handed over, depending on whether the state is ready.
				if (dialog == null)
					return;

				if (invite.getEntries().isEmpty()) {
					Toast.makeText(ProgramAccess.getAppContext(),
							ProgramAccess.getStringById(R.string.please_try_again_after_few_seconds_cant_start_lesson_right_now),
							Toast.LENGTH_SHORT).show();
					return;
				}

				dialog.dismiss();

				if(!getLessonChatState().isReady())
					addPendingItem(invite);
				else
					handleInviteMessage(invite);
			}
		});

		DialogView view = new DialogView(activity);
		view.setContent(startController.getView());
		view.setColorScheme(DialogView.ColorScheme.Light);

		view.setTitle(ProgramAccess.getStringById(R.string.lesson_settings));
		view.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
		view.addButton(3, ProgramAccess.getStringById(R.string.start), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start only refreshes the controller; the params listener above does the rest.
				startController.refresh();
			}
		});

		dialog = DialogHelper.showDialogView((Context) activity, view);
		// Not cancelable, so only its buttons close it.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface di) {
				dialog = null;
			}
		});
	}

	private void endLesson() {
		// Reached from the developer menu item 5. Asks the lesson controller to remove the chat
		// for the host label when the state is ready.
		if (ProgramAccess.getInstance().checkBlocked(true))
			return;

		if (getLessonChatState().isReady() && messageAdapter != null) {
			LessonChatHost host = (LessonChatHost) getLessonChatState().getService();

			LessonController lc = host.getLessonController();
			lc.removeChat(host.getLabel());
		}
	}

	private ScrollState scrollState;

	/**
	 * Saves the list position when the keyboard is about to show and puts it back once the
	 * keyboard is shown.
	 */
	private class ScrollState {
		private long lastScrollTime;
		private int savedPosition = -1;
		private int savedOffset = 0;

		void throttleScroll() {
			// Saves at most once per 1000 ms; lastScrollTime starts at 0, so the first call saves.
			// Example: last save at 5000, a call at 5800 is skipped, one at 6200 saves.
			long now = Calendar.getInstance().getTimeInMillis();
			if (lastScrollTime + 1000 < now) {
				if (messageAdapter.getMessageCount() != 0) {
					savedPosition = chatList.getLastVisiblePosition();
					int offset = chatList.getLastVisiblePosition() - chatList.getFirstVisiblePosition();
					// Takes the child at footer count plus the visible span, and falls back to the
					// span alone. The offset is the distance from the list's bottom edge to that
					// child's top.
					View lastItemView = chatList.getChildAt(messageAdapter.getFooterCount() + offset);
					if (lastItemView == null)
						lastItemView = chatList.getChildAt(offset);
					savedOffset = lastItemView == null ? 0 : Math.abs(chatList.getHeight() - lastItemView.getTop());
					updateAtBottom();
				}
				lastScrollTime = now;
			}
		}

		void restorePosition() {
			// Runs after the pending layout. A pinned list jumps to its last item; otherwise it
			// selects the saved row with height minus saved offset, or with nothing saved, the row
			// before the footer with the raw offset.
			chatList.post(new Runnable() {
				@TargetApi(21)
				@Override
				public void run() {
					if(messageAdapter.getMessageCount() <= 0)
						return;

					if (!atBottom) {
						chatList.setSelection(
								savedPosition < 0
										? messageAdapter.getRowCount() - messageAdapter.getFooterCount()
										: savedPosition,
								savedPosition < 0
										? savedOffset
										: chatList.getHeight() - savedOffset);
					} else
						chatList.setSelection(messageAdapter.getItemCount() - 1);
				}
			});
		}
	}

	@Override
	public void onEvent(Object sender, int what, Object data) {
		if(sender instanceof MessageAdapter2)
			updateSelection(what, data);
		else
		if(sender instanceof ChatCellBase) {
			if(what == 100)
				addMessage((boolean)data);
			else
			if(what == 102) {
				processPendingItems();
			}
		}
	}

	private void updateSelection(int what, Object data) {
		// Only event 100 is handled. The list is pinned when the given row is at or past the first
		// footer row, and the selection runs 1 ms later.
		switch (what) {
			case 100:
				final Integer position = (Integer) data;
				atBottom = position >= messageAdapter.getRowCount() - messageAdapter.getFooterCount();
				chatList.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (atBottom)
							chatList.setSelection(messageAdapter.getItemCount() - 1);
						else
							chatList.setSelection(position);
					}
				}, 1);
				break;
		}
	}

	private void handleLoadedChange(MessageBatch batch, boolean showNotify) {
		// Returns unless the batch has messages and a message newer than the last read id. A top
		// visible message above the start index gets a divider and, if allowed, a prompt that
		// loads the gap or selects the first unread. A bottom visible message older than the first
		// new one gets a divider, keeps a pinned list at the end and may prompt. Otherwise a
		// backward batch with more history gets only a divider.
		if(!batch.hasMessages() || !getLessonChatState().isReady())
			return;

		int last = getLessonChatState().getService().getChatInfo().getLastReadId();
		ChatMessage nonSticky = batch.findFirstAfter(last);
		if(nonSticky == null)
			return;

		// Worked out before any divider is inserted, and kept local so the field is not changed.
		boolean atBottom = chatList.getLastVisiblePosition() == messageAdapter.getRowCount() - messageAdapter.getFooterCount();
		ChatMessage topItem = findMessageAfter(chatList.getFirstVisiblePosition());
		if (topItem != null) {
			int startIndex = getLessonChatState().getService().getStartIndex();
			if (topItem.getLevel() > startIndex) {
				NewMessagesDivider s = messageAdapter.insertSeparator(last);
				getLessonChatState().getService().onSearchResult(s);

				if(s != null && showNotify) {
					ChatMessage nextItem = messageAdapter.getMessage(0);
					// Unread past the start index, e.g. 30 unread with start index 12 gives 18.
					int count = getLessonChatState().getService().getUnreadTotal() - startIndex;
					if(nextItem != null) {
						Timestamped message;
						// When the adapter's first message still lies past the start index, the
						// prompt loads the missing range backward; otherwise it selects the
						// divider's first unread message.
						if (nextItem.getLevel() > startIndex)
							message = createBackwardLoadAction(getLessonChatState().getService(), startIndex, nextItem.getLevel(),  count, null);
						else
							message = createSelectAction(s.getFirstUnreadMessage(), count);

						messageInputHelper.show(message);
					}
				}
				return;
			}
		}

		ChatMessage bottomItem = findMessageBefore(chatList.getLastVisiblePosition() + 1);

		if (bottomItem != null && bottomItem.getIndex() < nonSticky.getIndex()) {
			NewMessagesDivider s = messageAdapter.insertSeparator(last);
			getLessonChatState().getService().onSearchResult(s);

			if(atBottom)
				chatList.setSelection(messageAdapter.getRowCount() - messageAdapter.getFooterCount());

			int startIndex = getLessonChatState().getService().getStartIndex();
			// Here a prompt also needs the start index to be past the chat info's version.
			if(s != null && showNotify && startIndex > getLessonChatState().getService().getChatInfo().getVersion())
				messageInputHelper.show(createSelectAction(s.getFirstUnreadMessage(), getLessonChatState().getService().getUnreadTotal() - startIndex));

			return;
		}

		if(topItem != null && batch.getDirection() == Direction.BACKWARD && getLessonChatState().getService().hasMore()) {
			NewMessagesDivider divider = messageAdapter.insertSeparator(last);
			getLessonChatState().getService().onSearchResult(divider);
		}
	}

	// Walks back over separator rows (view type -30); outside the rows there is none
	private ChatMessage findMessageBefore(int start) {
		ChatMessage bottomItem;
		do {
			bottomItem = messageAdapter.getMessage(start);
			start--;
		} while(bottomItem != null && bottomItem.getType() == -30);
		return bottomItem;
	}

	// Walks forward over separator rows (view type -30); past the last row there is none (the
	// list ends with its -30 hint row, which getItemAt gives for any row outside the list, so
	// both walks ran on for ever)
	private ChatMessage findMessageAfter(int start) {
		ChatMessage topItem;
		do {
			topItem = messageAdapter.getMessage(start);
			start++;
		} while(topItem != null && topItem.getType() == -30);
		return topItem;
	}

	private void updateNotifications() {
		// Uses the sorted notification entries for this chat's label and hides the prompt when
		// there are none. A last entry with content type 2048 or 1024 leaves the prompt unchanged.
		// Otherwise the prompt loads older history when the entry's message is above the first
		// loaded one, or scrolls to it.
		if (!getLessonChatState().isReady())
			return;

		ProfileSession profile = getProfileSession();
		if (profile == null)
			return;

		SortedSet ps = profile.getWebFacade().getWeb().getSortedEntries(getLessonChatState().getService().getLabel());
		if (ps == null || ps.isEmpty()) {
			chatInputHelper.hide();
			return;
		}

		int count = ps.size();
		ChatEntryImpl entry = (ChatEntryImpl) ps.last();
		int messageCode = entry.getMeta().getContent().getType();
		if (messageCode == 2048 || messageCode == 1024)
			return;
		int msgIndex = entry.getParentMessageNumber();

		ChatMessage first = messageAdapter.getMessage(messageAdapter.getHeaderCount());
		// An empty adapter counts as starting at 1. Example: first message level 40 and parent
		// message 25 give a backward load from adjustOffset(25) to 40.
		int startIndex = first != null ? first.getLevel() : 1;

		if (msgIndex < startIndex) {
			Timestamped message = createBackwardLoadAction(getLessonChatState().getService(),
					MessageLoader.adjustOffset(msgIndex), startIndex, count, entry);
			chatInputHelper.show(message);
		} else {
			ChatMessage chatListStart = messageAdapter.getMessage(chatList.getFirstVisiblePosition() - messageAdapter.getHeaderCount());
			ChatMessage chatListEnd = messageAdapter.getMessage(chatList.getLastVisiblePosition() - (messageAdapter.getHeaderCount() + messageAdapter.getFooterCount()));
			ChatMessage notification = messageAdapter.getMessage(messageAdapter.getPositionOfNumber(msgIndex));

			// If the message is already on screen and the entry's first notification has type 1,
			// no prompt is shown.
			if (chatListStart != null && chatListEnd != null
					&& msgIndex >= chatListStart.getLevel()
					&& msgIndex <= chatListEnd.getLevel()) {
				ChatEntryImpl lastEntry = (ChatEntryImpl) ps.last();
				NotificationEntry lastNotification = (NotificationEntry) lastEntry.getMeta().getNotifications().get(0);
				if (lastNotification.getType() == 1)
					return;
			}

			Timestamped message = createScrollAction(notification, count, entry);
			chatInputHelper.show(message);
		}
	}

	/**
	 * The action shows the loading cell, suppresses the list and loads the range; onMessagesLoaded
	 * unsuppresses it since the batch is backward.
	 */
	private Timestamped createBackwardLoadAction(ChatBaseHost host, final int from, final int to, int size,
												 @SuppressWarnings("unused") ChatEntryImpl entry) {
		Timestamped message = new MessageItemBase(host.getMessages(), size) {
			@Override
			public void onAction() {
				loadingController.show();
				chatList.suppress();
				loadMessagesRange(Direction.BACKWARD, from, to);
			}
		};
		return message;
	}

	/**
	 * Selects the row above the owner message, so it lands in view with one row of context; a
	 * position of 0 or below does nothing.
	 */
	private Timestamped createSelectAction(ChatMessage topMessage, int size) {
		Timestamped message = new MessageItemBase(topMessage, size) {
			@Override
			public void onAction() {
				int position = messageAdapter.indexOfItem(getOwner());
				if (position > 0)
					chatList.setSelection(position - 1);
			}
		};
		return message;
	}

	@SuppressWarnings("unused")
	private Timestamped createScrollAction(ChatMessage topMessage, int size, ChatEntryImpl entry) {
		Timestamped message = new MessageItemBase(topMessage, size) {
			@Override
			public void onAction() {
				int position = messageAdapter.getPositionOf(getOwner());
				if (position >= 0)
					chatList.smoothScrollToPosition(position > 0 ? position - 1 : position);
			}
		};
		return message;
	}

	private void clearPendingMessage() {
		// Passing null to onSearchResult clears the host's divider before the prompt is hidden.
		if (getLessonChatState().isReady()) {
			getLessonChatState().getService().onSearchResult(null);

			if (messageInputHelper.isVisible())
				messageInputHelper.hide();
		}
	}

	/**
	 * An empty batch does nothing. An anchor selects the given row. A forward batch re-pins the
	 * list if it was pinned or already showed the old last row, and otherwise fades the overlay. A
	 * backward batch selects the row at batch size minus footer count, e.g. 20 messages and 1
	 * footer row give row 19.
	 */
	private void scrollToMessage(MessageBatch batch, int lastSize, boolean withAnchor) {
		List<ChatMessage> vmss = batch.getMessages();
		if (vmss == null || vmss.size() == 0)
			return;

		if(withAnchor) {
			chatList.setSelection(lastSize);
			updateAtBottom();
		}
		else
			if (batch.getDirection() == Direction.FORWARD) {
				if (atBottom || (chatList.getLastVisiblePosition() + messageAdapter.getFooterCount()) >= lastSize) {
					chatList.setSelection(messageAdapter.getRowCount() - 1);
					atBottom = true;
				}
				else {
					fadeOutOverlay();
					updateAtBottom();
				}
			}
			else {
				chatList.setSelection(vmss.size() - messageAdapter.getFooterCount());
				loadingController.hide();
			}

	}

	@Override
	public Integer getCount() {
		 return null;
	 }

	@Override
	public int getListSize() {
		return 0;
	}

	@Override
	public void onPrepare() {

	}

	@Override
	public void onHide() {
		keyboardDetector.hideKeyboard();
	}

	@Override
	public void onShow() {
		scrollState.throttleScroll();
		keyboardDetector.showKeyboard();
	}

	@Override
	public void onHeightChanged(int height) {

	}

	@Override
	public void onKeyboardShown() {
		scrollState.restorePosition();
	}

	@Override
	public void onKeyboardHidden() {
	}

	@Override
	public int getKeyboardHeight() {
		return keyboardDetector.getKeyboardHeight();
	}

	@Override
	public void setAttached(boolean isAttach) {
		super.setAttached(isAttach);
	}

	/**
	 * Pauses the sync, measures rows before applying the batch, applies it, and scrolls by
	 * "Position" or by direction. After 50 ms it hides progress, handles dividers, prompts and
	 * notifications, re-pins, resumes the sync and updates the empty text.
	 */
	private void onMessagesLoaded(final MessageBatch batch, final Bundle bundle) {
		if (batch == null || !getLessonChatState().isReady())
			return;

		if (batch.getChat() != null)
			getLessonChatState().getService().setCallback(batch.getChat());

		getLessonChatState().getService().getMessageSync().pause();

		// Zero here means no rows beyond the header before this batch, which the check below
		// treats as pinned.
		int bottomNewMessagePosition = messageAdapter.getRowCount() - messageAdapter.getHeaderCount();
		messageAdapter.applyLoadResult(batch, getLessonChatState().getService());
		if (batch.getDirection() == Direction.BACKWARD)
			chatList.unsuppress();

		if(!atBottom)
			atBottom = bottomNewMessagePosition == 0 || chatList.getLastVisiblePosition() == 0;

		// Only loadMessagesRange sends a position; its message number is mapped to an adapter row
		// for the anchor.
		int position = bundle.getInt("Position", -1);
		if(position >= 0)
			scrollToMessage(batch, messageAdapter.getPositionOfNumber(position), true);
		else
			scrollToMessage(batch, bottomNewMessagePosition, false);

		chatList.postDelayed(new Runnable() {
			@Override
			public void run() {
				setProgressVisible(false);
				// A missing key gives 1 and allows prompts, while -1 from a range load turns them
				// off.
				handleLoadedChange(batch, bundle.getInt("WithNotification", 1) > 0);
				updateNotifications();

				if (atBottom)
					chatList.setSelection(messageAdapter.getItemCount() - 1);

				getLessonChatState().getService().getMessageSync().resume();

				int size = messageAdapter.getRowCount() - messageAdapter.getCountWithHeader();
				if(size > 0)
					setInfoText("", View.GONE);
				else {
					setInfoText(ProgramAccess.getStringById(R.string.about_empty_lessons_list), View.VISIBLE);
					showEmptyNotice();
				}

				historyLoaded = true;
			}
		}, 50);
	}

	/**
	 * Acts only with a pending notice and no request that is running or failed: a partner with a
	 * schedule gets notice -3, and a partner whose user id is not a known code gets -1. The flag
	 * is reset in every case, so it fires at most once.
	 */
	private void showEmptyNotice() {
		if (lessonNoticePending && !isLessonBusy()) {
			if (ProfileHelper.hasSchedule((HasCounters) getPartner()))
				CommunityGuidelinesDialog.shouldBlock(getProfileSession(), -3, getChatId(), ProgramAccess.getInstance().getCurrentActivity(), null);
			else if (!CodeSets.isKnownCode(getPartner().getUserId()))
				CommunityGuidelinesDialog.shouldBlock(getProfileSession(), -1, getChatId(), ProgramAccess.getInstance().getCurrentActivity(), null);
		}
		lessonNoticePending = false;
	}

	private boolean isLessonBusy() {
		return getRequestState().isRequesting() || getRequestState().isFailed();
	}

	@Override
	public void onDismiss() {
		if (!getLessonChatState().isReady())
			return;

		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					getProfileSession().getWebFacade().getWeb().enqueue(ChatItem.createBroadcast(getLessonChatState().getLabel()));
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}

	@Override
	public void onLessonMessage(int type, com.zenvitor.chat.message.ChatMessage message) {
		if(!getLessonChatState().isReady())
			return;

		getLessonChatState().getService().setLastMessage(message.getPreview());
		messageAdapter.addMessage(message, getLessonChatState().getService());

		setInfoText("", View.GONE);
		atBottom = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The phrase panel and btnDoNow first disable the current lesson, then open the phrase
			// dialog, which getMediaPicker limits to one.
			case R.id.lesson_phrase_panel:
			case R.id.btnDoNow:
				if (getCurrentLesson() != null)
					getCurrentLesson().setEnabled(false);
				getMediaPicker();
				break;
			case R.id.btnStatistics:
				resolveHost();
				break;
			case R.id.btnCreateLesson:
				startLessonCreation();
				break;
		}
	}

	private LessonChatState getLessonChatState() {
		return (LessonChatState) super.getChatState();
	}

	@Override
	public void onTap() {
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		return keyCode == android.view.KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void onLessonDone() {

	}

	@Override
	public ControlKeyboardDetector.KeyboardState getKeyboardMode() {
		return keyboardDetector.getCurrentKeyboardState();
	}

	@Override
	public void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener visibilityListener) {
		keyboardDetector.addListener(visibilityListener);
	}

	@Override
	public void onItemChanged(Object item) {

	}

}
