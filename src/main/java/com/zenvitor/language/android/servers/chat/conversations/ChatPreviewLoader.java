/*
 * Builds the text and state shown for one chat-list row off the calling thread and hands the
 * result back through the session's handler. run uses the code read from the item to pick whether
 * the message, game or lesson builder supplies the row's main texts. It then runs the other two
 * builders only for their state fields, so one run may query the chat item DAO up to three times.
 * The game and lesson builders walk stored entries from the end of a list backwards and stop at
 * the first entry that decides the row. highlightResource wraps texts in color tags, toSmartText
 * turns those tags into spans, and flag icons are added as image spans on a trailing space.
 */
package com.zenvitor.language.android.servers.chat.conversations;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.MessageTypes;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.Payment;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CallChatItem;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.EntityMap;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.servers.chat.AboutChats;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.conversations.ChatItemInfo.ItemState;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the item to describe and the listener to notify; the listener is only called from the
 * runnable posted to the session handler, never directly from run.
 */
class ChatPreviewLoader implements Runnable {
	private final ChatMessageItem session;
	private final ChatUpdateListener listener;

	ChatPreviewLoader(ChatMessageItem chatMessageItem, ChatUpdateListener listener) {
		this.session = chatMessageItem;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Starts empty so a result is still posted: an unmatched code gets only the timestamp and
		// language fields set below, and an exception leaves whatever was assigned before it was
		// thrown.
		ChatItemInfo result = new ChatItemInfo();
		try {
			ChatMessageItem chatItem = session;
			int messageCode = chatItem.getTimestamp();
			// The first matching branch wins: the chosen builder owns messageText and infoText,
			// and the other two builders contribute only their state fields.
			if (MessageTypes.isKnownCode(messageCode)) {
				result = buildMessagePreview(chatItem);
				result.gameState = buildGamePreview(chatItem).gameState;
				result.lessonState = buildLessonPreview(chatItem).lessonState;
			} else if (messageCode == 4) {
				result = buildGamePreview(chatItem);
				result.lessonState = buildLessonPreview(chatItem).lessonState;
			} else if (messageCode == 7) {
				result = buildLessonPreview(chatItem);
				result.gameState = buildGamePreview(chatItem).gameState;
			}
			// The same getTimestamp value that served as the branch code above is converted here
			// from nanoseconds to milliseconds.
			result.timestamp = DateUtils2.nanosToMillis(chatItem.getTimestamp());
			result.learningLanguages = chatItem.getSubtitle();
			result.fluentLanguages = chatItem.getFooter();
			result.nationality = chatItem.getStatus();
			// refreshCache runs on the loader thread, before the result is handed to the handler.
			if (result.nationality != null)
				result.nationality.refreshCache();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		} finally {
			// Runs even after a logged failure, so the listener still receives a result for this
			// item.
			final ChatItemInfo finalResult = result;
			// The update is posted to the main thread rather than delivered on the loader's
			// thread.
			session.getProfileSession().getHandler().post(new Runnable() {
				@Override
				public void run() {
					listener.setViewState(finalResult);
				}
			});
		}
	}

