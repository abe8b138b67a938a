/*
 * Contract for a chat's lesson logic, covering lesson start and resume, message intake, saved
 * state and the values that views read. LessonHintPresenter picks its hint from getStatus,
 * getState, isHinted, getMode, getCurrentLesson and getLessonsDone, and the accessors at the end
 * feed the statistics dialog.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.os.Bundle;

import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.android.common.list.PhraseBookHost;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.LessonChatHost;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface LessonController extends LessonSource {

	boolean isRunning();
	boolean isPaused();
	boolean isCompleted();
    boolean isLocked();

	@Override
	List<LessonProgress> getLessons();
	LessonProgress getNextLesson();
	/**
	 * A null result makes LessonHintPresenter's cool-down case leave the hint item outgoing
	 * instead of writing finished-day text.
	 */
	LessonProgress getCurrentLesson();
	/**
	 * Used as the second format argument of the finished-day hint for the Mode2x1, Mode2x3 and
	 * Mode2x6 schedules.
	 */
	int getLessonsDone();

	/**
	 * Numeric schedule code, which LessonHintPresenter turns into a LessonScheduleMode with
	 * fromCode.
	 */
	int getMode();
	/**
	 * LessonHintPresenter drops to its NONE hint whenever this returns 2, whatever the state.
	 */
	int getStatus();
	/**
	 * State code; LessonHintPresenter shows its record-phrase hint only for 3 while isHinted is
	 * true.
	 */
	int getState();
	boolean isRecordingPhrase();
	boolean isHinted();

	Date getStartTime();
	LessonInviteItem getCurrentMessage();


    MessageBatch createMessageLoader(LessonChatHost chat, Bundle savedState);
	String getLabel(boolean ordinal);
    void addMessage(int state, ConversationItem conversation, Integer senderId);
    void setCallback(PhraseBookHost phraseBook);
    void addLessonItem(ChatRecord item);
    void sendAttachment(TextMessage observer);
	void addTickListener(LessonListener listener);
    void setHandler(LessonHandler handler);

	void resumeLesson(String localId, LessonCallback callback);
	void startLesson(String cat, LessonCallback callback, boolean schedule);
    void addRecord(String cat, int mode, PhraseItem phrase);

	boolean checkMessage(LessonEntry lesson);

	boolean acceptMessage(ChatItem message);
	/** Whether the phrase text (PhraseBookItem.buildPhraseText) is that of the current lesson. */
	boolean isPhraseInLesson(String phraseText);
	void restoreState(Map<String, String> bookmark);
	boolean setLessonState(int mode, LessonProgress status);
    void sendMessage(ConversationItem item);
    void removeListener(String tag);
    void setEnabled(boolean enabled);
    void setUserId(String userId);

	ChatMessage2 getMessageAt(int position);
    void removeChat(String chatUrl2);
    boolean isLessonEnded(int messageId);
    void reset();

    void stop();

	// Read by LessonStatisticsView (the statistics dialog).
	/** Learn together, student or teacher. */
	String getRoleLabel();
	/** The schedule, as rows x columns. */
	String getSchedule();
	String getStartedOn();
	/** Display name of the lesson's language. */
	String getLanguage();
	String getLanguageIconUrl();
	boolean isTeacher();
	String getFirstPlayerAvatar();
	String getSecondPlayerAvatar();
	List<LessonProgress> getStudentProgress();
	List<LessonProgress> getTeacherProgress();
	/** Steps of one lesson day. */
	int getStepsCount();
}
