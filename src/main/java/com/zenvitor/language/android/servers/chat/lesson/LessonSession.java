package com.zenvitor.language.android.servers.chat.lesson;

import java.util.List;

/**
 * The running lesson of one chat as its screens see it: texts for the header and the
 * participants' progress, on top of the steps LessonContext gives the state handler.
 */
public interface LessonSession extends LessonContext {

    String getCourseName();

    String getRoleLabel();

    String getSizeLabel();

    String getDateText();

    String getSubtitle();

    String getPartnerText();

    String getOwnText();

    boolean isLessonMode2();

    int getModeCount();

    List<LessonProgress> getParticipants();

    void leaveChat();
}
