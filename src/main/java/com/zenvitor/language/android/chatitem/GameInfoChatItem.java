/*
 * Renders game status messages in a chat as styled text. getSessionData() reads the owner
 * message's order and dispatches to the question, start, finish or score builder, each of which
 * formats the session's PhraseBookItem using the host's own and peer language codes; the result is
 * cached in textCache. getBubbleResource() picks the bubble from the same order value and uses
 * isWinning() for scores. When the host is editable, the builders leave out the peer's line.
 */
package com.zenvitor.language.android.chatitem;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.MessageRecord;
import com.zenvitor.chat.message.CounterMap;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.util.ModelMap;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EntityMap;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;
import com.zenvitor.language.android.servers.translate.LanguageResolver;

import org.json.JSONObject;

public class GameInfoChatItem extends GameChatItemBase {
    /**
     * Null until a builder returns text; a null result or an exception leaves it null, so the next
     * call tries again.
     */
    private CharSequence textCache;
    /**
     * Boolean rather than boolean, so null can mean not yet computed.
     */
    private Boolean cachedWinning;

	public GameInfoChatItem(boolean canReply, ProfileSession session, ChatBaseHost host) {
		super(canReply, session, host);
	}
	
	//--Methods: Public
	@Override
	public CharSequence getSessionData() {
		// Without a session nothing is built, and the cached value is returned, which is null on
		// first use.
		if (textCache == null && hasSession()) {
            try {
                ChatHost host = ((ChatViewHost)getSession()).isGroup();
                PhraseBookItem pbItem = getSession3().getDetail(false);
                com.zenvitor.chat.message.ChatMessage msg = getSession3().getOwner();
                int order = msg.getOrder();

                if (order == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue()) {
                    textCache = buildQuestionText(host, pbItem);
                }else if (order == ChatEnums.GameInfoStepType.START_MESSAGE.getValue()) {
                    textCache = buildStartText(host, pbItem);
                } else if (order == ChatEnums.GameInfoStepType.FINISH_STEP_STATUS.getValue()) {
                    textCache = buildFinishText(host, pbItem);
                } else if (order == ChatEnums.GameInfoStepType.SCORE_STATUS.getValue()) {
                    textCache = buildScoreText(host, pbItem);
                } else if (AppConfig.getInstance().getLocalSettings().isDebugMode()) {
                    textCache = String.format("Type: %s | Type2: %s", String.valueOf(msg.getRank()), String.valueOf(msg.getOrder()));
                }
            }catch (Exception ex) {
                // Exceptions from any builder or from the casts of the session and host are logged
                // and swallowed, so the caller gets null instead of a crash.
                AppLogger.logThrowable(ex);
            }
		}
		
		return textCache;
	}
	
	@Override
	public int getType() {
		return Flags.TYPE_GAME_INFO;
	}

	@Override
	public ChatEnums.ChatCellLayout getCellLayout() {
		return ChatEnums.ChatCellLayout.GAME_INFO;
	}
	