	/**
	 * Takes the first of the room's latest stored items as the preview; the DAO is queried only
	 * when the room reports unread entries, otherwise the row falls back to a placeholder text.
	 */
	private ChatItemInfo buildMessagePreview(ChatMessageItem chatItem) {
		ChatItemInfo listItem = new ChatItemInfo();

		ChatRoomInfo roomInfo = chatItem.getMessage();
		ConversationItem itemPreview = null;
		if (roomInfo.getUnreadCount() > 0) {
			List<ConversationItem> chatItems = chatItem.getProfileSession().getDataAccess().getChatItemDao().getLatestItems(
					roomInfo.getId(),
					chatItem.getProfileSession().getProfileInfo().getId());
			if (chatItems.size() > 0)
				itemPreview = chatItems.get(0);
		}

		// A null owner counts as the user's own last message (see isLastMessageMine), so such
		// items also fall through to the placeholder text.
		if (itemPreview != null && !isLastMessageMine(roomInfo, itemPreview.getOwner())) {
			if (isGameInvite(itemPreview)) {
				listItem.messageText = getMessageText(itemPreview);
			} else if (isLessonInvite(itemPreview)) {
				// The pal's user id is passed as the viewer, so getPaymentText picks the sent
				// wording when the pal is the payment receiver.
				listItem.messageText = getPaymentText(itemPreview, chatItem.getProfile().getUserId());
			} else {
				CharSequence title;
				if (isGameOver(itemPreview.getOwner())) {
					title = highlightResource(R.string.unblock_feature_user_no_longer_ignored);
				} else {
					title = MessageTextFormatter.getTextForProfile(chatItem.getProfileSession(), itemPreview.getOwner());
					// Non-deleted items get the localized 'you' string prepended; deleted items
					// show the owner text alone.
					if (!itemPreview.isDeleted())
						title = String.format("%s %s", ProgramAccess.getString(R.string.p_you), title);
				}
				listItem.messageText = toSmartText(title);
			}
		} else {
			// Example: unread 3 with read 2 gives 'enter to see history'; unread 3 with read 3, or
			// unread 0, gives 'no messages'.
			listItem.messageText = toSmartText(hasUnreadTurns(roomInfo)
					? highlightResource(R.string.enter_to_see_history)
					: highlightResource(R.string.no_messages));
		}

		// infoText stays null when the message is not visible.
		if (chatItem.isVisibleMessage())
			listItem.infoText = getChatPreview(chatItem);

		return listItem;
	}

