package com.zenvitor.language.android.servers.chat.lesson.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;
import com.zenvitor.language.android.ui.activities.HPDialogFragment;
import com.zenvitor.language.android.ui.view.PhrasePagerView;

/**
 * Dialog with the phrases of the lesson given to setLesson (PhrasePagerView): the user holds the
 * record button to record each phrase. The header closes it. Touches outside do not cancel it.
 *
 * Written from its caller (FragmentChatLesson) and PhrasePagerView; the original is not in the
 * sources.
 */
public class LessonDialogPhraseFragment extends HPDialogFragment implements View.OnClickListener {

    /** Told when the dialog goes away, however it was closed. */
    public interface DismissListener {
        void onDismiss();
    }

    private static final String ARG_CHAT_ID = "ChatId";

    public static LessonDialogPhraseFragment newInstance(String chatId) {
        LessonDialogPhraseFragment fragment = new LessonDialogPhraseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHAT_ID, chatId);
        fragment.setArguments(args);
        return fragment;
    }

    private LessonController lesson;
    private DismissListener dismissListener;
    private PhrasePagerView phraseView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LessonStatisticsFragment.setUpWindow(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lesson_dialog_phrase, container, false);
        String chatId = getArguments() == null ? null : getArguments().getString(ARG_CHAT_ID);
        phraseView = new PhrasePagerView(getActivity(), root, chatId, getProfile(), getChildFragmentManager());
        phraseView.setHeaderClickListener(this);
        // The lesson must be set before the view is created; without one the pager stays empty.
        if (lesson != null)
            phraseView.setLesson(lesson);
        return root;
    }

    public void setLesson(LessonController lesson) {
        this.lesson = lesson;
        if (phraseView != null && lesson != null)
            phraseView.setLesson(lesson);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
