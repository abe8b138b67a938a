/*
 * Turns a lesson-invite chat message into the text its cell shows. Bits of the message status pick
 * which state text and lesson text are built, in a fixed order of checks. Each text is cached in a
 * field once it is built non-null. Role, level, language and phrases per day come from the
 * message's data object. The finished and ended texts read the result and the reason from the
 * detail of getSession3(). Progress and the started flag are plain state that callers set and read
 * back.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.lesson.JsonPayloadBuilder;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.LessonScheduleMode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LessonInviteItem extends ChatItemBase {

	/**
	 * Each text is built once and then kept, so later calls ignore a changed status or a different
	 * isStarted argument.
	 */
	private CharSequence cancelText, lessonText, inviteText;
	private Spannable spannedStatus;
	/**
	 * Only stored here; callers set it through setStarted and read it back through getStarted.
	 */
	private boolean started;
	/**
	 * Last value passed to onPlaybackStopped.
	 */
	private int progress;
	
	public LessonInviteItem(boolean defaultTranslationMode, ProfileSession profile, ChatBaseHost helper) {
		super(defaultTranslationMode, profile, helper);
	}

	public boolean getSessionData() {
		int status = getMessage().getStatus();
		// Bit 2 of the status. getStatusSpannable and getLessonText test it first, so it wins over
		// bits 4, 8 and 1 when several are set.
		return (status & 2) > 0;
	}

	public boolean isFinished() {
		int status = getMessage().getStatus();
		return (status & 4) > 0;
	}

	public boolean isPending() {
		int status = getMessage().getStatus();
		return (status & 1) > 0;
	}

	public boolean isCancelled() {
		int status = getMessage().getStatus();
		return (status & 8) > 0;
	}

	public Boolean isReadyToStart() {
		// Null when the session holds no message of type 1024; otherwise true only when that
		// message's detail state is 0.
		ChatMessageItem item = getSession3().findFirstOfType(1024);
		return item != null ? item.getDetails(false).getState() == 0 : null;
	}

	public void onPlaybackStopped(int decodedUnits) {
		this.progress = decodedUnits;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean getStarted() {
		return started;
	}

	public int getProgress() {
		return progress;
	}
	public int getTeachingDays() {
		// Returns the data's lmode, the same value getRole and getRoleName read as the lesson
		// mode.
		return getMessage().getData(false).getLmode();
	}

	public Spannable getStatusSpannable() {
		// A null result is not cached, so when none of bits 1, 2, 4 or 8 is set it is recomputed
		// on every call. Example: status 6 sets bits 2 and 4, and the bit 2 branch wins with
		// buildFinishedText.
		if (spannedStatus != null)
			return spannedStatus;

		if (getSessionData()) {
			spannedStatus = buildFinishedText();
		} else if (isFinished()) {
			spannedStatus = buildEndedText();
		} else if (isCancelled()) {
			spannedStatus = buildDayMaskText();
		} else if (isPending()) {
			spannedStatus = buildInviteSentText();
		}
		return spannedStatus;
	}

	public CharSequence getLessonText() {
		if (lessonText != null)
			return lessonText;

		// Same order of checks as getStatusSpannable. Finished and pending give empty text, and
		// only the cancelled state lists phrases.
		if (getSessionData()) {
			lessonText = buildWaitingText();
		} else if (isFinished()) {
			lessonText = "";
		} else if (isCancelled()) {
			lessonText = buildPhraseText();
		} else if (isPending()) {
			lessonText = "";
		}
		return lessonText;
	}

	public CharSequence buildCancelText(boolean isStarted) {
		// Cached no matter which isStarted is passed, so the first call's argument fixes the text.
		if (this.cancelText != null)
			return this.cancelText;

		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Without a type 1024 message the default pal-cancelled text is kept, even when isStarted
		// is true.
		ChatMessageItem item = getSession3().findFirstOfType(1024);
		String sEng = ProgramAccess.getString(R.string.pal_cancel_the_lesson);
		if (item != null) {
			if (isStarted) {
				sEng = ProgramAccess.getString(R.string.lesson_started);
			} else {
				// A subject equal to the current user means this user cancelled.
				if (item.getSubject().equals(getProfileSession().getUserId()))
					sEng = ProgramAccess.getString(R.string.you_cancel_the_lesson);
			}

		}
		Spannable sTrans = new SpannableString(sEng);
		sTrans.setSpan(new StyleSpan(Typeface.BOLD), 0, sTrans.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(sTrans);
		this.cancelText = builder;
		return cancelText;
	}

	public CharSequence buildInviteText(boolean isStarted) {
		if (this.inviteText != null)
			return this.inviteText;

		// When not started and nothing is cached yet, this returns null.
		if (isStarted)
		{
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(getSummaryText());
			inviteText = builder;
		}
		return inviteText;

	}

	/**
	 * Used for the cancelled state: formats the lesson's day and lesson number into one bold line.
	 */
	private Spannable buildDayMaskText() {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		PhraseBookItem session = getMessage().getData(false);
		LessonEntry lesson = session.getLessonInfo();

		Spannable sEng = new SpannableString(String.format(ProgramAccess.getString(R.string.phrases_to_learn_day_mask_lesson_mask),
				lesson.getDay(), lesson.getLessonNumber()));
		sEng.setSpan(new StyleSpan(Typeface.BOLD), 0, sEng.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(sEng);
		return builder;
	}

	private Spannable buildPhraseText(){
		SpannableStringBuilder builder = new SpannableStringBuilder();
		List<String> valueList = getPhraseList();
		// A null or empty list gives an empty builder. A newline goes between items but not after
		// the last, e.g. ["a","b"] becomes "a\nb", each with its color tags turned into spans.
		if (valueList != null && !valueList.isEmpty()) {
			for (int i = 0; i < valueList.size(); i++) {
				String value = valueList.get(i);
				builder.append(SpanFormatter.apply(value, ColorTagParser.TAGS, new ColorTagParser()));
				if (i < valueList.size() - 1)
					builder.append("\n");
			}
		}
		return builder;
	}
	private List<String> getPhraseList() {
		PhraseBookItem session = getMessage().getData(false);
		LessonEntry lesson = session.getLessonInfo();
		Map<String,String> phraseNamesMap = lesson.getLanguageMap();
		Map<String, List<String>>  mapPhrases = lesson.getPhrases();
		// The language map, keyed by the profile language, gives the key into the phrase map. A
		// missing or empty entry falls back to the result's language code.
		String userLevel = phraseNamesMap.get(getProfileLanguage());
		if (TextUtils.isEmpty(userLevel))
			userLevel = session.getResult().getLanguageCode();
		List<String> list = mapPhrases.get(userLevel);
		if (list==null){
			// fall back to the first phrase list
			Iterator<List<String>> it = mapPhrases.values().iterator();
			if (it.hasNext())
				list = it.next();
		}
		return list;
	}
	private Spannable buildInviteSentText() {
		// Picks the sent text for outgoing messages and the received text for incoming ones.
		final boolean isOutgoing = !isIncoming();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Spannable sEng = new SpannableString(
				ProgramAccess.getString(isOutgoing ? R.string.lesson_invite_sent
						: R.string.you_received_a_lesson_invite));
		sEng.setSpan(new StyleSpan(Typeface.BOLD), 0, sEng.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(sEng);
		return builder;
	}

	private Spannable buildFinishedText() {
		final String senderId = getSession3().getUserId();
		final JsonPayloadBuilder result = getSession3().getDetail(false).getResult();
		final int phrasesLearned = result.getPhrasesLearned();
		final int phrasesEach = result.getPhrasesTotal();

		String sMessage;
		// When the getSession3() user is the current user, the fixed check-back text is shown
		// instead of the pal's result.
		if (senderId.equals(getProfileSession().getUserId())) {
			sMessage = ProgramAccess.getString(R.string.check_back_later_bold);
		} else {
			// Falls back to the raw language code when the code is not among the profile's
			// languages.
			LanguageInfo languageInfo = getProfileSession().getLanguages().find(result.getLanguageCode());
			// Finish reason 2 counts as completed. Otherwise learned and total are formatted in,
			// e.g. 3 and 10 into finish_lesson_opponent.
			sMessage = isCompleted(result)
					? String.format(ProgramAccess.getString(R.string.pal_has_finished_lesson), languageInfo != null ? languageInfo.getName() : result.getLanguageCode())
					: String.format(ProgramAccess.getString(R.string.finish_lesson_opponent), phrasesLearned, phrasesEach);
		}
		SpannableString spanText = new SpannableString(sMessage);
		// Turns color tags in the resource text into spans.
		return SpanFormatter.apply(spanText, ColorTagParser.TAGS, new ColorTagParser());
	}

	private boolean isCompleted(JsonPayloadBuilder result){
		return result.getFinishReason() == 2;
	}

	private Spannable buildWaitingText() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		final JsonPayloadBuilder result = getSession3().getDetail(false).getResult();
		Spannable sAR = new SpannableString(
				ProgramAccess.getString(R.string.check_back_later_bold));
		sAR = SpanFormatter.apply(sAR, ColorTagParser.TAGS, new ColorTagParser());
		// Text only when the getSession3() user is someone else and the finish reason is 2;
		// otherwise the builder stays empty.
		final boolean showUpdateStatus = !getSession3().getUserId().equals(getProfileSession().getUserId()) && isCompleted(result);
		builder.append(showUpdateStatus ? sAR : "");
		return builder;
	}

	private Spannable buildEndedText() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String sEng;
		// Reasons 1 and 2 have fixed texts, and 3 depends on who ended the lesson. Any other
		// reason reuses the reason 2 text.
		switch (getSession3().getDetail(false).getReason()) {
		case 1:
			sEng = ProgramAccess.getString(R.string.end_lesson_each);
			break;
		case 2:
			sEng = ProgramAccess.getString(R.string.end_lesson_global);
			break;
		case 3:
			String senderId = getSession3().getUserId();
			if (senderId.equals(getProfileSession().getUserId()))
				sEng = ProgramAccess.getString(R.string.you_cancel_the_lesson);
			else
				sEng = ProgramAccess.getString(R.string.pal_has_ended_lesson);
			break;
		default:
			sEng = ProgramAccess.getString(R.string.end_lesson_global);
			break;
		}
		Spannable sTrans = new SpannableString(sEng);
		sTrans.setSpan(new StyleSpan(Typeface.BOLD), 0, sTrans.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(sTrans);
		return builder;
	}

	public String getSummaryText() {
		// Three lines of the form "label: value", for level, language and phrases per day.
		return String.format("%s: %s\n%s: %s\n%s: %s", ProgramAccess.getString(R.string.level), getLevelName(),
				ProgramAccess.getString(R.string.language), getLanguageName(),
				ProgramAccess.getString(R.string.phrases_each_day),	getPhrasesPerDay());

	}

	public int getRole() {
		int urole = getMessage().getData(false).getUrole();
		final int lmode = getMessage().getData(false).getLmode();
		// Mode 1 gives role 1 to both sides. In mode 2, an invite sent by someone else has its
		// role swapped through resolveRole. Otherwise the raw urole is returned.
		if (lmode == 1) {
			return 1;
		} else if (lmode == 2 && !getMessage().getSenderId().equals(getProfileSession().getUserId())) {
			return resolveRole(lmode, urole);
		}
		return urole;

	}

	// Role as seen by the participant who did not send the invite
	private int resolveRole(int lmode, int urole){
		// Both callers pass lmode 2, so urole 2 gives 1, urole 1 gives 2, and any other urole
		// gives 0.
		int role = 1;
		if (lmode != 2 || urole != 2) {
			if (lmode == 2 && urole == 1) {
				role = 2;
			} else if (lmode != 1) {
				role = 0;
			}
		}
		return role;
	}
	public String getRoleName() {
		// Stays unknown when lmode is neither 1 nor 2, or when the resolved urole is neither 1 nor
		// 2.
		String sEng = ProgramAccess.getString(R.string.unknown);
		final int lmode = getMessage().getData(false).getLmode();
		if (lmode == 1) {
			sEng = ProgramAccess.getString(R.string.learn_together);
		} else if(lmode == 2) {
			int urole = getMessage().getData(false).getUrole();
			// The recipient sees the swapped role, e.g. a sender urole of 1 reads as 2 here and
			// shows the teach text.
			if (!getMessage().getSenderId().equals(getProfileSession().getUserId())) urole = resolveRole(lmode, urole);
			if (urole == 1) {
				sEng = ProgramAccess.getString(R.string.learn_as_student);
			} else if (urole == 2)
				sEng = ProgramAccess.getString(R.string.teach);
		}
		return sEng;
	}

	public String getLevelName() {
		return getMessage().getData(false).getLvlname();
	}
	public LessonScheduleMode getScheduleMode(){
		// Exceptions from fromCode are not caught here, unlike in getPhrasesPerDay.
		return LessonScheduleMode.fromCode(getMessage().getData(false).getSchedule());
	}

	private String getPhrasesPerDay() {
		PhraseBookItem session = getMessage().getData(false);
		String sPhrases;
		try {
			// The schedule mode's column count is shown as phrases per day. Any failure is logged
			// and replaced by the unknown text.
			sPhrases = String.valueOf(LessonScheduleMode.fromCode(session.getSchedule()).getColumns());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			sPhrases = ProgramAccess.getString(R.string.unknown);
		}
		return sPhrases;
	}

	private String getLanguageName() {
		PhraseBookItem session = getMessage().getData(false);
		LanguageInfo info = getProfileSession().getLanguages()
				.find(session.getLng());
		// A language missing from the profile list shows as unknown.
		return info == null ? ProgramAccess.getString(R.string.unknown) : info.getName();
	}

	public LanguageInfo getLanguageInfo(){
		PhraseBookItem session = getMessage().getData(false);
		// Returns null when the message's language is not in the profile's list.
		return  getProfileSession().getLanguages().find(session.getLng());
	}

	@Override
	public int getType() {
		return Flags.FLAG_4194304;
	}

	@Override
	public ChatEnums.ChatCellLayout getCellLayout() {
		return ChatEnums.ChatCellLayout.LP_INVITE;
	}

	@Override
	public String toString() {
		// The message as JSON (type, data, ...), which processIncoming reads back as a Message2.
		return getSession3().getOwner().getLastMessage().toJObject().toString();
	}
}