	/**
	 * Builds the game part of the row from the quoted room; a null room returns an empty item, and
	 * with no unread entries the list stays empty, so the title falls back to 'no active game'.
	 */
	private ChatItemInfo buildGamePreview(ChatMessageItem chatItem) {
		ChatItemInfo item = new ChatItemInfo();
		CharSequence title = null;

		ChatRoomInfo roomInfo = chatItem.getQuotedMessage();
		if (roomInfo == null)
			return item;

		List<ChatMessage> chatItems = new ArrayList<>();
		if (roomInfo.getUnreadCount() > 0)
			chatItems = chatItem.getProfileSession().getDataAccess().getChatItemDao().getMessagesSince(roomInfo.getId());

		ChatMessage invite = null;
		ItemState state = ItemState.NONE;
		boolean hasAnswer = false;
		// Maps a player's user id to the phrase-book locale they play in, filled from start steps
		// and the invite and read by buildGameSummary to draw flags; since the walk runs newest to
		// oldest, an older entry for the same player overwrites a newer one.
		Map<String, String> chatWith = new HashMap<>();

		// Walk back from the newest message; game steps are skipped until the invite or a final state is met
		for (int i = chatItems.size() - 1; i >= 0; i--) {
			ChatMessage msg = chatItems.get(i);

			if (isGameOver(msg)) {
				title = highlightResource(R.string.unblock_feature_user_no_longer_ignored);
				break;
			}

			// Rank FLAG_32768 entries are game steps; each ends in continue unless it decides the
			// row, so steps never reach the invite check below.
			if (msg.getRank() == Flags.FLAG_32768) {
				if (isLastMessageMine(roomInfo, msg)) {
					if (hasUnreadTurns(roomInfo)) {
						title = highlightResource(R.string.enter_to_see_game);
						state = ItemState.ACTIVE;
					} else {
						title = highlightResource(R.string.no_active_game);
					}
					break;
				}

				if (msg.getOrder() == ChatEnums.GameInfoStepType.FINISH_STEP_STATUS.getValue()) {
					title = highlightResource(R.string.no_active_game);
					break;
				}

				// Walking backwards, the user's answer is met before the question it answers; that
				// order lets the question step below know the user has already answered.
				if (msg.getOrder() == ChatEnums.GameInfoStepType.ANSWER_STEP_STATUS.getValue()) {
					boolean isMyName = isOwnUser(chatItem, msg.getUrl());
					if (isMyName) {
						hasAnswer = true;
					}
				} else {
					if (msg.getOrder() == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue()) {
						// Only the newest question sets the title; older rounds leave the state
						// untouched. Example: walking back over an own answer and then question 2
						// gives hasAnswer true, so the state becomes WAITING and the mask is
						// filled with question number 2 from the attachment.
						if (state == ItemState.NONE) {
							if (hasAnswer) {
								String player = String.valueOf(msg.getAttachment(true).getQueNum());
								title = String.format(ProgramAccess.getString(R.string.round_mask_pal_has_answered), player);
								state = ItemState.WAITING;
							} else {
								title = getRoundText(chatItem.getProfileSession(), msg.getAttachment(false));
								state = ItemState.ACTIVE;
							}
						}
					}

					if (msg.getOrder() == ChatEnums.GameInfoStepType.START_STATUS.getValue()) {
						chatWith.put(msg.getUrl(), msg.getAttachment(false).getPbLocale());
					}
				}

				continue;
			}

			// The invite ends the walk; its title is used only when no question step has set a
			// state first.
			if (msg.getRank() == Flags.FLAG_16384) {
				invite = msg;

				if (state == ItemState.NONE) {
					title = (isOwnUser(chatItem, msg.getUrl())
							? highlightResource(R.string.waiting_pal_accept_invite)
							: highlightResource(R.string.waiting_you_accept_invite));
				}

				chatWith.put(msg.getUrl(), msg.getAttachment(false).getPbLocale());
				break;
			}
		}

		item.messageText = toSmartText(title != null ? title : highlightResource(R.string.no_active_game));
		CharSequence subtitle = buildGameSummary(chatItem, invite, chatWith);
		// The game summary takes priority; the chat preview is used only when there is no invite
		// and the message is visible.
		item.infoText = subtitle == null && chatItem.isVisibleMessage() ? getChatPreview(chatItem) : subtitle;
		item.gameState = state;

		return item;
	}

	/**
	 * Returns null without an invite; otherwise builds 'category game:' followed by flag images
	 * and an optional difficulty suffix.
	 */
	private CharSequence buildGameSummary(ChatMessageItem chatItem, ChatMessage invite, Map<String, String> chatWith) {
		if (invite == null)
			return null;

		SpannableStringBuilder result = new SpannableStringBuilder();
		PhraseBookItem phraseBookItem = invite.getAttachment(false);
		LocalizedText catName = phraseBookItem.getCatName();

		ProfileSession session = chatItem.getProfileSession();
		ProfileInfo profile = session.getProfileInfo();
		// The category name falls back from the phrase-book locale to the default, then to the
		// session language, then to the default text, keeping the first non-empty value.
		String catText = catName.getText(phraseBookItem.getPbLocale());
		if (StringUtils.isEmpty((CharSequence) catText)) {
			catText = catName.getDefault();
			if (StringUtils.isEmpty((CharSequence) catText)) {
				catText = catName.getText(LanguageHelper.resolveLanguage(session));
				if (StringUtils.isEmpty((CharSequence) catText))
					catText = catName.getDefaultText();
			}
		}
		result.append(String.format("%s %s:", catText, ProgramAccess.getString(R.string.game)));
		// With one player only that player's flag is drawn; with more, the user's flag comes first
		// and ' vs' is added only when both the user's and the pal's entries exist, while entries
		// for other ids are ignored.
		if (chatWith.size() == 1) {
			for (String lng : chatWith.values())
				appendFlagSpan(result, chatItem, lng);
		} else if (chatWith.size() > 1) {
			String mine = chatWith.get(profile.getUserId());
			if (mine != null)
				appendFlagSpan(result, chatItem, mine);
			String pals = chatWith.get(chatItem.getProfile().getUserId());
			if (pals != null) {
				if (mine != null)
					result.append(String.format(" %s", ProgramAccess.getString(R.string.vs)));
				appendFlagSpan(result, chatItem, pals);
			}
		}

		// Difficulty values other than EASY, MEDIUM and HARD add no suffix.
		switch (ChatEnums.Difficulty.fromValue(phraseBookItem.getPhraseStyle())) {
			case EASY:
				result.append(String.format(" (%s)", ProgramAccess.getString(R.string.easy)));
				break;
			case MEDIUM:
				result.append(String.format(" (%s)", ProgramAccess.getString(R.string.medium)));
				break;
			case HARD:
				result.append(String.format(" (%s)", ProgramAccess.getString(R.string.hard)));
				break;
		}

		return result;
	}

