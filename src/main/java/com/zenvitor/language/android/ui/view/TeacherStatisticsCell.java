/*
 * One single-column row for the teacher view; it inflates the teacher layout and shows one
 * progress on its only dot view.
 */
package com.zenvitor.language.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.chat.lesson.LessonProgress;

public class TeacherStatisticsCell extends StatisticsCell{
    private View cellView;
    /**
     * Bound to the dotViewSecond id in the teacher layout. It is assigned during the super
     * constructor, so it must stay without an initializer.
     */
    private ProgressDotView dots;

    TeacherStatisticsCell(LayoutInflater inflater, ViewGroup container) {
        super(inflater, container);
    }

    @Override
    protected void inflateViews(LayoutInflater inflater, ViewGroup container) {
        super.inflateViews(inflater, container);
        cellView = inflater.inflate(R.layout.lesson_statistics_cell_teacher,container, false);
        label = (TextView) cellView.findViewById(R.id.tVDayNumber);
        dots = (ProgressDotView) cellView.findViewById(R.id.dotViewSecond);
    }

    public void setLesson(LessonProgress lesson){
        updateDots(lesson, dots);
    }

    @Override
    public void setStepsCount(int count){
        dots.setStepsCount(count);
    }

    @Override
    public View getView() {
        return cellView;
    }
}
