/*
 * Base for one statistics row. The constructor calls the overridable inflateViews, so subclasses
 * create their layout and label before their own constructors run. updateDots shows how many steps
 * a progress has completed on a dot view.
 */
package com.zenvitor.language.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.servers.chat.lesson.LessonProgress;

public abstract class StatisticsCell{
    TextView label;

    StatisticsCell(LayoutInflater inflater, ViewGroup container){
        inflateViews(inflater, container);
    }

    void updateDots(LessonProgress progress, ProgressDotView view){

        int completedSteps = progress != null ? progress.getCompleted().size() : 0;
        // A null progress gives position -1; three completed steps give position 2.
        view.setCurrentStepPosition(completedSteps - 1);
    }

    public void setLabel(String text){
        label.setText(text);
    }

    protected void inflateViews(LayoutInflater inflater, ViewGroup container){
    }

    public void setStepsCount(int count){
    }

    public View getView(){
        return null;
    }
}