	/**
	 * Lesson counterpart of buildGamePreview: reads the forwarded room and walks its items
	 * backwards until an invite, a qualifying rank 8 entry or a stop entry decides the row.
	 */
	private ChatItemInfo buildLessonPreview(ChatMessageItem chatItem) {
		ChatItemInfo item = new ChatItemInfo();
		ChatRoomInfo roomInfo = chatItem.getForwardedMessage();
		if (roomInfo == null)
			return item;

		ConversationItem itemInvite = null;
		List<ConversationItem> chatItems = new ArrayList<>();
		if (roomInfo.getUnreadCount() > 0)
			chatItems = chatItem.getProfileSession().getDataAccess().getChatItemDao().getItemsAfter(roomInfo.getId());

		itemSearch:
		for (int i = chatItems.size() - 1; i >= 0; i--) {
			ConversationItem msg = chatItems.get(i);

			if (isGameOver(msg.getOwner())) {
				item.messageText = highlightResource(R.string.unblock_feature_user_no_longer_ignored);
				break;
			}

			// Rank 4 entries with reason 2 or 3 end the walk with no invite, so the row shows 'no
			// active lesson' and the label from getLessonLabel's null case.
			if (msg.getRank() == 4) {
				int reason = msg.getDefaultDetails().getReason();
				if (reason == 2 || reason == 3) {
					break;
				}
			}

			switch (msg.getRank()) {
				case 1:
					itemInvite = msg;
					// setInviteStatus may leave messageText unset, in which case the 'no active
					// lesson' fallback below applies.
					setInviteStatus(item, msg);
					break itemSearch;
				// A rank 8 entry that is neither the user's own nor at lesson status 2 is skipped, and the
				// walk continues to older items.
				case 8:
					if (isOwnUser(chatItem, msg.getLabel())) {
						itemInvite = msg;
						setLessonState(item, msg);
						break itemSearch;
					}
					if (msg.getDefaultDetails().getLessonDetail().getStatus() == 2) {
						itemInvite = msg;
						setRecordingState(item, msg);
						break itemSearch;
					}
					break;
			}
		}

		// Text set by the state helpers is still raw color-tag markup; wrapping it here turns the
		// tags into spans.
		item.messageText = toSmartText(item.messageText != null
				? item.messageText
				: highlightResource(R.string.no_active_lesson));
		item.infoText = getLessonLabel(chatItem, itemInvite);

		return item;
	}

	/**
	 * Compares against the session's user id; a null name throws, which run catches and logs.
	 */
	private boolean isOwnUser(ChatMessageItem chatItem, String userName) {
		return userName.equals(chatItem.getProfileSession().getUserId());
	}

	private void setInviteStatus(ChatItemInfo chatListItem, ConversationItem chatItem) {
		// A type-1024 sub-item with a non-zero status suppresses the invite text; with no such
		// sub-item, or a zero status, the text depends on whether the item is deleted.
		com.zenvitor.language.android.servers.chat.ChatMessageItem status = chatItem.findFirstOfType(1024);
		if (status != null && status.getDefaultDetails().getStatus() != 0)
			return;
		chatListItem.messageText = chatItem.isDeleted()
				? highlightResource(R.string.tap_to_see_invite)
				: highlightResource(R.string.invite_sent);
	}

