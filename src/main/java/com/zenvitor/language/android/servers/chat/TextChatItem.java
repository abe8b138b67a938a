/*
 * List entry for a text chat that builds a one-line preview of the last message (chatEntry). The
 * preview is one of four things: a placeholder when there is nothing to show, a call item's status
 * for call entries, a notice for an unblock entry, or the message text with optional highlighting
 * and a "you" prefix. The result is cached in cachedText, which resetCache does not clear.
 */
package com.zenvitor.language.android.servers.chat;

import android.text.TextUtils;

import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.CallChatItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.MessageTextFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextChatItem extends BaseChatItem {

	private ConversationItem chatEntry;
	private CharSequence cachedText;
	private boolean highlightEnabled;
	private List<String> highlightPatterns;
	
	public CharSequence getLastMessageText() {
		if (cachedText == null) {
			ChatRoom chat = getChatInfo();
			// A placeholder is shown when either entry is missing, when the session's ordinal
			// equals the read count, or when a counted, unhighlighted session's ordinal is below
			// the unread count. Example: unread 5 and read 3 give enter_to_see_history; otherwise
			// no_messages.
			if (chatEntry == null || chatSession == null || (chatSession.getOrdinal() != 0 && chatSession.getOrdinal() == chat.getReadCount()) || (chatSession.getCount() > 0 && !highlightEnabled && (chatSession.getOrdinal() < chat.getUnreadCount()))) {
				String text = "";
				if (chat.getUnreadCount() > 0 && (chat.getReadCount() != chat.getUnreadCount())) 
					text = ProgramAccess.getString(R.string.enter_to_see_history);
				else
					text = ProgramAccess.getString(R.string.no_messages);
				
				text = wrapColored(text);
				cachedText = toSpannable(text);
			} else {
				// The FLAG_262144 bit marks a call entry. Its text comes from a CallChatItem, with
				// the history hint used when that text is empty.
				if ((chatEntry.getFlags() & Flags.FLAG_262144) == Flags.FLAG_262144) {
					CallChatItem item = new CallChatItem(chatEntry.isDeleted(), null, null);
					item.setChatSession(chatEntry);
					cachedText = item.getStatusText();
					if (TextUtils.isEmpty(cachedText))
						cachedText = toSpannable(wrapColored(ProgramAccess.getString(R.string.enter_to_see_history)));
				} else {
					String text;
					// This compares the whole flag value for equality with FLAG_8192, not a single
					// bit.
					if (chatEntry.getFlags() == Flags.FLAG_8192 && chatEntry.getRank() == 2 && chatEntry.getWeight() == 2) {
						text = wrapColored(ProgramAccess.getString(R.string.unblock_feature_user_no_longer_ignored));
					} else {
						text = formatMessage(chatEntry);
						if (highlightEnabled && highlightPatterns != null && highlightPatterns.size() > 0)
							text = highlightMatches(text, highlightPatterns);
						// The "you" prefix is added only to entries that are not deleted.
						if (!chatEntry.isDeleted())
							text = String.format("%s %s", ProgramAccess.getString(R.string.p_you), text);
					} 

					cachedText = toSpannable(text);
				}
			}  
		}
		
		return cachedText;
	}
	
	// wraps the first match of each pattern in a highlight tag
	private String highlightMatches(String text, List<String> patterns) {
		String source = text;
		List<int[]> applied = new ArrayList<int[]>();
		try {
			for(String pattern : patterns) {
				Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
				Matcher m = r.matcher(source);
				if(m.find()) {
					// shift adds 9 characters ("<c11>" plus "</c>") for every earlier highlight
					// that ends at or before this match. Example: after "H<c11>ell</c>o", pattern
					// "o" matches at 4 in the source, shifts to 13 and yields
					// "H<c11>ell</c><c11>o</c>". A pattern that fails to compile ends the loop,
					// and the text is returned with the highlights made so far.
					int shift = 0;
					boolean overlaps = false;
					for (int[] range : applied) {
						if (range[1] <= m.start())
							shift += "<c11>".length() + "</c>".length();
						else if (range[0] < m.end())
							overlaps = true;
					}
					if (overlaps)
						continue;
					// End is inserted before start so the start offset stays valid. Example:
					// "Hello" with pattern "ell" becomes "H<c11>ell</c>o". Later patterns search
					// the original text, and matches overlapping earlier ones are skipped.
					text = new StringBuilder(text).insert(m.end() + shift, "</c>").insert(m.start() + shift, "<c11>").toString();
					applied.add(new int[] { m.start(), m.end() });
				}
			}
		} catch(Exception ex) {
			
		}
		
		return text;
	}
	
	private String wrapColored(String text) {
		// The positional format puts text between "<c5>" and "</c>", the same result as
		// LessonChatItem.wrapColored.
		return String.format("%1$s%3$s%2$s", "<c5>", "</c>", text);
	}

	private String formatMessage(ConversationItem chatEntry) {
		String text = null;
		// Only when both FLAG_2048 and FLAG_1 are set is the session's localized text used: in the
		// owner's resolved language, or the default text when that is empty. Every other case, and
		// a null result, goes to MessageTextFormatter with the entry's owner.
		if ((chatEntry.getFlags() & (Flags.FLAG_2048 | Flags.FLAG_1)) == (Flags.FLAG_2048 | Flags.FLAG_1)) {
			LocalizedText sessionMessage = chatEntry.getDetail(false).getChatSession();
			text = sessionMessage.getText(LanguageHelper.resolveLanguage((ProfileContext) getOwnerProfile()));
			if (TextUtils.isEmpty(text))
				text = sessionMessage.getDefaultText();
		}

		if (text == null)
			text = MessageTextFormatter.getTextForProfile(getOwnerProfile(), chatEntry.getOwner());

		return text;
	}
}
