/*
 * List entry for a lesson chat. It turns the latest chat entry (chatSession) and its
 * PhraseBookItem attachment into three things: a status line, a description with a language flag,
 * and a ChatStatus read by ChatItemGroup. getStatusText sets statusType as a side effect while
 * choosing the text. getLessonState calls it when no state is known yet. Language lists are parsed
 * once and deduplicated before they are joined. resetCache clears all of these together with the
 * base caches.
 */
package com.zenvitor.language.android.servers.chat;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LessonChatItem extends BaseChatItem implements ChatService {

	private CharSequence cachedDescriptionText;
	private CharSequence cachedStatusText;
	/**
	 * Set by getStatusText and isMessageNonEmpty; null means not yet computed.
	 */
	private ChatItemGroup.ChatStatus statusType;
	private ChatMessage pendingLesson;
	private List<LocaleRecord> phraseBlocks;
	private List<LocaleRecord> secondaryPhraseBlocks;
	
	ChatItemGroup.ChatStatus getLessonState() {
		// Runs getStatusText only for its side effect, and falls back to None when no branch chose
		// a state.
		if (statusType == null) {
			getStatusText();
			if (statusType == null)
				statusType = ChatItemGroup.ChatStatus.None;
		}
		
		return statusType;
	}
	
	private boolean isBlockedByUser() {
		if (chatSession == null)
			return false;
		// Recognised by rank FLAG_8192, order 2 and size 2 on an entry that is not being sent.
		if (chatSession.getRank() == Flags.FLAG_8192 && chatSession.getOrder() == 2 && chatSession.getSize() == 2 && !chatSession.isSending()) 
			return true;
		
		return false;
	}
	
	public CharSequence getStatusText() {
		// Early returns further down skip this cache: the no-lesson, read-placeholder and
		// enter-to-see cases are rebuilt on every call.
		if (cachedStatusText != null)
			return cachedStatusText;
		
		String text = "";
		try {
			if (isBlockedByUser())
				text = wrapColored(ProgramAccess.getString(R.string.unblock_feature_user_no_longer_ignored));
			else {
				ChatRoom chat = getChatInfo();
				// With an empty chat payload and no session at all, there is nothing to describe.
				if (!isMessageNonEmpty(chat) && (chatSession == null)) {
					text = ProgramAccess.getString(R.string.no_active_lesson);
					statusType = ChatItemGroup.ChatStatus.None;
					return toSpannable(text);
				} else {
					if (chatSession != null) {
						if (chatSession.isRead())
							return buildPlaceholderText();
						else {
							PhraseBookItem lessonItem = chatSession.getAttachment(false);
							// The order selects the text: 1 is an invite, 8 a running lesson and 4
							// a finished one. Order 2 leaves the text empty so the fallback below
							// decides, and any other order shows whose turn it is.
							switch (chatSession.getOrder()) {
							case 1:
								text = chatSession.isSending() ? wrapColored(ProgramAccess.getString(R.string.tap_to_see_invite)) : wrapColored(ProgramAccess.getString(R.string.invite_sent));
								statusType = ChatItemGroup.ChatStatus.None;
								break;
							case 2:
								break;
							case 8:
								long deadline = lessonItem.getLessonInfo().getDeadline();
								long dt = com.zenvitor.chat.util.DateUtils2.nowMillis();
								// The current user's own lesson before its deadline: either the
								// pal's recordings are waiting, or a countdown is shown.
								if (isFromCurrentUser() && isDeadlineActive(lessonItem)) {
									if (isWaitingForPal(lessonItem)) {
										text = wrapColored(ProgramAccess.getString(R.string.check_pal_recordings));
										statusType = ChatItemGroup.ChatStatus.Active;
									} else {
										long timeRemaining = deadline - dt;
										// remaining time as hours:minutes
										text = String.format(ProgramAccess.getString(R.string.wait_mask_before_start_practice_new_phrases), String.format(Locale.US, "%02d:%02d", timeRemaining / 3600000L, (timeRemaining / 60000L) % 60));
										text = wrapColored(text);
										statusType = ChatItemGroup.ChatStatus.ActiveWaitYou;
									}  
								} else {
									// Otherwise the stored conversation's flag 2048 decides
									// between turn messages. Without that flag, the reminder text
									// applies until the deadline plus the grace period has passed.
									if (getOwnerProfile().getDataAccess().messageDao().findConversation(chatSession.getId(), chatSession.getTypeCode()).hasFlag(2048)) {
										if (isWaitingForPal(lessonItem) && isDeadlineActive(lessonItem))
											text = wrapColored(ProgramAccess.getString(R.string.waiting_pal_recording));
										else
											text = wrapColored(ProgramAccess.getString(R.string.your_turn2));
									} else {
										text = dt <= ( deadline + lessonItem.getLessonInfo().getGraceMillis()) ? ProgramAccess.getString(R.string.donot_miss_you_lesson) : ProgramAccess.getString(R.string.you_can_do_lesson);
									}
									statusType = ChatItemGroup.ChatStatus.Active;
								}
								break;
							case 4:
								// Reason 1 on the user's own lesson names the finished lesson's
								// language. Reasons 2 and 3 mean no lesson. Any other reason
								// leaves the text empty for the fallback.
								if (isFromCurrentUser() && lessonItem.getReason() == 1) {
									String lang = getOwnerProfile().getLanguageDirectory().find(lessonItem.getLessonDetail().getLanguageCode()).getName();
									text = wrapColored(String.format(ProgramAccess.getString(R.string.you_finished_lesson), lang));
									statusType = ChatItemGroup.ChatStatus.ActiveWaitYou;
								} else if (lessonItem.getReason() == 3 || lessonItem.getReason() == 2) {
									text = wrapColored(ProgramAccess.getString(R.string.no_active_lesson));
									statusType = ChatItemGroup.ChatStatus.None;
								} 
								break;
							default:
								text = isWaitingForPal(lessonItem) ? wrapColored(ProgramAccess.getString(R.string.waiting_pal_recording)) :  wrapColored(ProgramAccess.getString(R.string.your_turn2));
								statusType = ChatItemGroup.ChatStatus.Active;
							}
						}
					} 
					
					// The fallback runs when no text was chosen and one of three things holds:
					// there is no session, the session's ordinal equals the read count, or a
					// counted session's ordinal is below the unread count. The null check comes
					// first, so the later calls never run on a null session.
					if (TextUtils.isEmpty(text) && ((chatSession == null) || (chatSession.getOrdinal() > 0 && chatSession.getOrdinal() == chat.getReadCount()) || ((chatSession.getCount() > 0 && chatSession.getOrdinal() < chat.getUnreadCount())))) {
						// Example: unread 5 and read 3 give enter_to_see_lesson with state Active.
						// Unread 0 gives the no-lesson text with state None.
						if (chat.getUnreadCount() > 0 && (chat.getReadCount() != chat.getUnreadCount())) {
							text = ProgramAccess.getString(R.string.enter_to_see_lesson);
							statusType = ChatItemGroup.ChatStatus.Active;
							return toSpannable(text);
						} else {
							text = ProgramAccess.getString(R.string.no_active_lesson);
							statusType = ChatItemGroup.ChatStatus.None;
							text = wrapColored(text);
						}
					} 
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and whatever text was set so far, possibly empty, is cached
			// below.
			AppLogger.logThrowable(e);
		}

		cachedStatusText = toSpannable(text);
		return cachedStatusText;
	}

	private Spannable buildPlaceholderText() {
		String text = "";
		switch(chatSession.getOrder()) {
		case 1: 
			text = "text 1";
			break;
		case 8: 
			text = "text 2";
			break;
		default:
			break;
		}

		return toSpannable(text);
	}
	
	private boolean isFromCurrentUser() {
		return chatSession.getUrl().equals(getOwnerProfile().getUserId());
	}
	
	private boolean isWaitingForPal(PhraseBookItem lessonItem) {
		return lessonItem.getLessonDetail().getTurn() == 2;
	}
	
	private boolean isDeadlineActive(PhraseBookItem lessonItem) {
		return lessonItem.getLessonInfo().getDeadline() > System.currentTimeMillis();
	}
	
	/**
	 * The chat photo field is read as a JSON object. An empty string gives false. "{}" gives false
	 * and also sets the state to None. A value that does not parse is logged and counts as
	 * non-empty.
	 */
	private boolean isMessageNonEmpty(ChatRoom chat) {
		try {
			if (StringUtils.isEmpty(chat.getPhoto()))
				return false;
			
			JSONObject obj = new JSONObject(chat.getPhoto());
			if (obj.length() == 0) {
				statusType = ChatItemGroup.ChatStatus.None;
				return false;
			} 
			
			return true;
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		
		return true;
	}

	public CharSequence getDescriptionText() {
		// An invite (order 1) shows the lesson label. Other orders show the day number from the
		// lesson info. Both get a language flag, and the result is empty when there is no session.
		if (cachedDescriptionText == null) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			if (chatSession != null) {
				if (chatSession.getOrder() == 1) {
					builder.append(ProgramAccess.getString(R.string.lesson_dots));
					appendFlagSpan(builder, chatSession.getAttachment(false));
				}
				else
				{
					PhraseBookItem lessonItem = chatSession.getAttachment(false);
					builder.append(String.format(Locale.US, ProgramAccess.getString(R.string.day_mask_lesson_dots), lessonItem.getLessonInfo().getDayNumber()));
					appendFlagSpan(builder, lessonItem);
					if (lessonItem.getLessonInfo().getDeadline() <= System.currentTimeMillis()) {
						if (pendingLesson != null) {
						}
					}
				}
			}
			cachedDescriptionText = builder;
		}

		return cachedDescriptionText;
	}

	private void appendFlagSpan(SpannableStringBuilder builder, PhraseBookItem lessonItem) {
		// Two spaces are appended and the image span covers only the last one, leaving the first
		// as a gap before the flag.
		builder.append("  ");
		int pos = builder.length();
		String flagUrl = getLanguageName(lessonItem);
		FlagImageSpan imageSpan = new FlagImageSpan(flagUrl, R.drawable.ic_flag_bot_big, getImageProvider());
		builder.setSpan(imageSpan, pos - 1, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * Returns an icon URL rather than a name. The language override wins over the lesson's
	 * language code. The 2x icon is used only on tablets and only when it is present. An unknown
	 * language gives an empty URL.
	 */
	private String getLanguageName(PhraseBookItem lessonItem) {
		String language = lessonItem. getLanguageOverride();
		if (TextUtils.isEmpty(language))
			language = lessonItem.getLessonDetail().getLanguageCode();

		String url = "";
		LanguageInfo lang = getOwnerProfile().getWebCache().getLanguage(language);
		if (lang != null) {
			url = lang.getIconUrl2x();
			if (StringUtils.isEmpty(url) || !AppInfo.DeviceInfo.isTablet())
				url = lang.getIconUrl();
		}

		return url;
	}

	private String wrapColored(String text) {
		// The colour tag is turned into a span later by toSpannable.
		return String.format("<c5>%s</c>", text);
	}

	/**
	 * Unlike the base version, this one drops duplicate languages. It also keeps the parsed list
	 * until the next cache reset.
	 */
	@Override
	public String getPrimaryPhrase() {
		ProfileDetails profileDetails = getDetails();
		
		if (cachedPrimaryPhrase == null) {
			if (phraseBlocks == null)
				phraseBlocks = profileDetails.getPrimaryLanguages();
			// Duplicates are removed again on each rebuild, while the raw list is kept in
			// phraseBlocks.
			List<LocaleRecord> distinctLangs = LanguageHelper.removeDuplicates(phraseBlocks);
			cachedPrimaryPhrase = StringUtils.
					join(ProfileHelper.formatLocationNames(getOwnerProfile(), distinctLangs), ProfileHelper.upperCaseConverter, " ").toString().trim();
		}

		return cachedPrimaryPhrase;
	}

	@Override
	public String getSecondaryPhrase() {
		ProfileDetails profileDetails = getDetails();

		if (cachedSecondaryPhrase == null) {
			if (secondaryPhraseBlocks == null)
				secondaryPhraseBlocks = profileDetails.getSecondaryLanguages();
			List<LocaleRecord> distinctLangs = LanguageHelper.removeDuplicates(secondaryPhraseBlocks);
			cachedSecondaryPhrase = StringUtils.
					join(ProfileHelper.formatLocationNames(getOwnerProfile(), distinctLangs), ProfileHelper.upperCaseConverter, " ").toString().trim();
		}

		return cachedSecondaryPhrase;
	}
	
	/**
	 * Also clears the description, the cached status text and state, and the parsed phrase lists.
	 */
	@Override
	protected synchronized void resetCache() {
		super.resetCache();
		cachedSecondaryPhrase = null;
		cachedPrimaryPhrase = null;
		cachedDescriptionText = null;
		cachedStatusText = null;
		statusType = null;
		phraseBlocks = null;
		secondaryPhraseBlocks = null;
	}
}