	/**
	 * Rank 1 items get the plain lesson string. Any other item, which from buildLessonPreview can
	 * only be rank 8, gets the day mask filled with the lesson day using Locale.US, so the number
	 * format does not follow the device locale.
	 */
	private static CharSequence getLessonLabel(ChatMessageItem chatItem, ConversationItem itemInvite) {
		if (itemInvite == null)
			return chatItem.isVisibleMessage() ? getChatPreview(chatItem) : null;

		CharSequence lessonLabel;
		if (itemInvite.getRank() == 1) {
			lessonLabel = buildLessonSummary(chatItem, R.string.lesson_dots, itemInvite.getDefaultDetails());
		} else {
			PhraseBookItem phraseBook = itemInvite.getDefaultDetails();
			lessonLabel = buildLessonSpan(chatItem, String.format(Locale.US, ProgramAccess.getString(R.string.day_mask_lesson_dots), phraseBook.getLessonInfo().getDay()), phraseBook);
		}

		return lessonLabel;
	}

	/**
	 * Defaults to WAITING, and a type-2048 sub-item makes it the user's turn and ACTIVE. Otherwise
	 * a start time still in the future means a cooldown, and if not, the lesson ends at start plus
	 * duration. Example: start 1000 and duration 500 give a finish of 1500; now 1500 shows 'don't
	 * miss your lesson', while now 1501 shows 'you can do lesson'.
	 */
	private static void setLessonState(ChatItemInfo chatItem, ConversationItem itemPreview) {
		chatItem.lessonState = ItemState.WAITING;
		CharSequence title;
		if (itemPreview.findFirstOfType(2048) != null) {
			title = highlightResource(R.string.your_turn2);
			chatItem.lessonState = ItemState.ACTIVE;
		} else if (isCoolingDown(itemPreview)) {
			title = highlightResource(R.string.waiting_for_cooldown);
		} else {
			LessonEntry lessonInfo = itemPreview.getDetail(true).getLessonInfo();
			long tsLessonStart = lessonInfo.getStartMillis();
			long tsFinish = lessonInfo.getDuration() + tsLessonStart;
			long dtNow = com.zenvitor.chat.util.DateUtils2.nowMillis();
			title = highlightResource(dtNow <= tsFinish ? R.string.donot_miss_you_lesson : R.string.you_can_do_lesson);
		}
		chatItem.messageText = title;
	}

	/**
	 * Checking the pal's recordings is offered, with the state left ACTIVE, only while cooling
	 * down and with no type-2048 sub-item; every other case waits and downgrades the state to
	 * WAITING.
	 */
	private static void setRecordingState(ChatItemInfo chatListItem, ConversationItem itemPreview) {
		chatListItem.lessonState = ItemState.ACTIVE;
		CharSequence title;
		if (isCoolingDown(itemPreview) && itemPreview.findFirstOfType(2048) == null) {
			title = highlightResource(R.string.check_pal_recordings);
		} else {
			title = highlightResource(R.string.waiting_pal_recording);
			chatListItem.lessonState = ItemState.WAITING;
		}
		chatListItem.messageText = title;
	}

	/**
	 * True when the lesson's start time lies in the future.
	 */
	private static boolean isCoolingDown(ConversationItem itemPreview) {
		return itemPreview.getDefaultDetails().getLessonInfo().getStartMillis() > com.zenvitor.chat.util.DateUtils2.nowMillis();
	}

