/*
 * Adds a redo button to the post editor and sends its clicks to the subclass's onRedo, leaving
 * every other click to the parent.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseContent;

public abstract class FragmentCreateMedia<T extends ExerciseContent> extends FragmentCreatePost<T> {
    private View redoButton;

    @Override
    void bindViews(View view){
        super.bindViews(view);
        redoButton = view.findViewById(R.id.btnRedo);
        redoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        if(view.getId() == redoButton.getId()){
            onRedo();
        }else
            super.onClick(view);
    }

    /**
     * Each subclass decides what redo does; the image editor reopens its source chooser.
     */
    protected abstract void onRedo();
}
