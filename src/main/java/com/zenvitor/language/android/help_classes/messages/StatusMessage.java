package com.zenvitor.language.android.help_classes.messages;

import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.media.image.ImageRef;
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

/**
 * A game status carried as a chat attachment. Which public fields are read depends on infoType,
 * which is fixed in the constructor.
 */
public class StatusMessage extends AttachmentBase implements StatefulItem{
	private final Map<String, Integer> buffer;
	private final int userIdA;
	private final int userIdB;
	public final int statusType;
	public final ChatEnums.GameInfoStepType infoType;
	public String answerText;
	public ImageRef answerSound2;
	public ImageRef answerSound3;
	public ModelMap startChat = null;
	public ModelMap goToChat = null;
	public ChatEnums.GameFinishReason finishReason = null;
	public List<Integer> queSalt = null;
	public int questionNumber;
	public int queCount;
	public int totalQuestionNumber;
	public int answerState;
	public int phraseIndex;
	public int phraseStyle;
	public int phraseCatId;
	public Product statusSource;
	public CounterMap chatSource;
	public EntityMap answerSource;
	public MessageList answerContent;
	
	public StatusMessage(String msgId, int statusType, Kind source, ChatEnums.GameInfoStepType infoType, int userIdA, int userIdB, Map<String, Integer> buffer) {
		super(msgId, source);
		this.statusType = statusType;
		this.infoType = infoType;
		this.userIdA = userIdA;
		this.userIdB = userIdB;
		this.buffer = buffer;
	}
	
	// Copies the fields that belong to the current step type into the item.
	public PhraseBookItem fillStatus(PhraseBookItem phraseBookItem) {
		// Any exception is logged and swallowed, and the item is returned with whatever was set
		// before the failure. This includes a null answerSource, finishReason or statusSource that
		// the current step dereferences.
		try {
			// userIdA is written as both the game id and the related game id.
			phraseBookItem.setGameId(userIdA);
			phraseBookItem.setRelGameId(userIdA);
			phraseBookItem.setGameMn(userIdB);
			// The score is set only when a buffer was passed; a null buffer leaves it untouched.
			if (buffer != null)
				phraseBookItem.setScore(new JSONObject(buffer));
			
			// A step type with no case below gets only the ids and score.
			switch (infoType) {
				case START_MESSAGE:
					phraseBookItem.setUnlocks(goToChat);
					phraseBookItem.setTitles(startChat);
					phraseBookItem.setPhrase(chatSource);
					phraseBookItem.setQueCount(queCount);
					break;
				case ANSWER_STEP_STATUS:
				case QUESTION_STEP_STATUS:
					phraseBookItem.orEmpty(answerSource.toJson());
					phraseBookItem.setPhrIndex(phraseIndex);
					phraseBookItem.setFrwData(answerContent);
			
					phraseBookItem.setCatId(phraseCatId);
					phraseBookItem.setAnswerState(answerState);
					phraseBookItem.setQueNum(questionNumber);
					
					// The salt list is optional; when it is null the salt index stays unset.
					if (queSalt != null)
						phraseBookItem.setQueSaltIx(queSalt);
					break;
				case FINISH_STEP_STATUS:
					phraseBookItem.setQueCount(queCount);
					phraseBookItem.setReason(finishReason.getValue());
					break;
				case START_STATUS:
					phraseBookItem.setPhraseStyle(phraseStyle);
					phraseBookItem.setPbId(statusSource.getId());
					phraseBookItem.setCatId(phraseCatId);
					phraseBookItem.setGStatus(totalQuestionNumber);
					phraseBookItem.setUserLang(answerText);
					phraseBookItem.setPbLocale(statusSource.getMainLocale());
					phraseBookItem.setCallParams(answerSound2);
					phraseBookItem.setCatName(answerSound3);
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
		// The state is the step type's value, so a null infoType throws here.
		return infoType.getValue();
	}

	@Override
	public void setState(PhraseBookItem phraseBookItem) {
		fillStatus(phraseBookItem);
	}
}
