/*
 * Wraps the notes and tags fields inside a given root view for an ExerciseContent. It caps their
 * lengths, fills them from the model with bindData and copies trimmed text back with writeData.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.EditTextHelper;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseContent;

public class NoteTagsEditor {
    private View notesPanel;
    private EditText notesEdit;
    private TextView notesCounter;
    private EditText tagsEdit;

    /**
     * The root must contain the notes, counter and tags views; the views are looked up once here.
     */
    NoteTagsEditor(View root){
        notesPanel = root.findViewById(R.id.pnlTxtNotes);
        notesEdit = (EditText)root.findViewById(R.id.etxtNotes);
        notesCounter = (TextView)root.findViewById(R.id.txtNotesCounter);
        tagsEdit = (EditText)root.findViewById(R.id.etxtTags);
        // Notes are capped at the send limit and get a live counter with that same limit; tags are
        // capped at the chat limit.
        EditTextHelper.setMaxLength(notesEdit, ChatRestrictions.getSendLimit());
        EditTextHelper.bindCounter(notesEdit, notesCounter, ChatRestrictions.getSendLimit());
        EditTextHelper.setMaxLength(tagsEdit, ChatRestrictions.getChatLimit());
    }

    void setNotesHint(String notesLabel)
    {
        notesEdit.setHint(notesLabel);
    }

    void bindData(ExerciseContent exerciseContent){
        notesEdit.setText(exerciseContent.getNotes());
        tagsEdit.setText(exerciseContent.getTags());
    }

    public void writeData(ExerciseContent exerciseContent){
        // Surrounding whitespace is trimmed, so input of only spaces is stored as an empty string.
        exerciseContent.setNotes(notesEdit.getText().toString().trim());
        exerciseContent.setTags(tagsEdit.getText().toString().trim());
    }
}
