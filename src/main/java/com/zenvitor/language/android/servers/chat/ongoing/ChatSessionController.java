/*
 * Runs a two-sided phrase quiz inside a chat, advancing it step by step as the shared StepSession
 * reports new entries. When StepSession calls onFinished, advanceState looks at each side's latest
 * entry and decides whether the game has ended, whether a question should be asked, or whether a
 * start pair or the final score is due. dispatchAction then builds StatusMessage steps, which
 * sendHints, sendAudioAnswer or sendMediaMessage turn into chat messages. Those messages go to the
 * listener, are queued on the MessageDispatcher and are sent out. The busy flag allows one remote
 * lookup at a time, and setStatus tells the listener when the status value changes.
 */
package com.zenvitor.language.android.servers.chat.ongoing;

import android.os.Bundle;
import android.util.Pair;

import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.content.text.TextContent;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.conversation.MessageFactoryBase;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.CounterMap;
import com.zenvitor.chat.util.MessageList;
import com.zenvitor.chat.util.ModelMap;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EntityMap;
import com.zenvitor.language.android.help_classes.MessageTimes;
import com.zenvitor.language.android.help_classes.messages.MediaMessage;
import com.zenvitor.language.android.help_classes.messages.StatusMessage;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.loaders.ChatSessionLoader;
import com.zenvitor.language.android.loaders.messages.Direction;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.loaders.messages.MessageLoader;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatSessionBase;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ChatSessionController extends ChatSessionBase implements StepSession.Listener, ChatHost {

	/**
	 * Carries what setTextListener needs: the answer phrase and product to look up, and the index
	 * and difficulty that become the media message's width and height.
	 */
	public static class ChatStepRequest {
		private final PhraseNode answer;
		private final Product media;
		private final int index;
		private final ChatEnums.Difficulty difficulty;
		
		public ChatStepRequest(PhraseNode answer, Product media, int index, ChatEnums.Difficulty difficulty) {
			this.answer = answer;
			this.media = media;
			this.index = index;
			this.difficulty = difficulty;
		}
	}

	/**
	 * Holds the outcome of one advanceState pass: action becomes the status value, option selects
	 * the branch in dispatchAction, and nextStep is the side that receives the new step.
	 */
	private class StepResult {
		private final int action;
		private final int option;
		/**
		 * Stays 0 unless setNextStep is called; resolveStep and resolveStepWithSkip set it to -1
		 * when no side is chosen.
		 */
		private int nextStep;
		
		public StepResult(int action) {
			this(action, 0);
		}
		
		public StepResult(int action, int option) {
			this.action = action;
			this.option = option;
		}
		
		public int getNextStep() {
			return nextStep;
		}
		
		public StepResult setNextStep(int value) {
			nextStep = value;
			return this;
		}

		public int getAction() {
			return action;
		}

		public int getOption() {
			return option;
		}
	}

	/**
	 * Receives status-change requests and every message built here; each use checks for null, so
	 * the controller works without a listener.
	 */
	private EventHandler listener;
	/**
	 * Changed only through setStatus, so the listener hears about real changes only.
	 */
	private int currentStatus;
	private volatile StepSession chatData;
	private volatile MessageDispatcher messageQueue;
	/**
	 * Set before a remote lookup is submitted and cleared only in that lookup's callback, so a
	 * second setTextListener or sendAudioPair call made in between is ignored.
	 */
	private volatile boolean busy;

	/**
	 * The order matters: the loader is given this controller first, and chatData must exist before
	 * the MessageDispatcher that wraps it. If the initial backward load returns null, construction
	 * fails with an InstantiationException.
	 */
	ChatSessionController(ProfileSession rpalSession, ChatRoom chat) throws InstantiationException {
		super(rpalSession);
		setCallback(chat);
		new ChatSessionLoader(rpalSession, 4).addMessages(this, getChatInfo().getId());
		chatData = new StepSession(getProfileSession(), getProfileSession().getAccount(), getProfile());
		messageQueue = new MessageDispatcher(chatData, this);
		Bundle args = new Bundle();
		args.putInt("Direction", Direction.BACKWARD.ordinal());
		args.putInt("What", 2);
		MessageBatch result = new MessageLoader(rpalSession, this, null).loadInitial(new Bundle[] { args });
		if (result == null)
			throw new InstantiationException("Can't resetOngoingState start content");
		messageQueue.enqueueUpdate(result.getServerMessages());
		messageQueue.enqueueMap(result.getServerMap());
	}
	
	@Override
	public void onFinished() {
		advanceState();
	}

	@Override
	public void setCallback(EventHandler callback) {
		listener = callback;
	}

	@Override
	public String getTitle() {
		return chatData.getOtherName();
	}

	@Override
	public String getSubtitle() {
		return chatData.getOwnName();
	}

	@Override
	public String getAvatarUrl() {
		return chatData.getOwnText();
	}

	private String getLanguageKey() {
		return chatData.getOtherText();
	}

	@Override
	public boolean isRead() {
		return chatData.isHasData();
	}
	
	@Override
	public int getCount() {
		return chatData.getOwnId();
	}

	public int getSecondStepId() {
		return chatData.getOtherId();
	}
	
	/**
	 * The language the user plays in, the pal's (as each side's start step carries it); read from the profiles, as the
	 * score and result cells are drawn after the game's end has reset its steps.
	 */
	@Override
	public String getLanguageCode() {
		return chatData.getMyLanguage();
	}

	@Override
	public String getPeerCode() {
		return chatData.getPartnerLanguage();
	}
	
	@Override
	public int getColorIndex() {
		return chatData.getMinValue();
	}
	
	@Override
	public int getChatId() {
		return chatData.getMaxValue();
	}

	@Override
	public ConversationItem getLastMessage() {
		return chatData.getQuestionStep();
	}

	@Override
	public int getPosition() {
		return chatData.getCurrentOrder();
	}

	@Override
	public List<Integer> getSelectedIds() {
		return chatData.getQuestionIds();
	}
	
	@Override
	public boolean isEditable() {
		return chatData.isTestMode();
	}

	@Override
	public int getUnreadCount() {
		return chatData.getCurrentId();
	}
	
	@Override
	public boolean isOnline() {
		return chatData.hasAnswerStep();
	}

	@Override
	public boolean isGroup() {
		// Reports the same StepSession state as isRunning below.
		return chatData.hasCurrent();
	}

	@Override
	public boolean isRunning() {
		return chatData.hasCurrent();
	}

	@Override
	public int getHistoryLimit() {
		return chatData.getFirstNumber();
	}

	@Override
	public List<ContentFlag> getParticipants() {
		return chatData.getAvailableTypes();
	}

	@Override
	public ConversationItem getSender() {
		return lastOf(chatData.getEntriesOfKind(getSecondStepId()));
	}

	private boolean isAudioEnabled() {
		return chatData.isSameText();
	}

	@Override
	public int getChatType() {
		return currentStatus;
	}
	
	public void insertMessages(List<ChatEntry> messages) {
		messageQueue.enqueueRemove(messages);
	}

	public void appendMessages(List<ChatEntry> messages) {
		messageQueue.enqueueDelete(messages);
	}

	/**
	 * Only a change of value notifies the listener, so repeated calls with 32 during sending cause
	 * a single update.
	 */
	private void setStatus(int value) {
		if (currentStatus != value) {
			currentStatus = value;
			if (listener != null)
				listener.requestUpdate();
		}
	}

	@Override
	public MessageBatch createLoader(ChatBaseHost host, Bundle args) {
		MessageBatch result = new MessageLoader(getProfileSession(), host, null).load(args);
		messageQueue.enqueueResult(result);
		return result;
	}

	@Override
	public void setTextListener(ChatStepRequest request) {
		if (busy)
			return;
		busy = true;
		setStatus(32);
		// The HashSet drops duplicates, so when one of the players' languages is English or both
		// are the same, fewer codes are requested.
		Set<String> languages = new HashSet<String>();
		final String peerCode = chatData.getMyLanguage();
		languages.add("en");
		languages.add(peerCode);
		languages.add(chatData.getPartnerLanguage());
		getProfileSession().getProfileRequests().submitItems(new String[] { String.valueOf(request.media.getProductId()) }, new String[] { String.valueOf(request.answer.getId()) },
				languages.toArray(new String[languages.size()]), new SearchListener() {
					@Override
					public void onFinished(SearchResult result) {
						super.onFinished(result);
						try {
							// The media message is built only when the session has no answer step
							// and the search returned something. The catch means a failure in
							// building or sending still reaches the busy reset below.
							if (!isOnline() && result != null) {
								MediaMessage message = new MediaMessage(chat.getName(), Kind.MEDIA);
								message.mediaSource = request.media;
								message.mediaInfo = request.answer;
								message.width = request.index;
								message.caption = peerCode;
								message.height = request.difficulty.getValue();
								// Primary tag items matching the product id fill the thumbnail and
								// secondary items matching the answer id fill the preview. Either
								// one stays an empty LocalizedText when no item matches.
								for (TextContent item : result.tagItems) {
									if (item.isPrimary() && item.getContentId() == request.media.getProductId())
										message.thumbnail = item.getTexts();
									else if (item.isSecondary() && item.getContentId() == request.answer.getId())
										message.preview = item.getTexts();
								}
								if (message.thumbnail == null)
									message.thumbnail = new LocalizedText();
								if (message.preview == null)
									message.preview = new LocalizedText();
								sendMediaMessage(message);
							}
						} catch (Exception ex) {
							AppLogger.logThrowable(ex);
						}
						busy = false;
					}
				});
	}

	/**
	 * The pass returns early while the current entry or either side's newest entry has size and
	 * kind both below 1, or while an entry is pending. Without a current entry the result is
	 * action 1 with option 0, so only the status changes. Finish checks come first and reset
	 * chatData on a match. Otherwise the step is resolved against the last question when there is
	 * one.
	 */
	private void advanceState() {
		StepResult result;
		ConversationItem lastItem = chatData.getCurrent();
		if (lastItem != null) {
			if (lastItem.getSize() < 1 || lastItem.getKind() < 1 || chatData.hasPendingEntry())
				return;
			List<ConversationItem> chatItems1 = chatData.getEntriesOfKind(getCount());
			List<ConversationItem> chatItems2 = chatData.getEntriesOfKind(getSecondStepId());
			Pair<Boolean, ConversationItem> checkSteps1 = lastWithEmptyFlag(chatItems1);
			Pair<Boolean, ConversationItem> checkSteps2 = lastWithEmptyFlag(chatItems2);
			if (checkSteps1.first || checkSteps2.first)
				return;
			final ConversationItem lastStep1 = checkSteps1.second;
			final ConversationItem lastStep2 = checkSteps2.second;
			// In test mode the pass is always treated as the initial state; otherwise only when
			// the current entry's count equals this side's id.
			final boolean initState = chatData.isTestMode() ? true : lastItem.getCount() == getCount();
			result = resolveFinishPair(lastStep1, lastStep2);
			if (result.getAction() != 1)
				result = resolveFinish(chatItems1, chatItems2);
			if (result.getAction() != 1) {
				final ConversationItem lastMessage = getLastMessage();
				if (lastMessage != null)
					result = resolveStepWithSkip(lastItem, lastStep1, lastStep2, lastMessage);
				else
					result = resolveStep(lastStep1, lastStep2, initState);
			}
		} else
			result = new StepResult(1);

		setStatus(result.getAction());
		dispatchAction(result);
		// Option 3 means the last question has been answered: the final steps are sent first, then
		// the session is reset and the status is forced to 1.
		if (result.getOption() == 3) {
			chatData.reset();
			setStatus(1);
		}
	}

	/**
	 * Returns null when there is no per-language translation result to show, and the callers then
	 * send only the following step.
	 */
	private StatusMessage buildScoreStep(int status) {
		Map<String, Integer> rating = buildTranslationMap();
		if (rating == null)
			return null;
		return StepFactory.createScoreStep(chat.getName(), status, getUnreadCount(), getPosition(), rating);
	}

	private StatusMessage buildResultForAnswer(final ChatEnums.GameFinishReason reason) {
		return StepFactory.createFinishStep(chat.getName(), getCount(), chatData.getCurrent().getDetail(false).getQueCount(), reason,
				getUnreadCount(), getPosition(), buildResultMap());
	}

	/**
	 * Uses each side's latest answer to the current question number. For example, if the question
	 * has phrase index 5, the first side answered 5 and the second answered 3, the map holds 1 for
	 * the player's language and 0 for the pal's. Returns null when neither side has answered yet.
	 */
	private Map<String, Integer> buildTranslationMap() {
		final ConversationItem item = chatData.getCurrent();
		final ConversationItem message = getLastMessage();
		if (item == null || message == null)
			return null;
		final ConversationItem answerStep1 = findMatchingAnswer(message, chatData.getEntriesOfKind(getCount()));
		final ConversationItem answerStep2 = findMatchingAnswer(message, chatData.getEntriesOfKind(getSecondStepId()));
		if (answerStep1 == null && answerStep2 == null)
			return null;
		final int phraseIndex = message.getDetail(false).getPhrIndex();
		final Map<String, Integer> result = new HashMap<String, Integer>();
		result.put(getLanguageCode(), answerStep1 != null && answerStep1.getDetail(false).getPhrIndex() == phraseIndex ? 1 : 0);
		result.put(getPeerCode(), answerStep2 != null && answerStep2.getDetail(false).getPhrIndex() == phraseIndex ? 1 : 0);
		return result;
	}

	/**
	 * Scans from the newest entry backwards, so a later answer to the same question number wins
	 * over an earlier one.
	 */
	private ConversationItem findMatchingAnswer(ConversationItem message, List<ConversationItem> steps) {
		if (steps == null || steps.isEmpty())
			return null;

		for (int index = steps.size() - 1; index >= 0; index--) {
			ConversationItem item = steps.get(index);
			if (item.getRank() == ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS.getValue()) {
				if (item.getDetail(false).getQueNum() == message.getDetail(false).getQueNum())
					return item;
			}
		}
		return null;
	}

	/**
	 * Answers are grouped by question number and then by the answering side's id. When one side
	 * answers the same question more than once, its last answer in list order overwrites the
	 * earlier ones. Each question entry then adds one point to each side whose stored phrase index
	 * equals the question's phrase index.
	 */
	private Map<String, Integer> buildResultMap() {
		if (chatData.getCurrent() == null)
			return null;
		final Map<String, Integer> rating = new HashMap<String, Integer>();
		List<ConversationItem> items = new ArrayList<ConversationItem>(chatData.getEntriesOfKind(getCount()));
		items.addAll(chatData.getEntriesOfKind(getSecondStepId()));
		final List<ConversationItem> questions = new ArrayList<ConversationItem>();
		final Map<Integer, Map<Integer, Integer>> answersInfo = new HashMap<Integer, Map<Integer, Integer>>();
		for (ConversationItem item : items) {
			if (item.getRank() == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue())
				questions.add(item);
			else if (item.getRank() == ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS.getValue()) {
				PhraseBookItem data = item.getDetail(true);
				Integer answerIndex = data.getQueNum();
				Map<Integer, Integer> answersData = answersInfo.get(answerIndex);
				if (answersData == null) {
					answersData = new HashMap<Integer, Integer>();
					answersInfo.put(answerIndex, answersData);
				}
				answersData.put(item.getCount(), data.getPhrIndex());
			}
		}
		int rank1 = 0;
		int rank2 = 0;
		for (ConversationItem item : questions) {
			PhraseBookItem data = item.getDetail(false);
			final int questionIndex = data.getQueNum();
			final int phraseIndex = data.getPhrIndex();
			final Map<Integer, Integer> answersData = answersInfo.get(questionIndex);
			if (answersData != null) {
				final Integer answerIndex1 = answersData.get(getCount());
				final Integer answerIndex2 = answersData.get(getSecondStepId());
				if (answerIndex1 != null && answerIndex1.intValue() == phraseIndex)
					rank1++;
				if (answerIndex2 != null && answerIndex2.intValue() == phraseIndex)
					rank2++;
			}
		}
		rating.put(getLanguageCode(), rank1);
		rating.put(getPeerCode(), rank2);
		return rating;
	}

	/**
	 * Collects the phrase indices already asked by either side, along with the highest question
	 * number asked so far.
	 */
	private StatusMessage buildQuestionPayload(int status, List<ConversationItem> steps1, List<ConversationItem> steps2, List<PhraseItem> phrases1,
			List<PhraseItem> phrases2) {
		Set<Integer> usedIndices = new HashSet<Integer>();
		int queNum = 0;
		for (final ConversationItem item : steps1) {
			if (item.getRank() == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue()) {
				usedIndices.add(item.getDetail(false).getPhrIndex());
				queNum = Math.max(item.getDetail(false).getQueNum(), queNum);
			}
		}
		for (final ConversationItem item : steps2) {
			if (item.getRank() == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue()) {
				usedIndices.add(item.getDetail(false).getPhrIndex());
				queNum = Math.max(item.getDetail(false).getQueNum(), queNum);
			}
		}
		List<Integer> allIndices = new ArrayList<Integer>();
		// The array is sized for the phrases not yet asked. In the loop, usedIndices.add returns
		// true only for an unasked index, which is how the free slots are filled. Example: with 10
		// phrases and {2, 7} used, the array gets 0, 1, 3, 4, 5, 6, 8 and 9. At least one phrase
		// must still be unasked, because Random.nextInt(0) throws IllegalArgumentException.
		int[] stepIndices = new int[phrases1.size() - usedIndices.size()];
		int j = 0;
		for (int index = 0; index < phrases1.size(); index++) {
			allIndices.add(index);
			if (usedIndices.add(index))
				stepIndices[j++] = index;
		}

		// a random phrase that has not been asked yet
		int queIndex = stepIndices[new Random().nextInt(stepIndices.length)];
		// Question numbers count up from 1: if the highest earlier number is 2, this question is
		// number 3.
		queNum++;

		PhraseItem question = phrases1.get(queIndex);
		// Both phrase lists are read at the same index, so they must list the same phrases in the
		// same order.
		PhraseItem question2 = phrases2.get(queIndex);
		EntityMap entities = new EntityMap();
		entities.putEntity(getLanguageCode(), question);
		entities.putEntity(getPeerCode(), question2);
		MessageList messages = new MessageList();
		messages.add(new MessageList.MessageEntry(getLanguageCode(), question.getText(getAvatarUrl())));
		messages.add(new MessageList.MessageEntry(getPeerCode(), question2.getText(getLanguageKey())));
		return StepFactory.createQuestionStep(chat.getName(), status, queIndex, question.getKey(), queNum, entities, messages, pickOptions(queIndex,
				allIndices), 0, getUnreadCount(), getPosition(), buildTranslationMap());
	}

	/**
	 * EASY gives up to 3 wrong options and MEDIUM up to 7. Any other difficulty returns null, so
	 * the question carries no option list. Example: EASY, answer 4, shuffled order [7, 4, 1, 9,
	 * ...] stops after 9 with [7, 4, 1, 9]. With [2, 5, 8, ...] it stops after 8 and appends 4.
	 * The result is shuffled again so the answer's position is random. With few phrases, fewer
	 * options come back.
	 */
	private List<Integer> pickOptions(int answer, List<Integer> allIndices) {
		final int maxCount;
		if (chatData.getStatus() == ChatEnums.Difficulty.EASY.getValue())
			maxCount = 3;
		else if (chatData.getStatus() == ChatEnums.Difficulty.MEDIUM.getValue())
			maxCount = 7;
		else
			return null;

		// This shuffles the caller's list in place.
		Collections.shuffle(allIndices);

		List<Integer> options = new ArrayList<Integer>();
		int count = 0;
		boolean containsAnswer = false;
		for (int index = 0; index < allIndices.size(); index++) {
			Integer value = allIndices.get(index);			
			options.add(value);
			if (value != answer)
				count++;
			else
				containsAnswer = true;
			if (count == maxCount)
				break;
		}
		
		if (!containsAnswer)
			options.add(answer);
		
		Collections.shuffle(options);

		return options;
	}

	@Override
	public void onCategoryChanged(int status, Product product, PhraseNode entity) {
		final PhraseListLoader secondList = chatData.getSession(getSecondStepId());
		if (secondList == null)
			return;

		sendAudioPair(status, product, entity, secondList.getCategory());
	}

	private void sendAudioPair(final int status, final Product product, final PhraseNode question1, final PhraseNode question2) {
		// Returns without sending anything while another lookup is running or any of the inputs is
		// missing.
		if (busy || question1 == null || product == null || question2 == null)
			return;
		busy = true;
		setStatus(32);
		final String peerCode = chatData.getMyLanguage();
		Set<String> languages = new HashSet<String>();
		languages.add("en");
		languages.add(peerCode);
		languages.add(getLanguageKey());		
		getProfileSession().getProfileRequests().submitItems(new String[] { String.valueOf(product.getProductId()) },
				new String[] { String.valueOf(question1.getId()), String.valueOf(question2.getId()) }, languages.toArray(new String[languages.size()]),
				new SearchListener() {
					@Override
					public void onFinished(SearchResult result) {
						super.onFinished(result);
						if (result != null) {
							try {
								// Steps are built only when the search returned a result, the
								// session has an answer step, and both getUnreadCount and
								// getPosition are positive. Otherwise the callback only clears
								// busy.
								if (!isOnline() || getUnreadCount() <= 0 || getPosition() <= 0)
									;
								else {
									final ConversationItem senderStep = chatData.getCurrent();
									final PhraseBookItem stepItem = senderStep.getDetail(false);
									LocalizedText audioInfo = null;
									StatusMessage status1 = StepFactory.createStartStep(chat.getName(), status, stepItem.getCounter(), product, question1.getId(),
											peerCode, getUnreadCount(), getPosition(), null);

									// Both question ids are checked independently, so when
									// dispatchAction passes the same category twice, one item
									// fills both startInfoB and audioInfo.
									for (TextContent item : result.tagItems) {
										if (item.isPrimary() && item.getContentId() == product.getProductId())
											status1.startInfoA = item.getTexts();
										else if (item.isSecondary()) {
											if (item.getContentId() == question1.getId())
												status1.startInfoB = item.getTexts();
											if (item.getContentId() == question2.getId())
												audioInfo = item.getTexts();
										}
									}
									if (status1.startInfoA == null)
										status1.startInfoA = new LocalizedText();
									if (status1.startInfoB == null)
										status1.startInfoB = new LocalizedText();
									if (audioInfo == null)
										audioInfo = new LocalizedText();
									ModelMap startInfo = new ModelMap();
									// The owner code is the language of the side that owns the
									// current entry, and the receiver code is the language of the
									// side named by status. When both are the same language, the
									// second put replaces the first in each map.
									final String ownerCode = senderStep.getCount() == getCount() ? getLanguageCode() : getPeerCode();
									final String receiverCode = status == getCount() ? getLanguageCode() : getPeerCode();
									startInfo.put(ownerCode, stepItem.getPbName());
									startInfo.put(receiverCode, status1.startInfoA);
									ModelMap answerInfo = new ModelMap();
									answerInfo.put(ownerCode, status1.startInfoB);
									answerInfo.put(receiverCode, audioInfo);
									CounterMap counterInfo = new CounterMap();
									counterInfo.put(getLanguageCode(), stepItem.getCounter());
									counterInfo.put(getPeerCode(), stepItem.getCounter());
									StatusMessage status2 = StepFactory.createStartMessageStep(chat.getName(), status, counterInfo, startInfo, answerInfo,
											stepItem.getQueCount(), getUnreadCount(), getPosition(), null);

									// Both steps are sent before the newest pending entry gets its
									// remove packet.
									sendHints(status1, status2);
									notifyPendingAnswer();
								}
							} catch (Exception ex) {
								AppLogger.logThrowable(ex);
							}
						}
						busy = false;
					}
				});
	}

	/**
	 * Trace of the cases. In the initial state, if the second side's latest entry is a start step,
	 * the result is action 16: an editable session asks that side a question (option 1), and any
	 * other session does nothing (option 0). Without a start entry the action is 24: an editable
	 * session sends a start pair to the second side (option 2), and any other does nothing.
	 * Outside the initial state, if the first side's latest entry is a start step, the first side
	 * is asked (action 16, option 1). Otherwise the result is action 20 with option 0.
	 */
	private StepResult resolveStep(final ConversationItem item1, final ConversationItem item2, final boolean initState) {
		int option = 1;
		int action = 16;
		int receiver = -1;
		if (initState) {
			if (item2 != null
					&& (item2.getRank() == ChatEnums.GameInfoStepType.START_STATUS.getValue() || item2.getRank() == ChatEnums.GameInfoStepType.START_MESSAGE
							.getValue())) {
				if (isEditable())
					receiver = getSecondStepId();
				else
					option = 0;
			} else {
				action = 24;
				if (isEditable()) {
					option = 2;
					receiver = getSecondStepId();
				} else
					option = 0;
			}
		} else if (item1 != null && (item1.getRank() == ChatEnums.GameInfoStepType.START_STATUS.getValue() || item1.getRank() == ChatEnums.GameInfoStepType.START_MESSAGE.getValue())) {
			receiver = getCount();
		} else {
			action = 20;
			option = 0;
		}
		return new StepResult(action, option).setNextStep(receiver);
	}

	private StepResult resolveStepWithSkip(ConversationItem messageStep, ConversationItem item1, ConversationItem item2, ConversationItem message) {
		final int phrase = message.getDetail(false).getQueNum();
		// bit 4: first side has not answered the current question, bit 8: second side has not
		int result;
		if (item1 != null && item1.getRank() == ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS.getValue() && item1.getDetail(false).getQueNum() == phrase)
			result = 2;
		else
			result = 6;

		if (item2 == null || item2.getRank() != ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS.getValue() || item2.getDetail(false).getQueNum() != phrase)
			result |= 8;

		int option = 1;
		int receiver = -1;
		// When both sides answered and the first side's step has the larger getSize(), the first
		// side gets the next question if one remains, or the game finishes with option 3. Example:
		// question 3 of 5 gives a receiver and option 1, while question 5 of 5 gives option 3.
		if (result == 2 && item1 != null && item2 != null && item1.getSize() > item2.getSize()) {
			if (phrase < messageStep.getDetail(false).getQueCount())
				receiver = getCount();
			else
				option = 3;
		} else if (!isEditable() || (result & 4) == 4) {
			option = 0;
		} else {
			// The remaining cases have the first side answered, the second side either unanswered
			// or not ahead, and an editable session. They use action 32 and the same
			// next-question-or-finish choice.
			result = 32;
			if (phrase < messageStep.getDetail(false).getQueCount())
				receiver = getCount();
			else
				option = 3;
		}
		return new StepResult(result, option).setNextStep(receiver);
	}
	
	/**
	 * Action 1 is returned when a finish step appears anywhere in either side's list, and the
	 * session is reset right away. Option stays 0, so dispatchAction sends nothing more.
	 */
	private StepResult resolveFinish(List<ConversationItem> steps1, List<ConversationItem> steps2) {
		int action = 0;
		if (steps1 != null && !steps1.isEmpty()) {
			for (ConversationItem item : steps1) {
				if (item.getRank() == ChatEnums.GameInfoStepType.FINISH_STEP_STATUS.getValue()) {
					action = 1;
					break;
				}
			}
		}

		if (action == 0 && steps2 != null && !steps2.isEmpty()) {
			for (ConversationItem item : steps2) {
				if (item.getRank() == ChatEnums.GameInfoStepType.FINISH_STEP_STATUS.getValue()) {
					action = 1;
					break;
				}
			}
		}

		if (action == 1)
			chatData.reset();
		return new StepResult(action);
	}
	
	/**
	 * The same check as resolveFinish, limited to each side's newest entry.
	 */
	private StepResult resolveFinishPair(ConversationItem item1, ConversationItem item2) {
		int action = 0;
		if ((item1 != null && item1.getRank() == ChatEnums.GameInfoStepType.FINISH_STEP_STATUS.getValue())
				|| (item2 != null && item2.getRank() == ChatEnums.GameInfoStepType.FINISH_STEP_STATUS.getValue())) {
			action = 1;
		}

		if (action == 1)
			chatData.reset();
		return new StepResult(action);
	}

	private ConversationItem lastOf(List<ConversationItem> items) {
		if (items == null || items.isEmpty())
			return null;
		return items.get(items.size() - 1);
	}
	
	/**
	 * The flag is true only when a last entry exists and both its size and kind are below 1. For
	 * example, size 0 with kind 0 gives true, while size 0 with kind 2 gives false. The entry
	 * itself is returned either way.
	 */
	private Pair<Boolean, ConversationItem> lastWithEmptyFlag(List<ConversationItem> items) {
		ConversationItem result = lastOf(items);
		return new Pair<Boolean, ConversationItem>((result == null || (result.getSize() >= 1 || result.getKind() >= 1)) ? false : true, result);
	}
	
	@Override
	public void setDataListener(TextMessage senderAnswerMessage) {
		PhraseItem answerEntity = senderAnswerMessage.entity;
		PhraseListLoader firstList = chatData.getSession(getCount());
		PhraseListLoader secondList = chatData.getSession(getSecondStepId());
		if (firstList == null || secondList == null || answerEntity == null)
			return;
		int index = -1;
		PhraseItem answerItem1 = null;
		final List<PhraseItem> entities1 = firstList.getPhrases();
		for (int i = 0; i < entities1.size(); i++) {
			PhraseItem item = entities1.get(i);
			if (item.getId() == answerEntity.getId()) {
				answerItem1 = item;
				index = i;
				break;
			}
		}
		if (index == -1)
			return;
		EntityMap answerContent = new EntityMap();
		answerContent.putEntity(getLanguageCode(), answerItem1);
		answerContent.putEntity(getPeerCode(), secondList.getPhrases().get(index));
		ConversationItem senderStep = getLastMessage();
		final PhraseBookItem stepItem = senderStep.getDetail(false);
		final int queIndex = stepItem.getPhrIndex();
		final int queNum = stepItem.getQueNum();
		MessageList messageData = new MessageList();
		messageData.add(new MessageList.MessageEntry(getLanguageCode(), firstList.getPhrases().get(queIndex).getText(getAvatarUrl())));
		messageData.add(new MessageList.MessageEntry(getPeerCode(), secondList.getPhrases().get(queIndex).getText(getLanguageKey())));
		StatusMessage answer = StepFactory.createAnswerStep(chat.getName(), getCount(), index, answerItem1.getKey(), queNum, answerContent, messageData,
				getStatusFor(queNum), getUnreadCount(), getPosition(), null);
		sendAudioAnswer(senderAnswerMessage, answer);
	}

	/**
	 * Returns 1 when the second side is already done with this question. That holds when it has no
	 * entries and queNum matches the last question, or when its newest entry answers the last
	 * question's number. Otherwise it returns 0.
	 */
	private int getStatusFor(int queNum) {
		ConversationItem lastStep = lastWithEmptyFlag(chatData.getEntriesOfKind(getSecondStepId())).second;
		ConversationItem message = getLastMessage();
		return (lastStep == null && queNum == message.getDetail(false).getQueNum())
				|| (lastStep != null && lastStep.getRank() == ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS.getValue()
						&& lastStep.getDetail(false).getQueNum() == message.getDetail(false).getQueNum()) ? 1 : 0;

	}

	@Override
	public void setQuestionListener(ChatEnums.GameFinishReason id) {
		StatusMessage scoreHint = buildScoreStep(getCount());
		if (scoreHint == null)
			sendHints(buildResultForAnswer(id));
		else
			sendHints(scoreHint, buildResultForAnswer(id));
		notifyMissingSteps();
	}

	/**
	 * Option 0 sends nothing. Option 2 sends a start pair built from the first side's own category
	 * twice. Option 1 sends a new question, preceded by the score step when the question's gap is
	 * greater than 1. Option 3 sends the final score and result.
	 */
	private void dispatchAction(StepResult dispatchResult) {
		if (dispatchResult.getOption() == 0)
			;
		else if (dispatchResult.getOption() == 2) {
			PhraseListLoader item = chatData.getSession(getCount());
			if (item == null)
				return;
			sendAudioPair(dispatchResult.getNextStep(), item.getProduct(), item.getCategory(), item.getCategory());
		} else if (dispatchResult.getOption() == 1) {
			PhraseListLoader firstList = chatData.getSession(getCount());
			PhraseListLoader secondList = chatData.getSession(getSecondStepId());
			if (firstList == null || secondList == null)
				return;
			StatusMessage question = buildQuestionPayload(dispatchResult.getNextStep(), chatData.getEntriesOfKind(getCount()), chatData.getEntriesOfKind(getSecondStepId()),
					firstList.getPhrases(), secondList.getPhrases());
			if (question.gap > 1) {
				StatusMessage scoreHint = buildScoreStep(dispatchResult.getNextStep());
				if (scoreHint == null)
					sendHints(question);
				else
					sendHints(scoreHint, question);
			} else
				sendHints(question);
			notifyMissingSteps();
		} else if (dispatchResult.getOption() == 3) {
			StatusMessage scoreHint = buildScoreStep(getCount());
			if (scoreHint == null)
				sendHints(buildResultForAnswer(ChatEnums.GameFinishReason.FINISHED));
			else
				sendHints(scoreHint, buildResultForAnswer(ChatEnums.GameFinishReason.FINISHED));
			notifyMissingSteps();
		}
	}
	
	/**
	 * Any id other than the second side's maps to the player's language.
	 */
	private String getLanguageFor(final int status) {
		return status == getSecondStepId() ? getPeerCode() : getLanguageCode();
	}

	private void sendHints(StatusMessage... steps) {
		setStatus(32);
		List<ConversationItem> messages = new ArrayList<ConversationItem>();
		int offset = 0;
		for (StatusMessage status : steps) {
			// Each message's time is shifted by its position in the call (0, 1, ...), so steps
			// built in the same moment keep their order.
			ChatMessage msg = (ChatMessage) resolveMessage((ChatEntry) MessageTimes.shiftMessageTime(MessageFactory2.createFileMessage(status), offset));
			offset++;
			updateMessageSide(msg, status.receiverId);
			messages.add(new ConversationItem(msg));
			if (listener != null)
				listener.sendEvent(msg);
		}
		// All items are queued on the dispatcher before any is sent, so the local state already
		// holds them when sending starts.
		messageQueue.enqueueSync(messages);
		for (ConversationItem item : messages)
			sendOutgoing(item.getOwner());
	}

	private void sendAudioAnswer(TextMessage audioMessage, StatusMessage infoMessage) {		
		setStatus(32);
		// The audio message keeps its own owner; only the info step after it, shifted by one, is
		// reassigned to its receiver's side.
		ChatMessage msg = (ChatMessage) resolveMessage((ChatEntry) MessageTimes.shiftMessageTime(
				MessageFactory2.createAttachmentMessageWithOptions(audioMessage, MessageFactoryBase.MessageType.CHAT_AUDIO, isAudioEnabled(), getUnreadCount()), 0));

		ChatMessage msg2 = (ChatMessage) resolveMessage((ChatEntry) MessageTimes.shiftMessageTime(MessageFactory2.createFileMessage(infoMessage), 1));
		updateMessageSide(msg2, infoMessage.receiverId);
		
		if (listener != null) {
			listener.sendEvent(msg);
			listener.sendEvent(msg2);
		}

		ConversationItem item = new ConversationItem(msg);
		ConversationItem item2 = new ConversationItem(msg2);
		messageQueue.enqueueSync(toList(item, item2));
		sendOutgoing(msg);
		sendOutgoing(msg2);
	}
	
	private void sendMediaMessage(final MediaMessage message) {
		setStatus(32);
		ChatMessage msg = (ChatMessage) resolveMessage((ChatEntry) MessageTimes.shiftMessageTime(MessageFactory2.createProfileMessage(message), 0));

		if (listener != null)
			listener.sendEvent(msg);

		ConversationItem item1 = new ConversationItem(msg);
		messageQueue.enqueueSync(toList(item1));
		sendOutgoing(msg);		
	}

	/**
	 * The owner language is rewritten only when the owner actually changes.
	 */
	private ChatMessage updateMessageSide(final ChatMessage message, final int status) {
		if (message.getOwnerId() != status) {
			message.setOwnerId(status);
			message.setOwnerLanguage(getLanguageFor(status));
		}
		return message;
	}
	
	private List<ConversationItem> toList(ConversationItem... items) {
		// The list is a fixed-size view over the arguments, so the dispatcher cannot add to or
		// remove from it.
		return Arrays.asList(items);
	}

	/**
	 * Walks from the newest entry backwards and skips entries with negative flags. It stops at a
	 * pending entry or at the second question-flagged question step it meets. Each fetch-flagged
	 * entry still needing data gets a fetch packet, with offsets 0, 1, ... in newest-first order.
	 * Example: for the newest-first sequence fetch A, question Q1, fetch B, question Q2, packets
	 * go out for A and B and the walk stops at Q2.
	 */
	private void notifyMissingSteps() {
		final List<ConversationItem> items = chatData.getEntries();
		int waitingQuestions = 0;
		int fetchIndex = 0;
		for (int index = items.size() - 1; index >= 0; index--) {
			final ConversationItem item = items.get(index);
			if (item.getFlags() < 0)
				continue;
			if ((item.getFlags() & Flags.FLAG_PENDING) == Flags.FLAG_PENDING)
				break;
			else if ((item.getFlags() & Flags.FLAG_QUESTION) == Flags.FLAG_QUESTION
					&& item.getRank() == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue()) {
				if (waitingQuestions > 0)
					break;
				waitingQuestions++;
			} else if ((item.getFlags() & Flags.FLAG_FETCH) == Flags.FLAG_FETCH && item.needsFetch()) {
				sendOutgoing(MessageTimes.shiftMessageTime(MessageFactory2.createFetchPacket(item.getSize(), item.getKind(), item.getOwner().getTimestamp()), fetchIndex++));
			}
		}
	}
	
	/**
	 * Only the newest pending entry that is not yet removed gets a remove packet; older pending
	 * entries are left alone.
	 */
	private void notifyPendingAnswer() {
		final List<ConversationItem> items = chatData.getEntries();
		for (int index = items.size() - 1; index >= 0; index--) {
			final ConversationItem item = items.get(index);
			if (item.getFlags() < 0)
				continue;
			if ((item.getFlags() & Flags.FLAG_PENDING) == Flags.FLAG_PENDING && !item.isRemoved()) {
				sendOutgoing(MessageTimes.shiftMessageTime(MessageFactory2.createRemovePacket(item.getSize(), item.getKind(), item.getOwner().getTimestamp()), 0));
				break;
			}
		}
	}
}
