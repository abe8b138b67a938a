/*
 * Runs one lesson inside a chat. It keeps a LessonCache for the user and one for the partner, and
 * chooses the active cache by status. It also turns lesson events into chat messages. The
 * constructor restores the invite stored as JSON in the chat info, loads the phrase cache and
 * starts the first message load. After that, showLessonItem, showItem and showOverlay feed
 * records, entries and phrase maps into the caches. Outgoing messages are resolved, posted through
 * the LessonHandler and stored as conversation items, while setState reports a state code
 * asynchronously to callbacks held weakly by tag.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.os.Bundle;

import com.zenvitor.android.common.list.PhraseBookHost;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.chat.callbacks.tasks.ItemDescriptor;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.conversation.ListItem;
import com.zenvitor.chat.conversation.MessageFactory;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.lesson.LessonInvite;
import com.zenvitor.chat.lesson.UserLesson;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.cache.PhraseCache;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.entities.LessonScheduleMode;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ChatTranslationSource;
import com.zenvitor.language.android.help_classes.MessageTimes;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.loaders.ChatSessionLoader;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ChatSessionBase;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.LessonChatHost;
import com.zenvitor.language.android.ui.view.invite.InvitePresenter;
import com.zenvitor.language.android.ui.view.invite.WizardCallbacks;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ChatLessonPresenter extends ChatSessionBase implements LessonController, LessonSession {
	/**
	 * The ChatRoom also serves as the phrase-book host that addRecord later gives to each
	 * PhraseItem. The PhraseCache is keyed by the chat name and holds the phrase ids that
	 * isLessonEnded checks. When a stored invite is found, the BACKWARD load runs from the
	 * invite's position to the chat's unread count; otherwise only the direction is passed. A null
	 * batch from this first load aborts construction with InstantiationException.
	 */
	ChatLessonPresenter(ProfileSession profile, ChatRoom chatInfo) throws InstantiationException {
		super(profile);
		setCallback(chatInfo);
		initSessions();
		messageManager = new PhraseCache(getProfileSession());
		messageManager.setLessonId(chatInfo.getName());
		messageManager.load();
		new ChatSessionLoader(profile, 7).addMessages(this, getChatId());

		Bundle load = new Bundle();
		load.putInt("Direction", Direction.BACKWARD.ordinal());
		if (loadLessonState()) {
			load.putInt("From", lessonState.getInviteMn());
			load.putInt("To", getChatInfo().getUnreadCount());
		}

		loadRequest = new ChatTranslationSource(getProfileSession(), false, chatInfo.getName());
		if (new LessonMessageLoader(getProfileSession(), this, null).load(load) == null)
			throw new InstantiationException("Can't resetOngoingState start content");
	}

	private LessonCache mainSession;
	private LessonCache partnerSession;
	private LessonInviteItem lessonUi;
	private Map<String, String> extraParams;
	private PhraseBookHost loaderCallback;
	private LessonHandler lessonHandler;
	private LessonInvite lessonState;
	private LessonReminderReceiver viewUpdater;
	private LessonStateHandler lessonListener;
	private Product userInfo;
	private LessonListener engineCallback;
	/**
	 * The state code is read by getState and notifyCallback: 2 started, 3 updated, 4 waiting, 5
	 * review, 6 stopped, 7 closed, 8 reset. It starts at 8, so a listener added before any lesson
	 * arrives gets onLessonReset.
	 */
	private volatile int state = 8;
	/**
	 * Holds the one PhraseLoader for this session. startPhraseLoad creates a loader only while
	 * this is empty, and finish empties it so a later load can start.
	 */
	private AtomicReference<PhraseLoader> currentTask = new AtomicReference<PhraseLoader>();
	/**
	 * Listeners are held weakly by tag; a collected listener is skipped in showNext, but its map
	 * entry stays until removeListener removes it.
	 */
	private Map<String, WeakReference<LessonCallback>> listenerMap = new HashMap<String, WeakReference<LessonCallback>>();
	/**
	 * Set by addTickListener, cleared by reset and read through isReady.
	 */
	private AtomicBoolean readyFlag = new AtomicBoolean(true);
	/**
	 * Callbacks from PhraseLoader. The room's Product is kept for getCourseName and addRecord. The
	 * loaded level map goes to both caches, so both sides share the same levels before the tick
	 * listener is told to update.
	 */
	private PhraseLoader.LessonListener taskCallback = new PhraseLoader.LessonListener() {
		@Override
		public void onRoomFound(Product userInfo) {
			ChatLessonPresenter.this.userInfo = userInfo;
		}

		@Override
		public void onPhrasesLoaded(Map<Integer, PhraseItem> levels) {
			mainSession.setLessonMap(levels);
			partnerSession.setLessonMap(levels);
			if (engineCallback != null)
				engineCallback.onUpdate();
		}
	};
	private PhraseCache messageManager;
	private ChatTranslationSource loadRequest;

	@Override
	public void setCallback(PhraseBookHost loader) {
		this.loaderCallback = loader;
	}

	@Override
	public void restoreState(Map<String, String> params) {
		extraParams = params;
	}

	/**
	 * The own cache is keyed by the user id. The partner cache is keyed by the label of the member
	 * that getAnyMember returns for that id. It stays null when no member is found or its
	 * construction throws. The state handler and the reminder receiver built here are used by most
	 * later message handling.
	 */
	private void initSessions() {
		String tag = getProfileSession().getUserId();
		mainSession = new LessonCache(tag);
		ListItem info = getChatInfo().getAnyMember(tag);

		if (info != null)
			try {
				partnerSession = new LessonCache(info.label);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}

		lessonListener = new LessonStateHandler(this);
		viewUpdater = new LessonReminderReceiver(lessonListener, this, getProfileSession());
	}

	/**
	 * Returns true at once when an invite with a non-zero id is already cached. Otherwise it
	 * parses the chat's photo string as JSON and, for a non-empty object, caches a new
	 * LessonInvite and reports whether its id is non-zero. That invite is cached even when its id
	 * is 0, which showLessonItem then treats as older than any lesson with a non-negative id.
	 * Empty content, unparsable content or any exception gives false.
	 */
	private boolean loadLessonState() {
		try {
			if (lessonState != null && lessonState.getInviteId() != 0)
				return true;

			String content = getChatInfo().getPhoto();
			if (!StringUtils.isEmpty(content)) {
				JSONObject json = JsonUtils.parseJsonObject(content);
				if (json != null) {
					if (json.length() > 0) {
						lessonState = new LessonInvite(json);
						return lessonState.getInviteId() != 0;
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return false;
	}

	@Override
	public MessageBatch createMessageLoader(LessonChatHost host, Bundle arguments) {
		MessageBatch model = new LessonMessageLoader(getProfileSession(), host, null).load(arguments);
		if (model != null)
			viewUpdater.processIncoming((List<ChatItem>) (List<?>) model.getMessages());
		return model;
	}

	/**
	 * Synchronized, so two calls cannot both find currentTask empty and start two loaders. The
	 * loader gets the active cache's record, but the locales come from the record passed in: first
	 * is the own user's locale, second the partner's. Once a loader is stored, later calls do
	 * nothing until finish clears it.
	 */
	private synchronized void startPhraseLoad(ChatRecord record) {
		LessonCache controller = getNext();
		ChatRecord next = controller.getLessonInfo();
		AppLogger.logDebugMessage("START PHRASE LOAD");

		String first = record.getLocales().get(mainSession.getOwnerId());
		String second = record.getLocales().get(partnerSession.getOwnerId());

		if (currentTask.get() == null) {
			PhraseLoader loader = new PhraseLoader(
					getProfileSession(),
					next,
					first,
					second,
					loadRequest,
					taskCallback
			);

			loader.markCancelled();
			loader.markReady();
			loader.load();

			currentTask.set(loader);
		}
	}

	/**
	 * Passes false to processMessages. Errors are logged and not passed on to the caller.
	 */
	public void insertMessages(List<ChatEntry> list) {
		try {
			viewUpdater.processMessages(list, false);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Same as insertMessages, but passes true to processMessages.
	 */
	public void appendMessages(List<ChatEntry> list) {
		try {
			viewUpdater.processMessages(list, true);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	@Override
	public void finish() {
		mainSession.clear();
		partnerSession.clear();
		currentTask.set(null);
		ProgramAccess.getProgramController().getLessonTracker().onChatClosed(getChatInfo().getName());
	}

	@Override
	public void addTickListener(LessonListener callback) {
		readyFlag.set(true);
		engineCallback = callback;
		AppLogger.logDebugMessage("SET ENGINE CALLBACK");
		if (mainSession.isLoaded())
			callback.onUpdate();
	}

	@Override
	public void reset() {
		readyFlag.set(false);
	}

	@Override
	public void resumeLesson(String tag, LessonCallback listener) {
		startLesson(tag, listener, false);
	}

	@Override
	public void startLesson(String tag, LessonCallback listener, boolean silent) {
		if (!silent)
			notifyCallback(listener);
		listenerMap.put(tag, new WeakReference<LessonCallback>(listener));
	}

	@Override
	public void removeListener(String tag) {
		if (listenerMap.containsKey(tag))
			listenerMap.remove(tag);
	}

	@Override
	public String getCourseName() {
		ProfileInfo info = getProfileSession().getProfileInfo();
		// Depends on userInfo, which only the PhraseLoader's onRoomFound callback sets.
		return getProfileSession().getLocalization().forLanguage(info.getPrimaryLang()).translate(userInfo.getIcon());
	}

	@Override
	public String getRoleLabel() {
		int role = computeRoleCode();
		String roleLabel = "";
		switch (role) {
			case 1:
				roleLabel = ProgramAccess.getString(R.string.learn_together);
				break;
			case 2:
				roleLabel = ProgramAccess.getString(R.string.student);
				break;
			case 3:
				roleLabel = ProgramAccess.getString(R.string.teacher);
				break;
		}
		return roleLabel;
	}

	@Override
	public String getSizeLabel() {
		LessonScheduleMode mode = LessonScheduleMode.fromCode(getMode());
		return mode.getRows() + " x " + mode.getColumns();
	}

	@Override
	public String getDateText() {
		String startedDate = null;
		ChatRecord lesson = getNext().getLessonInfo();

		if (lesson != null) {
			try {
				Date startedAt = lesson.getStartDate();
				startedDate = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH).format(startedAt);
			} catch (Exception e) {
				AppLogger.logErrorOf(e);
			}
		}
		return startedDate;
	}

	@Override
	public String getSubtitle() {
		return getProfileSession().getLanguageDirectory().find(getLanguageCode()).getName();
	}

	@Override
	public String getPartnerText() {
		String name = getProfileSession().getDataAccess().getProfileCache()
				.getProfile(partnerSession.getOwnerId())

				.getName();

		return getProfileSession().getNameFormatter().format(name);
	}

	@Override
	public String getOwnText() {
		String name = getProfileSession().getProfileInfo().getName();
		return getProfileSession().getNameFormatter().format(name);
	}

	@Override
	public boolean isLessonMode2() {
		// True when the main cache's first index is 2. computeRoleCode uses the same test before
		// it can return student or teacher.
		return getLessonStatus() == 2;
	}

	@Override
	public int getModeCount() {
		LessonScheduleMode mode = LessonScheduleMode.fromCode(getMode());
		return mode.getColumns();
	}

	@Override
	public String getSchedule() {
		return getSizeLabel();
	}

	@Override
	public String getStartedOn() {
		return getDateText();
	}

	@Override
	public String getLanguage() {
		return getSubtitle();
	}

	@Override
	public String getLanguageIconUrl() {
		return getProfileSession().getLanguageDirectory().find(getLanguageCode()).getIconUrl();
	}

	/** Role code 3 (see getRoleLabel). */
	@Override
	public boolean isTeacher() {
		return computeRoleCode() == 3;
	}

	/** The teacher's avatar: the own one for a teacher, else the partner's. */
	@Override
	public String getFirstPlayerAvatar() {
		return isTeacher() ? getProfileSession().getProfileInfo().getAvatarUrl() : getProfile().getAvatarUrl();
	}

	/** The student's avatar. */
	@Override
	public String getSecondPlayerAvatar() {
		return isTeacher() ? getProfile().getAvatarUrl() : getProfileSession().getProfileInfo().getAvatarUrl();
	}

	/** getLessons are the own entries, getParticipants the partner's. */
	@Override
	public List<LessonProgress> getStudentProgress() {
		return isTeacher() ? getParticipants() : getLessons();
	}

	@Override
	public List<LessonProgress> getTeacherProgress() {
		return isTeacher() ? getLessons() : getParticipants();
	}

	@Override
	public int getStepsCount() {
		return getModeCount();
	}

	@Override
	public void stop() {
		viewUpdater.cancelTimer();
	}

	@Override
	public boolean isRunning() {
		// Running means the main cache holds a lesson record.
		return mainSession.getLessonInfo() != null;
	}

	@Override
	public boolean isPaused() {
		// Uses the same test as isRunning, but a true result also writes state 2 directly instead
		// of going through setState. So listeners are not notified and the closed-state rule in
		// setState is not applied.
		boolean paused = mainSession.getLessonInfo() != null;
		if (paused)
			state = 2;

		return paused;
	}

	@Override
	public boolean isCompleted() {
		// The result is true only while the lesson can still go on. Outside status 2 it is false
		// when the main cache has no lesson, when both sides' current progress is all completed,
		// or when the current entry is still locked. Because && binds tighter than ||, the
		// completion test needs both sides. In status 2 only the partner cache, via getNext, is
		// checked. A true result writes state 3 directly, without notifying listeners.
		int status = getStatus();
		boolean allLessons = status != 2
				? !(mainSession.getLessonInfo() == null
						|| mainSession.findCurrent().isAllCompleted() && partnerSession.findCurrent().isAllCompleted()
						|| isLocked())
				: !(getNext().getLessonInfo() == null || getNext().findCurrent().isAllCompleted());
		if (allLessons)
			state = 3;

		return allLessons;
	}

	@Override
	public boolean checkMessage(LessonEntry entry) {
		// An entry counts as locked while its expiry, in epoch milliseconds, is still ahead of the
		// current time. A null entry is never locked.
		return entry != null && entry.getExpiresAt() > System.currentTimeMillis();
	}

	@Override
	public boolean isLocked() {
		return checkMessage(mainSession.getCurrentEntry());
	}

	@Override
	public List<LessonProgress> getLessons() {
		return filterMessages(mainSession);
	}

	@Override
	public List<LessonProgress> getParticipants() {
		return filterMessages(partnerSession);
	}

	/**
	 * Always returns a new list. While the main entry is locked and there are at least two
	 * entries, non-phrase modes leave out every entry that shares the last entry's course id; for
	 * example, course ids 1,1,2,2 give 1,1. Phrase modes keep all entries, and in every other case
	 * the whole list is copied.
	 */
	private synchronized List<LessonProgress> filterMessages(LessonCache controller) {
		List<LessonProgress> copy = controller.getSortedEntries();
		final List<LessonProgress> result = new ArrayList<LessonProgress>();

		if (isLocked() && copy.size() > 1) {
			LessonProgress last = copy.get(copy.size() - 1);
			for (LessonProgress inner : copy) {
				if (isPhraseMode())
					result.add(inner);
				else if (inner.getCourseId() != last.getCourseId())
					result.add(inner);
			}
		} else
			result.addAll(copy);

		return result;
	}

	@Override
	public void showOverlay(ChatMessage2 message) {
		// Does nothing when the active cache has no lesson. The attachment's level and phrase data
		// replace the record's fields only when it carries at least one phrase. The phrase load
		// then starts from that record, but does nothing if a loader already exists.
		PhraseBookItem attachment = message.getAttachment(false);
		LessonCache controller = getNext();
		ChatRecord record = controller.getLessonInfo();

		if (record == null)
			return;

		if (attachment.getPhrases().size() > 0) {
			record.setLevelName(attachment.getLvlname());
			record.setLevelId(attachment.getLvlid());
			record.setPhrases(attachment.getPhrases());
			record.setPhraseBookLocale(attachment.getPbLocale());
			record.setPhraseNames(attachment.getPhNames());
		}

		startPhraseLoad(record);
	}

	private boolean isPhraseMode() {
		// The mode code comes from the active cache's count, so it can differ from getMode, which
		// always reads the main cache.
		LessonScheduleMode mode = LessonScheduleMode.fromCode(getNext().getCount());
		return mode == LessonScheduleMode.Mode2x3 || mode == LessonScheduleMode.Mode2x6 || mode == LessonScheduleMode.Mode2x1;
	}

	@Override
	public LessonProgress getNextLesson() {
		// In states 4 and 5 the previous entry's progress is returned, otherwise the current
		// entry's. Either result is null when the entry is missing.
		return getState() != 4 && getState() != 5
				? findMessage(getNext().getCurrentEntry())
				: getCurrentLesson();
	}

	private LessonProgress findMessage(LessonEntry entry) {
		return entry == null ? null : getNext().findEntryFor(entry);
	}

	@Override
	public LessonProgress getCurrentLesson() {
		return findMessage(getNext().getPreviousEntry());
	}

	@Override
	public int getLessonsDone() {
		LessonEntry entry = getNext().getPreviousEntry();
		// -1 means there is no previous entry.
		return entry == null ? -1 : entry.getIndex();
	}

	private int getCurrentLessonIndex() {
		LessonEntry entry = getNext().getCurrentEntry();
		// Defaults to 1 when there is no current entry. buildPayload sends this value as "less".
		return entry == null ? 1 : entry.getIndex();
	}

	@Override
	public String getLabel(boolean lesson) {
		// The label is empty unless the main cache has both lessons and a record. In state 4 with
		// lesson false it describes the previous entry, otherwise the current one. Both mode
		// groups fill the same mask with the course id, then the level. A mode in neither group,
		// or a formatting error, leaves the label empty.
		if (!mainSession.hasLessons() || mainSession.getLessonInfo() == null)
			return "";

		LessonProgress progress;
		if (getState() == 4 && !lesson)
			progress = findMessage(mainSession.getPreviousEntry());
		else
			progress = mainSession.findCurrent();

		if (progress == null)
			return "";

		String msg = "";
		try {
			LessonScheduleMode mode = LessonScheduleMode.fromCode(getMode());
			switch (mode) {
				case Mode1x6:
				case Mode1x3:
					msg = String.format(ProgramAccess.getString(R.string.day_mask_session_mask), progress.getCourseId(), progress.getLevel());
					break;
				case Mode2x3:
				case Mode2x1:
				case Mode2x6:
					msg = String.format(ProgramAccess.getString(R.string.day_mask_session_mask), progress.getCourseId(), progress.getLevel());
					break;
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		return msg;
	}

	public int getLessonStatus() {
		return mainSession.getFirstIndex();
	}

	@Override
	public int getMode() {
		// Returns 0 when there is no lesson, else the main cache's count, which is read as a
		// schedule mode code.
		return mainSession.getLessonInfo() != null ? mainSession.getCount() : 0;
	}

	@Override
	public int getStatus() {
		// Defaults to 1 when there is no lesson. Otherwise the main cache's last index is used.
		// When the main cache is not the owner, that index is reduced through computeSessionState
		// to 2 or 1: last index 1 on a record with role 2 gives 2, and last index 3 gives 1.
		// Errors are logged and the value reached so far is returned. Status 2 makes getNext
		// choose the partner cache.
		int status = 1;
		try {
			if (mainSession.getLessonInfo() != null) {
				status = mainSession.getLastIndex();
				if (!mainSession.isOwnedBy())
					status = computeSessionState(mainSession.getLessonInfo(), status);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}

		return status;
	}

	private int computeRoleCode() {
		// Returns 1 (learn together) unless the main cache has a lesson and a first index of 2. In
		// that case a non-owner with status 1 gets 2 (student), and every other case gets 3
		// (teacher).
		int status = getStatus();
		ChatRecord lessonInfo = mainSession.getLessonInfo();
		int role = 1;

		if (lessonInfo != null) {
			boolean isTargetOwner = mainSession.isOwnedBy();
			if (getLessonStatus() == 2) {
				if (status == 1 && !isTargetOwner)
					role = 2;
				else
					role = 3;
			}
		}

		return role;
	}

	public String getLanguageCode() {
		return mainSession.getLessonName();
	}

	@Override
	public void setHandler(LessonHandler handler) {
		lessonHandler = handler;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void addLessonItem(ChatRecord record) {
		// Builds a media message with the lesson duration from local settings and links it to the
		// record. It tells the state handler the lesson is waiting, and only then dispatches the
		// message. A null record does nothing.
		if (record != null) {
			int duration = AppConfig.getInstance().getLocalSettings().getLessonDuration();
			ChatMessage message = MessageFactory.createMediaMessage(record, getLabel(), duration);

			resolveMessage(message);
			record.setMessage(message);
			lessonListener.onLessonWait(record);

			dispatchMessage(message);
		}
	}

	@Override
	public boolean isRecordingPhrase() {
		LessonCache cache = getNext();

		ChatRecord lesson = cache.getLessonInfo();
		return lesson != null && lesson.getOwnerId().equals(getProfileSession().getUserId());
	}

	@Override
	public ChatMessage2 getMessageAt(int code) {
		// Builds a reply for the main cache's lesson, or returns null when there is none.
		return buildMessage(code, mainSession.getLessonInfo());
	}

	private ChatMessage2 buildMessage(int code, ChatRecord next) {
		if (next == null)
			return null;

		// The session state comes from the record's participant role. The payload comes from the
		// active cache's current entry, so that entry must exist.
		return MessageFactory.createReplyMessage(next, code, computeSessionState(next, next.getParticipantRole()), buildPayload());
	}

	private int computeSessionState(ChatRecord next, int count) {
		// Gives 2 only when the record's role is 2 and the count is 1; for example, role 2 with
		// count 3 gives 1.
		int state = 1;
		if (next.getRole() == 2 && count == 1)
			state = 2;
		return state;
	}

	@Override
	public void setEnabled(boolean hintedState) {
		// With hintedState false, nothing happens once the phrase's conversation already holds a
		// type-2048 message. Otherwise the stored conversation of the phrase's owner message is
		// looked up. A share message is created and state 3 set only when that conversation has no
		// type-2048 message yet. A missing descriptor, owner or conversation stops the method
		// without any message.
		if (!hintedState && isHinted())
			return;

		ItemDescriptor desc = getCurrentPhrase();
		if (desc == null)
			return;

		ChatMessage message = desc.getOwner();
		if (message == null)
			return;

		ConversationItem conv = getProfileSession().getDataAccess().messageDao().findConversation(
				message.getId(),
				message.getTypeCode()
		);

		if (conv != null && !conv.hasMessagesOfType(2048)) {
			ChatMessage2 msg = MessageFactory.createShareMessage(getLanguageCode(), conv, getLabel());
			resolveMessage(msg);
			createChat(msg);
			setState(3);
		}
	}

	public boolean isSendLocked(LessonEntry lesson) {
		// Returns false for a null entry, a missing descriptor or any failure. Failures include a
		// descriptor that is not a ConversationItem and a stored conversation that cannot be
		// found. Returns true when the stored copy of the conversation holds a message of type
		// 2048.
		if (lesson == null)
			return false;

		try {
			ConversationItem conv = (ConversationItem) lesson.getDescriptor();
			if (conv != null)
				return getProfileSession()
						.getDataAccess()
						.messageDao()
						.findConversation(conv.getId(), conv.getOwner().getTypeCode())

						.hasMessagesOfType(2048);

		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return false;
	}

	@Override
	public boolean isHinted() {
		// In state 4 the previous entry of the active cache is checked; in other states, the
		// current entry.
		return isSendLocked(getState() == 4 ? getNext().getPreviousEntry() : getNext().getCurrentEntry());
	}

	@Override
	public void setUserId(String cid) {
		// The cache is chosen by status, as in getNext, and its current entry must exist. The
		// message carries the given id, that entry's status and the language. State goes to 8
		// before the message is dispatched.
		LessonCache cache = getStatus() == 2 ? partnerSession : mainSession;

		ChatMessage msg = MessageFactory.createTextMessage(cid, cache.getCurrentEntry().getStatus(), getLanguageCode());
		resolveMessage(msg);
		setState(8);
		dispatchMessage(msg);
	}

	@Override
	public Date getStartTime() {
		// Parses the stamp of the main cache's current entry. Returns null when there is no entry
		// or parsing fails.
		if (mainSession.getCurrentEntry() != null) {
			try {
				return DateUtils2.parseStamp(mainSession.getCurrentEntry().getStamp());
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		return null;
	}

	@Override
	public void leaveChat() {
		removeChat(getLabel());
	}

	@Override
	public void removeChat(String tag) {
		// Does nothing once state is 7 (closed). The message is built from getLabel and the
		// payload, and MessageTimes shifts its time by 200. State moves to 6 before the message is
		// dispatched.
		if (getState() == 7)
			return;

		ChatMessage message = MessageTimes.shiftMessageTime(MessageFactory.createJsonMessage(buildPayload(), getLabel()), 200);
		resolveMessage(message);
		setState(6);
		dispatchMessage(message);
	}

	private void dispatchMessage(ChatMessage msg) {
		// The handler delivers the message asynchronously on its own thread, while the
		// conversation item is stored right away. Without a handler the message is neither posted
		// nor stored, only logged.
		if (lessonHandler != null) {
			lessonHandler.postMessage(msg);
			ConversationItem conv = new ConversationItem(msg);
			createMessage(Kind.KIND_0, conv);
		} else
			AppLogger.logMessage("LESSON HANDLER WAS NULL");
	}

	@Override
	public void showLessonItem(ChatRecord lesson) {
		int code = lesson.getInviteId();

		// Applied when no invite is cached or the cached invite's id is not greater than the
		// lesson's; for example, a cached 5 rejects 4 and accepts 5 or 6.
		if (lessonState == null || lessonState.getInviteId() <= code)
			applySession(lesson, code);
	}

	@Override
	public void setMessage(LessonInviteItem data) {
		lessonUi = data;
	}

	private void applySession(ChatRecord lesson, int code) {
		// Both caches get the same record, and the receiver saves the code as the last
		// acknowledged one. State 2 then tells listeners the lesson started.
		mainSession.setLessonInfo(lesson);
		partnerSession.setLessonInfo(lesson);

		viewUpdater.updateLastAck(code);
		setState(2);
	}

	@Override
	public void showItem(LessonEntry entry, int code) {
		// Does nothing when the active cache has no lesson. An entry is stored only when there is
		// no current entry or the new sequence is higher: current 3 rejects 3 and accepts 4. The
		// code is then saved as the last lesson id in both the receiver and the state handler, and
		// state 3 is set.
		LessonCache controller = getNext();
		ChatRecord info = controller.getLessonInfo();
		if (info == null)
			return;

		LessonEntry current = controller.getCurrentEntry();
		if (current == null || current.getSequence() < entry.getSequence()) {
			controller.putEntry(entry);
			viewUpdater.updateLastLesson(code);
			lessonListener.setLastId(code);

			setState(3);
		}
	}

	private int readStateFromJson() {
		// Reads this user's lesson state from the invite JSON in the chat's photo string, and
		// returns 0 when there is none. Any failure, including a missing entry for this user, is
		// logged, sets state 2 and returns 0.
		int status = 0;
		try {
			String content = getChatInfo().getPhoto();
			if (content != null && !StringUtils.isEmpty(content)) {
				LessonInvite lessonInfo = new LessonInvite(new JSONObject(content));
				UserLesson info = lessonInfo.getUserInfo().getLessons().get(getProfileSession().getUserId());
				status = info.getState();
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			setState(2);
		}

		return status;
	}

	// state 7 is final: only a higher state may replace it
	@Override
	public void setState(int value) {
		// Every accepted value triggers showNext, even when it equals the current state.
		if (state != 7 || value > 7) {
			state = value;
			showNext();
		}
	}

	@Override
	public void showNext() {
		// Callbacks run later on the profile's handler, and each reads getState at that time. So
		// several quick state changes can all report only the latest state.
		if (listenerMap.size() > 0)
			getProfileSession().getHandler().post(new Runnable() {
				@Override
				public void run() {
					for (Iterator<WeakReference<LessonCallback>> it = listenerMap.values().iterator(); it.hasNext(); ) {
						WeakReference<LessonCallback> callback = it.next();
						LessonCallback listener = callback.get();
						if (listener != null)
							notifyCallback(listener);
					}
				}
			});
	}

	private void notifyCallback(LessonCallback listener) {
		// States 2 to 8 each have their own callback. Any other state, such as 1, gets only
		// onStateChanged, which ends every call.
		switch (getState()) {
			case 2:
				listener.onLessonStarted();
				break;
			case 3:
				listener.onLessonUpdated();
				break;
			case 4:
				listener.onLessonWaiting();
				break;
			case 5:
				listener.onLessonReview();
				break;
			case 6:
				listener.onLessonStopped();
				break;
			case 7:
				listener.onLessonClosed();
				break;
			case 8:
				listener.onLessonReset();
				break;
		}
		listener.onStateChanged();
	}

	@Override
	public LessonInviteItem getCurrentMessage() {
		return lessonUi;
	}

	@Override
	public LessonCache getInProgress() {
		// Always returns the partner cache, whatever the status.
		return partnerSession;
	}

	@Override
	public LessonCache getNext() {
		// Status 2 makes the partner cache the active one. Many lesson queries and outgoing
		// messages go through this choice.
		return getStatus() == 2 ? partnerSession : mainSession;
	}

	@Override
	public boolean shouldCoolDown(boolean lessonsFinished, int newState) {
		// True only when lessons are finished, the main side's current progress is all completed,
		// the stored JSON state equals newState, and state is not 7. readStateFromJson is reached
		// only when the first test passes, and a failure inside it can set state 2.
		boolean pause = lessonsFinished && mainSession.findCurrent().isAllCompleted();

		return pause && readStateFromJson() == newState && getState() != 7;
	}

	@Override
	public boolean acceptMessage(ChatItem item) {
		// The item must be a LessonInviteItem. An entry sent under this user's id is accepted only
		// if it is the same message and its conversation has no type-2048 message yet. Any other
		// item is rejected only when its entry level is 2 and its label is not reserved. With no
		// entry the level counts as 0, so the item is accepted.
		LessonInviteItem invite = (LessonInviteItem) item;
		LessonEntry entry = invite.getChatSession().getDetail(false).getLessonEntry();
		ConversationItem conv = invite.getChatSession();
		String label = conv.getLabel();
		boolean reserved = CodeSets.isReserved(label);
		boolean me = label.equals(getProfileSession().getUserId());
		int status = entry != null ? entry.getLevel() : 0;
		if (entry != null && me)
			return entry.getMessageId() == item.getMessageId() && !isSendLocked(entry);
		return !(status == 2 && !reserved);
	}

	@Override
	public boolean isPhraseInLesson(String phraseText) {
		// Rebuilds the phrase text from the active lesson's language and phrase names and compares
		// it exactly. Returns false when there is no lesson or the text is empty.
		ChatRecord record = getNext().getLessonInfo();
		if (record == null || StringUtils.isEmpty(phraseText))
			return false;
		// The lesson's phrases, built as an invite's attachment builds them.
		PhraseBookItem phrases = new PhraseBookItem();
		if (record.getLng() != null)
			phrases.setLng(record.getLng());
		phrases.setPhNames(record.getPhNames());
		return phraseText.equals(phrases.buildPhraseText());
	}

	@Override
	public boolean isLessonEnded(int lessonId) {
		// True for ids held by the phrase cache, which sendAttachment adds to.
		return messageManager.containsId(lessonId);
	}

	@Override
	public boolean setLessonState(int lessonId, LessonProgress progress) {
		// Looks up the main cache's progress for the same course and level and asks whether it
		// counts lessonId as completed. Returns false when no such progress exists.
		int course = progress.getCourseId();
		int level = progress.getLevel();

		LessonProgress next = mainSession.findEntry(course, level);

		return next != null && next.isCompleted(lessonId);
	}

	@Override
	public void sendAttachment(TextMessage textMsg) {
		// Nothing is sent without a main lesson. The audio attachment carries the current payload
		// and language. The entry id is recorded so that isLessonEnded reports it, and the state
		// handler is told of the reply before dispatch.
		if (mainSession.getLessonInfo() == null)
			return;

		ChatMessage cm = MessageFactory2.createAttachmentMessage(textMsg, com.zenvitor.chat.conversation.MessageFactoryBase.MessageType.CHAT_AUDIO);
		cm.fillJson(buildPayload());
		cm.getAttachment(false).setLng(getLanguageCode());

		resolveMessage(cm);
		int entryId = textMsg.entity.getId();
		messageManager.addId(entryId);
		lessonListener.handleReply(entryId, mainSession, true);

		dispatchMessage(cm);
	}

	@Override
	public void addRecord(String text, int id, PhraseItem item) {
		// Relies on onRoomFound having set userInfo, whose icons and main locale fill the message.
		// extraParams, set by restoreState, become its attributes.
		item.setParent(loaderCallback);

		TextMessage msg = new TextMessage(getLabel(), text, id, item, null);
		msg.text = userInfo.getIcon();
		msg.title = userInfo.getIcon2x();
		msg.subtitle = userInfo.getMainLocale();
		msg.attributes = extraParams;

		sendAttachment(msg);
	}

	private JSONObject buildPayload() {
		// Starts from the JSON of the active cache's current entry, which must exist, and adds the
		// role code, language and current lesson index. A failed put is logged and the partial
		// object is returned.
		LessonCache next = getNext();
		JSONObject original = next.getCurrentEntry().toJson();
		try {
			original.put("clm", computeRoleCode());
			original.put("lng", getLanguageCode());
			original.put("less", getCurrentLessonIndex());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return original;
	}

	@Override
	public void addMessage(final int code, final ConversationItem conv, Integer view) {
		// Without a view index the reply is attached at once. With one, an InvitePresenter loads
		// the phrase books first: the book whose source id matches the lesson's phrase book is
		// selected and the user languages are added before reload. When the phrase map arrives,
		// both caches get it and the reply is attached with the presenter's settings. setLanguage
		// is called last, after the index and listener are set.
		if (view != null) {
			final ChatRecord chatRecord = getNext().getLessonInfo();
			final InvitePresenter presenter = new InvitePresenter(getProfileSession());
			presenter.setPhraseIndex(view);
			presenter.setListener(new WizardCallbacks() {
				@Override
				public void onPhrasesLoaded(List<TranslationSummary> items) {
					for (TranslationSummary v : items)
						if (v.getSource().getId() == chatRecord.getPhraseBookId()) {
							presenter.setSelectedPhrase(v);
							break;
						}
					presenter.addUserLanguages(ChatLessonPresenter.this.getProfile());
					presenter.reload();
				}

				@Override
				public void onPhraseMapLoaded(Map<Integer, PhraseItem> levels) {
					mainSession.setLessonMap(levels);
					partnerSession.setLessonMap(levels);
					if (engineCallback != null)
						engineCallback.onUpdate();

					continueLesson(code, conv, presenter.getChatSettings());
				}
			});

			presenter.setLanguage(chatRecord.getLanguage());
		} else
			attachMessageAt(code, conv);
	}

	private void continueLesson(int code, ConversationItem conv, ChatRecord record) {
		// No reply is built without a main lesson. The presenter's level, locale, unlock and
		// phrase-name fields are copied into the reply's attachment. A failed copy is logged and
		// the reply is still attached.
		ChatMessage2 message = getMessageAt(code);

		if (message == null)
			return;

		PhraseBookItem book = message.getAttachment(false);

		if (record != null) {
			try {
				book.setLvlname(record.getLevelName());
				book.setLvlid(record.getLevelId());
				book.setPbLocale(record.getPhraseBookLocale());
				book.setUnlocks(record.getLocales());
				book.setPhNames(record.getPhraseNames());
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}

		attachMessage(message, conv);
	}

	private void attachMessageAt(int code, ConversationItem conv) {
		// A null conversation skips the reply.
		if (conv == null)
			return;

		attachMessage(getMessageAt(code), conv);
	}

	private void attachMessage(ChatMessage2 message, ConversationItem conv) {
		// The reply is added to the conversation before it is resolved and stored. postFinish then
		// queues a lesson-finished event on the handler.
		conv.addMessage(message);

		resolveMessage(message);
		createChat(message);

		if (lessonHandler != null)
			lessonHandler.postFinish();
	}

	@Override
	public void sendMessage(ConversationItem conv) {
		// Uses the main cache only. When the conversation size equals the progress message's
		// count, for example 6 and 6, reply code 2 is attached and stored and the handler is told.
		// addLessonItem then sends the media message for the same record. Other sizes do nothing.
		LessonCache controller = mainSession;
		ChatRecord record = controller.getLessonInfo();

		if (record != null) {
			ChatMessage progress = controller.getProgress();
			if (conv.getSize() == progress.getCount()) {
				ChatMessage2 message = buildMessage(2, controller.getLessonInfo());
				if (message == null)
					return;

				conv.addMessage(message);
				resolveMessage(message);
				createChat(message);

				if (lessonHandler != null)
					lessonHandler.postFinish();
				addLessonItem(controller.getLessonInfo());
			}
		}
	}

	private ItemDescriptor getCurrentPhrase() {
		// Returns the descriptor of the active cache's current entry, or null when the entry or
		// its descriptor is missing.
		LessonCache controller = getNext();
		if (controller.getCurrentEntry() != null) {
			ItemDescriptor desc = controller.getCurrentEntry().getDescriptor();
			if (desc != null)
				return desc;
		}

		return null;
	}

	/**
	 * Reports the current lesson state to the registered callbacks again.
	 */
	@Override
	public void refresh() {
		showNext();
	}

	public void restartLoader() {
		// Only unregisters the reminder receiver.
		viewUpdater.unregister();
	}

	public boolean isReady() {
		return readyFlag.get();
	}
}
