/*
 * Turns the last entry of a lesson chat into one notification line on the LESSONS_CHAT channel.
 * formatChatLine takes the last entry, reads its lesson key, and maps that key to a name through
 * the server helper. It builds the text with buildLessonMessageByType when the subtype is
 * FLAG_256, or with buildLessonStatusText otherwise. The status path falls back to the by-type
 * messages and then to a generic phrase. The user's name is then marked with bold-italic spans.
 */
package com.zenvitor.language.android.servers.notifications;

import android.content.Context;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.lesson.JsonPayloadBuilder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.BoldItalicSpanHandler;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.push.IChatNotification;
import com.zenvitor.language.android.servers.push.NotificationEntry;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.Locale;
import java.util.regex.Pattern;

public class LessonChatNotification extends BaseChatNotification {
	LessonChatNotification(Context context, ServerHub server) {
		super(context, server, NotificationChannelType.LESSONS_CHAT);
	}

	/**
	 * The lesson key comes from the invite when the last entry's getType() is 1, and from the
	 * lesson info otherwise.
	 */
	private String buildLessonText(IChatNotification chatNotification, NotificationEntry entry) {
		String strLessonName = "";
		if (chatNotification.getLast().getType() == 1)
			strLessonName = chatNotification.getLast().getLessonInvite().getLessonKey();
		else
			strLessonName = chatNotification.getLast().getLessonInfo().getLessonKey();

		String strText;
		// For subtype FLAG_256 the entry's own type selects the message.
		if (chatNotification.getSubType() == Flags.FLAG_256)
			strText = buildLessonMessage(entry, strLessonName, entry.getType(), chatNotification.getUserName());
		else
			strText = buildEntryText(entry, strLessonName, chatNotification.getUserName());
		return strText;
	}

	@Override
	CharSequence formatChatLine(IChatNotification chatNotification) {
		StringBuilder sbText = new StringBuilder();
		String strLessonText = buildLessonText(chatNotification, chatNotification.getLast());
		// When no text can be built the line is empty and no span formatting is done.
		if (StringUtils.isEmpty(strLessonText))
			return "";
		sbText.append(strLessonText);
		String user = chatNotification.getUserName();
		// the user name is highlighted literally, not as a regular expression
		return SpanFormatter.format(sbText.toString(), Pattern.compile(Pattern.quote(user)), new BoldItalicSpanHandler(user));
	}

	private String buildLessonMessage(NotificationEntry entry, String lessonName, int messageType, String userName) {
		return buildLessonMessageByType(messageType, entry, lookupLessonName(lessonName), userName);
	}

	private String buildEntryText(NotificationEntry last, String lessonName, String userName) {
		return buildLessonStatusText(last, lookupLessonName(lessonName), userName);
	}

	/**
	 * Returns "" for types not listed here, and for type 1024 with a status other than 0, 1 or 2.
	 * buildLessonStatusText relies on that empty result to choose its generic phrase.
	 */
	private static String buildLessonMessageByType(int messageType, NotificationEntry entry, String strLessonName, String userName) {
		int nLessonID = entry.getLessonInfo().getLessonId();
		String ext = entry.getMessage();
		int nStatus = entry.getStatus();
		String strText = "";
		switch (messageType) {
			case 2:
			case 34:
				// Types 2 and 34 share this text. Its arguments, in order, are user, lesson id,
				// message and lesson name, and they must match the placeholders of the string
				// resource.
				strText = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.lesson_left_feedback), userName, nLessonID, ext, strLessonName);
				break;
			case 1:
				strText = ProgramAccess.getString(R.string.message_feedback);
				break;
			case 2048:
				int nRole = entry.getLessonInfo().getRole();
				// Role 2 selects the teacher wording.
				if (nRole == 2) {
					strText = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.lesson_already_started_teacher), userName, nLessonID, strLessonName);
				} else {
					strText = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.lesson_already_started), userName, nLessonID, strLessonName);
				}
				break;
			case 1024:
				switch (nStatus) {
					case 0:
						strText = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.lesson_accepted), userName, strLessonName);
						break;
					case 1:
						strText = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.lesson_rejected), userName, strLessonName);
						break;
					case 2:
						strText = String.format(Locale.ENGLISH, ProgramAccess.getString(R.string.lesson_withdraw), userName, strLessonName);
						break;
				}
				break;
		}
		return strText;
	}

	private static String buildLessonStatusText(NotificationEntry entry, String strLessonName, String userName) {
		String strText = "";
		int type = entry.getType();
		int nEndReason = entry.getReason();
		JsonPayloadBuilder payloadBuilder = entry.getLessonInfo();
		int nLessonID = payloadBuilder.getLessonId();
		String strMessage = entry.getMessage();

		// Types 1, 4 and 2 are handled here, so on this path type 2 never reaches the feedback
		// case of buildLessonMessageByType.
		switch (type) {
			case 1:
				strText = String.format(ProgramAccess.getString(R.string.lesson_invite_you), userName, strLessonName);
				break;
			case 4:
				// End reasons other than 1 and 3 leave the text empty, and formatChatLine then
				// returns "".
				if (nEndReason == 1) {
					strText = String.format(ProgramAccess.getString(R.string.lesson_ended), userName, strLessonName);
				}
				if (nEndReason == 3) {
					strText = String.format(ProgramAccess.getString(R.string.lesson_terminated), userName, strLessonName);
				}
				break;
			case 2:
				// Role 2 gets a reminder to give feedback that includes the feedback parameter;
				// other roles get a plain finished message.
				if (payloadBuilder.getRole() == 2) {
					strText = String.format(Locale.ENGLISH,
							ProgramAccess.getString(R.string.dont_forget_to_give_feedback),
							userName,
							strLessonName,
							nLessonID,
							payloadBuilder.getFeedbackParam());
				} else {
					strText = String.format(Locale.ENGLISH,
							ProgramAccess.getString(R.string.lesson_finished),
							userName,
							nLessonID,
							strLessonName);
				}
				break;
			default:
				strText = buildLessonMessageByType(type, entry, strLessonName, userName);
				// When the by-type lookup gives nothing (for example type 7), the text becomes the
				// generic phrase with the entry's message.
				if (StringUtils.isEmpty(strText)) {
					strText = String.format(Locale.ENGLISH,
							ProgramAccess.getString(R.string.lesson_send_phrase),
							userName,
							strMessage,
							nLessonID,
							strLessonName);
				}
				break;
		}
		return strText;
	}

	/**
	 * The lesson key is looked up in the server helper. An unknown key gives "", so the formatted
	 * texts show an empty name.
	 */
	private String lookupLessonName(String lessonLang) {
		StringBuilder sbLessonName = new StringBuilder();
		LanguageInfo languageInfo = getServer().getHelper().find(lessonLang);
		if (languageInfo != null) {
			sbLessonName.append(languageInfo.getName());
		}
		return sbLessonName.toString();
	}

	@Override
	protected int getNotificationId() {
		// A fixed id, so each new lesson chat notification replaces the one shown before.
		return 103;
	}

	@Override
	int getDefaultSoundUri() {
		return 10;
	}

	@Override
	boolean isExpandable() {
		return true;
	}
}
