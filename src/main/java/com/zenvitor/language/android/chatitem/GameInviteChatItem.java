/*
 * Builds the text of a game invite bubble from the session's PhraseBookItem: a bold heading that
 * depends on who sent the invite, then topic, question count, language and difficulty. The text is
 * cached after the first successful build. Localized names are looked up with getLanguageTag() and
 * fall back to the default text when empty.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.MessageRecord;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class GameInviteChatItem extends GameChatItemBase {
    private CharSequence textCache;
	
	public GameInviteChatItem(boolean canReply, ProfileSession session,	ChatBaseHost host) {
		super(canReply, session, host);
	}
	
	//--Methods: Public
	@Override
	public CharSequence getSessionData() {
		if (textCache == null) {
			try {
				ProfileDetails profile = getProfileSession().getProfile();
				// With no profile the method returns null without caching, so the next call
				// retries.
				if (profile == null)
					return textCache;

                com.zenvitor.chat.message.ChatMessage msg = getSession3().getOwner();
                // The invite counts as the user's own when the owner message's getUnread() equals
                // the profile id; that choice sets both the heading and the language label.
                boolean isMy = msg.getUnread() == profile.getId();

                SpannableStringBuilder hl = new SpannableStringBuilder();
                Spannable me = new SpannableString(ProgramAccess.getStringById(isMy ? R.string.game_invite_sent : R.string.you_received_game_invite));
                me.setSpan(new StyleSpan(Typeface.BOLD), 0, me.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hl.append(me);

                // After the heading this gives one line each for the topic, the questions label
                // with the count (e.g. 10), and the language label with the name and the
                // difficulty in parentheses.
                String gameInfo = String.format("\n%s\n%s: %s\n%s: %s (%s)",
                        getTopicName(),
                        ProgramAccess.getStringById(R.string.questions),
                        String.valueOf(getQuestionCount()),
                        ProgramAccess.getStringById(isMy ? R.string.your_language : R.string.pals_language), getLanguageName(),
                        getDifficultyName());
                hl.append(gameInfo);

                textCache = hl;
			}catch (Exception ex) {
				AppLogger.logThrowable(ex);
			}
		}
		
		return textCache;
	}
	
	private String getDifficultyName() {
		try {
			PhraseBookItem pbItem = getSession3().getDetail(false);
			ChatEnums.Difficulty df = ChatEnums.Difficulty.fromValue(pbItem.getPhraseStyle());
			// The switch has no default, so an unmatched value, like any exception, ends with "".
			switch (df) {
				case EASY: {
					 return ProgramAccess.getStringById(R.string.easy);
				}
				case MEDIUM: {
					return ProgramAccess.getStringById(R.string.medium);
				}
				case HARD: {
					return ProgramAccess.getStringById(R.string.hard);
				}
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		
		return "";
	}
	
	private String getTopicName() {
		PhraseBookItem pbItem = getSession3().getDetail(false);
        LocalizedText tpNames = pbItem.getCatName();
		String translName = tpNames.getLocalized(getLanguageTag());
		if (TextUtils.isEmpty(translName))
			translName = tpNames.getDefault();
		
		return translName;
	}
	
	private String getLanguageName() {
		PhraseBookItem pbItem = getSession3().getDetail(false);
        LocalizedText tpNames = pbItem.getPbName();
		String translName = tpNames.getLocalized(getLanguageTag());
		if (TextUtils.isEmpty(translName))
			translName = tpNames.getDefault();

        // Parenthesized parts are removed, e.g. "Portuguese (Brazil)" becomes "Portuguese".
        return stripParentheses(translName);
	}

    private String stripParentheses(String s) {
        int openPrt = s.indexOf('(');
        int closPrt = s.indexOf(')');

        if (openPrt != -1 && closPrt != -1) {
            int end = (openPrt > 0 && s.charAt(openPrt - 1) == ' ') ? openPrt - 1 : openPrt;
            return String.format("%s%s", s.substring(0, end), s.substring(closPrt+1));
        }
        else
            return s;
    }
	
	private int getQuestionCount() {
		PhraseBookItem pbItem = getSession3().getDetail(false);
		return pbItem.getQueCount();
	}

	//--Methods: Override
	@Override
	public int getType() {
		return Flags.TYPE_GAME_INVITE;
	}

	@Override
	public ChatEnums.ChatCellLayout getCellLayout() {
		return ChatEnums.ChatCellLayout.GAME_INFO;
	}

    @Override
    public int getBubbleResource() {
        return R.drawable.bubble_game_default;
    }
}