	//--Methods: Private
	private CharSequence buildScoreText(ChatHost host, PhraseBookItem pbItem) {
        boolean isEditing = host.isEditable();
        JSONObject jsScore = pbItem.getScore();
        // optInt returns 0 when the language code is missing from the score object, and the checks
        // below treat 0 as wrong.
        int scoreUserLng = jsScore.optInt(host.getLanguageCode());
        int scorePeerLng = jsScore.optInt(host.getPeerCode());

        SpannableStringBuilder hl = new SpannableStringBuilder();
        String you = String.format("%s: ", ProgramAccess.getStringById(R.string.you));
        hl.append(you);
        // A score above 0 shows the correct string in green; 0 or below shows the wrong string in
        // red.
        Spannable userScoreText = new SpannableString(ProgramAccess.getStringById(scoreUserLng > 0 ? R.string.correct : R.string.wrong) );
        userScoreText.setSpan(new ForegroundColorSpan(ProgramAccess.getColorById(scoreUserLng > 0 ? R.color.lrp_green1 : R.color.lrp_red2)), 0, userScoreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hl.append(userScoreText);

        if (!isEditing) {
            String pal = String.format("%s: ", ProgramAccess.getStringById(R.string.pal));
            hl.append("\n");
            hl.append(pal);
            Spannable palScoreText = new SpannableString(ProgramAccess.getStringById(scorePeerLng > 0 ? R.string.correct : R.string.wrong) );
            palScoreText.setSpan(new ForegroundColorSpan(ProgramAccess.getColorById(scorePeerLng > 0 ? R.color.lrp_green1 : R.color.lrp_red2)), 0, palScoreText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hl.append(palScoreText);
        }

        // The bold span covers the whole text, labels included, alongside the per-result color
        // spans.
        hl.setSpan(new StyleSpan(Typeface.BOLD), 0, hl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return hl;
	}
	
	private CharSequence buildFinishText(ChatHost host, PhraseBookItem pbItem) {
		boolean isEditing = host.isEditable();
        SpannableStringBuilder hl = null;
		// Three reasons produce text; any other reason returns null, which getSessionData() leaves
		// uncached.
		if (pbItem.getReason() == ChatEnums.GameFinishReason.FINISHED.getValue()) {
			JSONObject jsScore = pbItem.getScore();
			int scoreUserLng = jsScore.optInt(host.getLanguageCode());
			int scorePeerLng = jsScore.optInt(host.getPeerCode());
			int queCount = pbItem.getQueCount();
			// Scores are shown against the question count, e.g. the you label followed by ": 3/5",
			// with a second pal line added unless the host is editable.
			String scoreText = String.format("%s: %s/%s",
					ProgramAccess.getStringById(R.string.you), String.valueOf(scoreUserLng),
					String.valueOf(queCount));
			if (!isEditing)
				scoreText = String.format("%s\n%s: %s/%s", scoreText, ProgramAccess.getStringById(R.string.pal),
						String.valueOf(scorePeerLng), String.valueOf(queCount));

			hl = new SpannableStringBuilder();
			Spannable gameOver;
			if (!isEditing) {
				// Equal scores give draw, a higher own score gives you_won and a lower one
				// you_lost; e.g. 4 against 4 is a draw.
				String gameOverStatus = ProgramAccess.getStringById(scoreUserLng == scorePeerLng ? R.string.draw :
							scoreUserLng > scorePeerLng ? R.string.you_won : R.string.you_lost);
				gameOver = new SpannableString(String.format("%s %s", ProgramAccess.getStringById(R.string.game_over), gameOverStatus));
				gameOver.setSpan(new StyleSpan(Typeface.BOLD), 0, gameOver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The color span starts at length minus the status length, so only the trailing
				// status word is colored; greater-or-equal makes a draw green as well.
				gameOver.setSpan(new ForegroundColorSpan(ProgramAccess.getColorById(scoreUserLng >= scorePeerLng ? 
						R.color.lrp_green1 : R.color.lrp_red2)), gameOver.length()-gameOverStatus.length(), gameOver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				gameOver = new SpannableString(ProgramAccess.getStringById(R.string.game_over));
				gameOver.setSpan(new StyleSpan(Typeface.BOLD), 0, gameOver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			hl.append(gameOver);
			hl.append("\n");
			hl.append(scoreText);
		}else if (pbItem.getReason() == ChatEnums.GameFinishReason.FORCE_END.getValue()) {
            JSONObject jsScore = pbItem.getScore();
            int scoreUserLng = jsScore.optInt(host.getLanguageCode());
            int scorePeerLng = jsScore.optInt(host.getPeerCode());
            int queCount = pbItem.getQueCount();
            String scoreText = String.format("%s: %s/%s",
                    ProgramAccess.getStringById(R.string.you), String.valueOf(scoreUserLng),
                    String.valueOf(queCount));
            if (!isEditing)
                scoreText = String.format("%s\n%s: %s/%s", scoreText, ProgramAccess.getStringById(R.string.pal),
                        String.valueOf(scorePeerLng), String.valueOf(queCount));

            hl = new SpannableStringBuilder();
            Spannable gameOver;
            // The owner message's getUnread() is compared with host.getCount(): when they differ
            // the pal mask string is used, otherwise the you string. The rejected branch below
            // uses the same test.
            if (getSession3().getOwner().getUnread() != host.getCount()) {
                gameOver = new SpannableString(String.format(ProgramAccess.getStringById(R.string.mask_ended_the_game), ProgramAccess.getStringById(R.string.pal)));
            } else {
                gameOver = new SpannableString(ProgramAccess.getStringById(R.string.you_ended_the_game));
            }
            gameOver.setSpan(new StyleSpan(Typeface.BOLD), 0, gameOver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            hl.append(gameOver);
            hl.append("\n");
            hl.append(scoreText);
        } else if (pbItem.getReason() == ChatEnums.GameFinishReason.REJECTED.getValue()) {
            if (getSession3().getOwner().getUnread() != host.getCount()) {
                hl = new SpannableStringBuilder(String.format(ProgramAccess.getStringById(R.string.mask_rejected_the_game_invite), ProgramAccess.getStringById(R.string.pal)));
            } else {
                hl = new SpannableStringBuilder(ProgramAccess.getStringById(R.string.you_rejected_the_game_invite));
            }
            hl.setSpan(new StyleSpan(Typeface.BOLD), 0, hl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

		return hl;
	}
	
	private CharSequence buildStartText(ChatHost host, PhraseBookItem pbItem) {
		boolean isEditing = host.isEditable();
        SpannableStringBuilder hl = null;

        ModelMap tpNames = pbItem.getUsersLng();
        ModelMap cats = pbItem.getCatNameByUser();
        CounterMap styles = pbItem.getUsersPhraseStyle();

        if (tpNames != null) {
            // tpNames, cats and styles are all keyed by language code; the own code fills the
            // first block and getPeerCode() the pal block.
            LocalizedText name = tpNames.get(host.getLanguageCode());
            // Names pass through getLocalizedName(), so a missing entry becomes "" and
            // stripParentheses() returns it unchanged.
            String nnLang = stripParentheses(getLocalizedName(name));
            hl = new SpannableStringBuilder();
            Spannable gameOver = new SpannableString(ProgramAccess.getStringById(R.string.game_started));
            gameOver.setSpan(new StyleSpan(Typeface.BOLD), 0, gameOver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spannable langText = new SpannableString(nnLang);
            langText.setSpan(new StyleSpan(Typeface.BOLD), 0, langText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            langText.setSpan(new ForegroundColorSpan(ProgramAccess.getColorById(R.color.lrp_blue2)), 0, langText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hl.append(gameOver);
            hl.append("\n");
            hl.append(getLocalizedName(cats.get(host.getLanguageCode())));
            hl.append("\n");
            hl.append(String.format("%s: %s", ProgramAccess.getStringById(R.string.questions), String.valueOf(pbItem.getQueCount())));
            hl.append("\n");
            hl.append(String.format("%s: ", ProgramAccess.getStringById(R.string.your_language)));
            hl.append(langText); //  Your language:
            // The difficulty in parentheses comes from the style map; a style with no matching
            // difficulty prints empty parentheses.
            hl.append(String.format(" (%s)", getDifficultyName(styles.get(host.getLanguageCode()))));

            if (!isEditing) {
                name = tpNames.get(host.getPeerCode());
                nnLang = stripParentheses(getLocalizedName(name));
                langText = new SpannableString(nnLang);
                langText.setSpan(new StyleSpan(Typeface.BOLD), 0, langText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                langText.setSpan(new ForegroundColorSpan(ProgramAccess.getColorById(R.color.lrp_blue2)), 0, langText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hl.append("\n");
                hl.append(String.format("%s: ", ProgramAccess.getStringById(R.string.pals_language)));
                hl.append(langText); //  Pal's language:
                hl.append(String.format(" (%s)", getDifficultyName(styles.get(host.getPeerCode()))));
            }
        }

		return hl;
	}

    private CharSequence buildQuestionText(ChatHost host, PhraseBookItem pbItem) {
        SpannableStringBuilder hl = null;
        EntityMap phrsByUser = new EntityMap(pbItem.getPhrsByUsers());
        // Without a phrase for the own language code the method returns null.
        PhraseItem phrsUserLang = phrsByUser.getEntity(host.getLanguageCode());

        if (phrsUserLang != null) {
            String queNum = String.format("%s %s:", ProgramAccess.getStringById(R.string.question), String.valueOf(pbItem.getQueNum()));
            String palLangName = null;
            // The text for the host's getAvatarUrl() key is used only when the host is online and
            // its getUnreadCount() equals the game's getRelGameId(); an empty result falls back to
            // the text for the profile's language name.
            if (host.isOnline() && host.getUnreadCount() == pbItem.getRelGameId())
                palLangName = phrsUserLang.getTextFor(host.getAvatarUrl());

            if (TextUtils.isEmpty(palLangName)) {
                palLangName = phrsUserLang.getTextFor(LanguageResolver.getLanguageName(getProfileSession()));
            }

            getSession3().getDetail(false).getRelGameId();
            String msgLang = String.format("%s\n%s", queNum, palLangName);

            hl =  new SpannableStringBuilder(msgLang);
            // Only the question heading on the first line is bold; the phrase below stays regular.
            hl.setSpan(new StyleSpan(Typeface.BOLD), 0, queNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return hl;
    }

    private String getDifficultyName(int styleId) {
        try {
            // Any exception from the lookup or switch is logged and yields "", as does a value
            // outside the three cases.
            ChatEnums.Difficulty df = ChatEnums.Difficulty.fromValue(styleId);
            switch (df) {
                case EASY:
                    return ProgramAccess.getStringById(R.string.easy);
                case MEDIUM:
                    return ProgramAccess.getStringById(R.string.medium);
                case HARD:
                    return ProgramAccess.getStringById(R.string.hard);
                default:
                    return "";
            }
        }catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }

        return "";
    }

    /**
     * Removes everything from the first '(' through the first ')'. E.g.
     * "English (US)" becomes "English". Only a space before '(' is dropped.
     */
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

    /**
     * Tries the profile's language name first and falls back to the default text when the
     * localized one is empty; null input gives "".
     */
    private String getLocalizedName(LocalizedText name) {
        if (name == null)
            return "";

        String code = LanguageResolver.getLanguageName(getProfileSession());
        String translName = name.getLocalized(code);

        if (TextUtils.isEmpty(translName))
            translName = name.getDefault();

        return translName;
    }

    private boolean isWinning() {
        // Computed once: a score above 0 for the owner's language counts as winning, and any
        // exception caches false.
        if (cachedWinning == null) {
            try {
                PhraseBookItem item = getSession3().getDetail(false);
                JSONObject jsScore = item.getScore();
                String ownerLng = ((ChatViewHost)getSession()).isGroup().getLanguageCode();
                int ownerScore = jsScore.optInt(ownerLng);
                cachedWinning = ownerScore > 0;
            } catch (Exception e) {
                cachedWinning = false;
            }
        }
        return cachedWinning;
    }

    @Override
    public int getBubbleResource() {
        // A null message, or an order other than question or score, gets the default bubble; score
        // bubbles are green when isWinning() holds and pink otherwise.
        ChatEntry ce = getMessage();
        if (ce != null) {
            if (ce.getOrder() == ChatEnums.GameInfoStepType.QUESTION_STEP_STATUS.getValue())
                return R.drawable.bubble_peach;
            else if (ce.getOrder() == ChatEnums.GameInfoStepType.SCORE_STATUS.getValue())
                return isWinning() ? R.drawable.bubble_green1 : R.drawable.bubble_pink;
        }

        return R.drawable.bubble_game_default;
    }

}