	/**
	 * Color tags are parsed first, then smile tags, on the same builder.
	 */
	private static Spannable toSmartText(CharSequence text) {
		SpannableStringBuilder result = new SpannableStringBuilder(text);
		result = SpanFormatter.format(result, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
		SpanFormatter.format(result, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory());
		return result;
	}

	/**
	 * The positional arguments put the text between the tags, so a resource 'Invite sent' becomes
	 * '<c5>Invite sent</c>'; the tags only become color spans once passed through toSmartText.
	 */
	private static CharSequence highlightResource(int resId) {
		return String.format("%1$s%3$s%2$s", "<c5>", "</c>",
				ProgramAccess.getString(resId));
	}

	/**
	 * A null entry counts as mine; otherwise the entry needs a non-zero ordinal equal to the
	 * room's read count, e.g. ordinal 5 with read count 5 is true, while ordinal 0 is always
	 * false.
	 */
	private static boolean isLastMessageMine(ChatRoomInfo roomInfo, ChatEntry entry) {
		return entry == null || entry.getOrdinal() != 0 && entry.getOrdinal() == roomInfo.getReadCount();
	}

	/**
	 * Example: unread 4 with read 2 is true; unread 4 with read 4, or unread 0, is false.
	 */
	private static boolean hasUnreadTurns(ChatRoomInfo roomInfo) {
		return roomInfo.getUnreadCount() > 0 && roomInfo.getReadCount() != roomInfo.getUnreadCount();
	}

	/**
	 * Requires every bit of the flag constant to be set in the item's flags; any other bits are
	 * ignored.
	 */
	private static boolean isGameInvite(ConversationItem msg) {
		return (msg.getFlags() & Flags.FLAG_262144) == Flags.FLAG_262144;
	}

	private static boolean isLessonInvite(ConversationItem msg) {
		return (msg.getFlags() & Flags.FLAG_8388608) == Flags.FLAG_8388608;
	}

	/**
	 * Game over needs all three conditions: rank FLAG_8192, order 2 and size 2. The message, game
	 * and lesson previews all check it.
	 */
	private static boolean isGameOver(ChatEntry msg) {
		return msg.getRank() == Flags.FLAG_8192 && msg.getOrder() == 2 && msg.getSize() == 2;
	}

	/**
	 * Returns an empty string when the detail has no payment or the pay type is neither 0 nor 1;
	 * type 0 formats amount and currency with Locale.ENGLISH so the number format does not follow
	 * the device locale.
	 */
	private CharSequence getPaymentText(ConversationItem msg, String viewer) {
		String text = "";
		Payment payment = msg.getDetail(false).getOrder();
		if (payment == null)
			return "";
		int type = payment.getPayType();
		boolean fromMe = payment.getReceiverUid().equals(viewer);
		switch (type) {
			case 0:
				int resId = fromMe ? R.string.sent_payment : R.string.received_payment;
				text = String.format(Locale.ENGLISH, ProgramAccess.getString(resId), payment.getPayAmount(), payment.getPayCurrency());
				break;
			case 1:
				text = ProgramAccess.getString(fromMe ? R.string.sent_red_packet : R.string.sent_you_a_red_packet);
				break;
		}
		return text;
	}

	/**
	 * Reuses the call item's own status text; an empty status falls back to the highlighted 'enter
	 * to see history' text.
	 */
	private static CharSequence getMessageText(ConversationItem msg) {
		CallChatItem callItem = new CallChatItem(msg.isDeleted(), null, null);
		callItem.setChatSession(msg);
		CharSequence text = callItem.getStatusText();
		if (TextUtils.isEmpty(text))
			text = toSmartText(highlightResource(R.string.enter_to_see_history));
		return text;
	}

	/**
	 * Fills the round mask with the question number and the user's own phrase, in the profile
	 * locale or in the session language when the profile has no locale record; with no phrase for
	 * the user, the phrase part is empty.
	 */
	private static String getRoundText(ProfileSession session, PhraseBookItem pbi) {
		ProfileInfo pi = session.getProfileInfo();
		String txtMyPhrase = "";
		PhraseItem myEntity = new EntityMap(pbi.getPhrsByUsers()).getEntity(pi.getUserId());
		if (myEntity != null) {
			LocaleRecord lr = pi.getLocaleRecord();
			String locale = lr != null
					? lr.getLocale()
					: LanguageHelper.resolveLanguage(session);
			txtMyPhrase = myEntity.getTextFor(locale);
		}
		return String.format(ProgramAccess.getString(R.string.nf_round_mask), String.valueOf(pbi.getQueNum()), txtMyPhrase);
	}

	private static CharSequence buildLessonSummary(ChatMessageItem chatMessageItem, int resId, PhraseBookItem pbi) {
		return buildLessonSpan(chatMessageItem, ProgramAccess.getString(resId), pbi);
	}

	/**
	 * Appends two spaces and places the flag image span over the last one: a 7-character label
	 * grows to 9 and the span covers index 8 to 9, so the flag sits after a visible gap.
	 */
	private static CharSequence buildLessonSpan(ChatMessageItem chatMessageItem, String result, PhraseBookItem pbi) {
		SpannableStringBuilder sb = (new SpannableStringBuilder()).append(result).append("  ");
		ProfileSession session = chatMessageItem.getProfileSession();
		int x = sb.length();
		String url = session.getDataScopeLookup().getUrl(getFlagUrl(session, pbi));
		sb.setSpan(new FlagImageSpan(url, R.drawable.ic_flag_bot_big, chatMessageItem), x - 1, x, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/**
	 * Uses the same trailing-space technique as buildLessonSpan, but also sets a translation icon
	 * on the span; repeated calls add one flag after another.
	 */
	private void appendFlagSpan(SpannableStringBuilder result, ChatMessageItem messageItem, String locale) {
		ProfileSession session = messageItem.getProfileSession();
		result.append("  ");
		int x = result.length();
		String url = session.getDataScopeLookup().getUrl(resolveFlagUrl(session, locale));
		result.setSpan(new FlagImageSpan(url, R.drawable.ic_flag_bot_big, messageItem)
				.setIconResId(R.drawable.ic_chat_translation_transparent), x - 1, x, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Uses the phrase book's language, falling back to its lesson detail's language when that is
	 * empty.
	 */
	private static String getFlagUrl(ProfileSession session, PhraseBookItem pbi) {
		String lng = pbi.getLng();
		if (TextUtils.isEmpty(lng))
			lng = pbi.getLessonDetail().getLng();
		return resolveFlagUrl(session, lng);
	}

	/**
	 * Returns an empty string for a language missing from the catalog; the 2x icon is kept only on
	 * tablets and only when non-empty, and phones always get the regular icon.
	 */
	private static String resolveFlagUrl(ProfileSession session, String lng) {
		String url = "";
		LanguageInfo myLang = session.getLanguageCatalog().getLanguage(lng);
		if (myLang != null) {
			url = myLang.getIconUrl2x();
			if (StringUtils.isEmpty((CharSequence) url) || !AppInfo.DeviceInfo.isTablet())
				url = myLang.getIconUrl();
		}
		return url;
	}

	/**
	 * Returns an empty string unless the profile has flag 64; then it uses the translated name, or
	 * the long description when that is empty, with smiles applied to whichever is non-empty.
	 */
	public static CharSequence getChatPreview(ChatMessageItem itemProvider) {
		CharSequence profile = "";
		ProfileDetails profileDetails = itemProvider.getProfile();
		if (ProfileHelper.hasFlagsAs(profileDetails, 64)) {
			profile = ProfileHelper.getTranslatedName(itemProvider.getProfileSession(), profileDetails);
			if (TextUtils.isEmpty(profile))
				profile = profileDetails.getLongDesc();
			if (!TextUtils.isEmpty(profile))
				profile = AboutChats.applySmiles(profile);
		}

		return profile;
	}
}
