/*
 * One two-column row for the student view. It inflates the paired statistics layout and uses the
 * first dot column for the teacher's progress and the second for the student's. Both columns take
 * the same step count.
 */
package com.zenvitor.language.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.chat.lesson.LessonProgress;

public class StatisticsDayCell extends StatisticsCell{
    /**
     * These fields are assigned in inflateViews during the super constructor; giving them
     * initializers, even null, would reset them after that call.
     */
    private ProgressDotView firstDots;
    private ProgressDotView secondDots;
    private View cellView;

    StatisticsDayCell(LayoutInflater inflater, ViewGroup container) {
        super(inflater, container);
    }

    @Override
    protected void inflateViews(LayoutInflater inflater, ViewGroup container) {
        super.inflateViews(inflater, container);
        cellView = inflater.inflate(R.layout.lesson_statistics_cell,container, false);
        label = (TextView) cellView.findViewById(R.id.tVDayNumber);
        firstDots = (ProgressDotView) cellView.findViewById(R.id.dotViewFirst);
        secondDots = (ProgressDotView) cellView.findViewById(R.id.dotViewSecond);
    }

    public void setSecondLesson(LessonProgress lesson){
        updateDots(lesson, secondDots);
    }

    public void setFirstLesson(LessonProgress lesson){
        updateDots(lesson, firstDots);
    }

    @Override
    public void setStepsCount(int count){
        firstDots.setStepsCount(count);
        secondDots.setStepsCount(count);
    }

    @Override
    public View getView() {
        return cellView;
    }
}
