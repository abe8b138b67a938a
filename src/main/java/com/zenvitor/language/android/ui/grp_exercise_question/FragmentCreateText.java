/*
 * Edits a TextContent question through one EditText. bindQuestion fills the field from the
 * question, saveQuestion writes it back trimmed, and submit refuses text that is empty after
 * trimming.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.EditTextHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.grp_exercise_question.model.TextContent;

/**
 * Text editor whose input and counter both use ChatRestrictions.getSendLimit() as the cap.
 */
public abstract class FragmentCreateText extends FragmentCreatePost<TextContent> {
    EditText textInput;
    TextView counterText;

    @Override
    void bindViews(View view){
        super.bindViews(view);
        textInput = (EditText)view.findViewById(R.id.etxt1);
        counterText = (TextView)view.findViewById(R.id.txtCounter);
        EditTextHelper.setMaxLength(textInput, ChatRestrictions.getSendLimit());
        EditTextHelper.bindCounter(textInput, counterText, ChatRestrictions.getSendLimit());
    }

    @Override
    protected void submit(){
        // Saved first so the check below sees the current input. super.submit saves again, which
        // writes the same trimmed text.
        saveQuestion();
        if(checkTextNotEmpty()) {
            super.submit();
        }
    }

    private boolean checkTextNotEmpty(){
        TextContent vc = getQuestion();
        // Whitespace-only text such as three spaces trims to empty and is rejected with a toast.
        if(TextUtils.isEmpty(vc.getText().trim())) {
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.text_is_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    void bindQuestion(){
        // The parent binds the shared views first. textInput already exists because bindViews runs
        // before bindQuestion.
        super.bindQuestion();
        textInput.setText(getQuestion().getText());
    }

    @Override
    void saveQuestion(){
        TextContent vc = getQuestion();
        vc.setText(textInput.getText().toString().trim());
        super.saveQuestion();
    }

    /**
     * Nothing to refresh here, because bindQuestion already sets the text.
     */
    @Override
    void updateContent(){
    }
}
