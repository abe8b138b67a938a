/*
 * Holds the state of one step and copies it into a PhraseBookItem on request. The constructor
 * fixes the step type, the two ids and the score buffer; every other field is public and is set by
 * the caller before setState or fillStatus runs. fillStatus first writes the ids and score, then
 * the fields that belong to the step type, and getState reports the type's numeric value.
 */
package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.callbacks.items.StatefulItem;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.CounterMap;
import com.zenvitor.chat.util.MessageList;
import com.zenvitor.chat.util.ModelMap;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.EntityMap;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StatusMessage extends AttachmentBase implements StatefulItem{
	private final Map<String, Integer> buffer;
	private final int userIdA;
	private final int userIdB;
	public final int receiverId;
	public final ChatEnums.GameInfoStepType infoType;
	public String text;
	public LocalizedText startInfoA;
	public LocalizedText startInfoB;
	public ModelMap messageSource = null;
	public ModelMap nextSource = null;
	public ChatEnums.GameFinishReason finishInfo = null;
	public List<Integer> choices = null;
	public int gap;
	public int sessionStep;
	public int sessionIndex;
	public int flag;
	public int answerStep;
	public int stepIndex;
	public int pageId;
	public Product statusSource;
	public CounterMap chatSource;
	public EntityMap answerSource;
	public MessageList answerContent;
	
	public StatusMessage(String msgId, int statusType, Kind source, ChatEnums.GameInfoStepType infoType, int userIdA, int userIdB, Map<String, Integer> buffer) {
		super(msgId, source);
		// The statusType argument is kept as receiverId, which fillStatus does not copy.
		this.receiverId = statusType;
		this.infoType = infoType;
		this.userIdA = userIdA;
		this.userIdB = userIdB;
		this.buffer = buffer;
	}
	
	// Copies the fields that belong to the current step type into the item.
	public PhraseBookItem fillStatus(PhraseBookItem phraseBookItem) {
		// Any exception is logged and swallowed, and the item is returned with whatever was set
		// before the failure. This includes a null answerSource, finishInfo or statusSource that
		// the current step dereferences.
		try {
			// userIdA is passed to both setGameId and setRelGameId, and userIdB to setGameMn.
			phraseBookItem.setGameId(userIdA);
			phraseBookItem.setRelGameId(userIdA);
			phraseBookItem.setGameMn(userIdB);
			// The score map is wrapped in a JSONObject only when it is present; a null buffer
			// leaves the score untouched.
			if (buffer != null)
				phraseBookItem.setScore(new JSONObject(buffer));
			
			// Only the four listed step types add fields, so any other type keeps just the common
			// ones. A null infoType throws here and is caught below.
			switch (infoType) {
				case START_MESSAGE:
					// A start message copies the two model maps, the chat counter map and
					// sessionStep as the question count.
					phraseBookItem.setCatNameByUser(nextSource);
					phraseBookItem.setUsersLng(messageSource);
					phraseBookItem.setUsersPhraseStyle(chatSource);
					phraseBookItem.setQueCount(sessionStep);
					break;
				case ANSWER_STEP_STATUS:
				case QUESTION_STEP_STATUS:
					// Question and answer steps share this branch. answerSource must be set, or
					// the toJson call throws and the fill ends after the common fields.
					phraseBookItem.setPhrsByUsers(answerSource.toJson());
					phraseBookItem.setPhrIndex(answerStep);
					phraseBookItem.setMetaQuestions(answerContent);
			
					phraseBookItem.setCatId(pageId);
					phraseBookItem.setAnswerState(flag);
					phraseBookItem.setQueNum(gap);
					
					// Choice indexes are optional; without them the item's salt indexes stay as
					// they were.
					if (choices != null)
						phraseBookItem.setQueSaltIx(choices);
					break;
				case FINISH_STEP_STATUS:
					phraseBookItem.setQueCount(sessionStep);
					// finishInfo must be set here, because its numeric value becomes the reason.
					phraseBookItem.setReason(finishInfo.getValue());
					break;
				case START_STATUS:
					phraseBookItem.setPhraseStyle(stepIndex);
					// statusSource supplies the id, the locale and both icons, so it must be set
					// for this branch; if it is null, the fill stops after setPhraseStyle.
					phraseBookItem.setPbId(statusSource.getId());
					phraseBookItem.setCatId(pageId);
					phraseBookItem.setGStatus(sessionIndex);
					phraseBookItem.setUserLang(text);
					phraseBookItem.setPbLocale(statusSource.getMainLocale());
					phraseBookItem.setPbName(startInfoA);
					phraseBookItem.setCatName(startInfoB);
					phraseBookItem.setPbIcon(statusSource.getIcon());
					phraseBookItem.setPbIcon2x(statusSource.getIcon2x());
					break;
			}
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		return phraseBookItem;
	}

	@Override
	public int getState() {
		// Numeric value of the step type fixed at construction.
		return infoType.getValue();
	}

	@Override
	public void setState(PhraseBookItem phraseBookItem) {
		// Fills the given item in place; any failure is logged inside fillStatus rather than
		// thrown.
		fillStatus(phraseBookItem);
	}
}
