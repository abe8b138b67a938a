/*
 * Base editor fragment for one exercise question whose content has type T, hosted by
 * ActivityEQCreateMain. onViewCreated takes the session from the activity, binds the shared
 * header, advanced-options and note/tag views, and copies the question into them; saveQuestion
 * copies edits back. Subclasses plug in through bindViews, createTypeView, updateContent and
 * submit. The Host receives the session when state is saved and the close request on back.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseContent;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseQuestion;

public abstract class FragmentCreatePost<T extends ExerciseContent> extends HPFragment implements View.OnClickListener {
    private ActivityEQCreateMain activity;
    private ExerciseQuestion session;
    private T question;
    private View backButton;
    private TextView headerText;
    private TextView advancedButton;
    private TextView postButton;
    private AdvancedOptionsBase typeView;
    private NoteTagsEditor inputView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        activity = (ActivityEQCreateMain)getActivity();
        // Order matters here: question must be set before bindViews, which reads its header, and
        // the views must exist before bindQuestion fills them.
        session = activity.reload();
        question = session.getContent();
        bindViews(view);
        bindQuestion();
        // On recreation updateContent is skipped, and only bindQuestion refreshes the views.
        if(savedInstanceState == null)
            updateContent();
    }

    void bindViews(View view){
        backButton = view.findViewById(R.id.btnBack);
        headerText = (TextView)view.findViewById(R.id.txtHeader);
        advancedButton = (TextView)view.findViewById(R.id.btnAdvanced);
        postButton = (TextView)view.findViewById(R.id.btnPost);
        backButton.setOnClickListener(this);
        advancedButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        headerText.setText(question.getHeader());
        // Each subclass supplies the advanced-options view; every question fragment shown returns
        // an SfsSettingsView.
        typeView = createTypeView(view, getProfileSession());
        inputView = new NoteTagsEditor(view);
    }

    abstract AdvancedOptionsBase createTypeView(View view, ProfileSession profile10);

    T getQuestion(){
        return question;
    }

    NoteTagsEditor getInputView(){
        return inputView;
    }

    abstract void updateContent();

    /**
     * Picks the card keyed by the session's state from the cards for its kind and media type.
     * SparseArray.get returns null when no card has that key.
     */
    FeedCard getSubType() {
        return FeedCards.getCards(session.getKind(), session.getMediaType()).get(session.getState());
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        saveQuestion();
        session.setContent(question);
        sendSession(session);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view){
        if(view.getId() == backButton.getId()){
            goBack();
        } else if(view.getId() == advancedButton.getId()){
            typeView.toggleAdvanced(question);
        } else if(view.getId() == postButton.getId()){
            submit();
        }
    }

    private void goBack(){
        saveQuestion();
        // getCallbacks may be null when no host is attached; the save still happens then, but
        // nothing closes.
        Host host = (Host)getCallbacks();
        if(host!= null)
            host.onCloseRequested();
    }

    private void sendSession(ExerciseQuestion session){
        Host host = (Host)getCallbacks();
        if(host != null)
            host.setSession(session);
    }

    /**
     * Saves the edits and then asks the activity to reload its content. Subclasses put their own
     * validation in front of this.
     */
    protected void submit() {
        saveQuestion();
        activity.reloadContent();
    }

    void bindQuestion(){
        T q = getQuestion();
        headerText.setText(q.getHeader());
        inputView.bindData(q);
        typeView.bindSettings(getSubType(), q);
        typeView.refreshAdvanced(getQuestion());
    }

    /**
     * Writes the note/tag input first and then the advanced settings, both into the same question
     * object.
     */
    void saveQuestion(){
        T q = getQuestion();
        inputView.writeData(q);
        typeView.saveSettings(q);
    }

    public interface Host extends HPFragment.FragmentCallbacks{
        public void onCloseRequested();

        public void setSession(ExerciseQuestion session);
    }
}
