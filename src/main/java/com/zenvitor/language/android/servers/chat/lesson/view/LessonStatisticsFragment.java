/*
 * Shows lesson statistics in a dialog with a close button. setLesson must be called before the
 * view is created, because onCreateView hands the stored lesson (null otherwise) to
 * LessonStatisticsView together with this fragment as its click listener. Clicks come back to
 * onClick, which dismisses the dialog on the close id. The window is styled in onActivityCreated,
 * once the dialog exists.
 */
package com.zenvitor.language.android.servers.chat.lesson.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;
import com.zenvitor.language.android.ui.activities.HPDialogFragment;
import com.zenvitor.language.android.ui.view.LessonStatisticsView;

public class LessonStatisticsFragment extends HPDialogFragment implements View.OnClickListener {

    public static LessonStatisticsFragment newInstance() {
        return new LessonStatisticsFragment();
    }

    private LessonController lesson;
    private LessonStatisticsView statisticsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpWindow(getDialog());
    }

    /** The lesson dialogs' window: not cancelled outside, their animation, a transparent background. */
    static void setUpWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        // Without a window, only the touch-outside rule is applied.
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.LessonDialogFragmentTheme;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_lesson_statistics, container, false);
        statisticsView = new LessonStatisticsView(inflater, root, lesson, this);
        return root;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores the controller that onCreateView reads; a call made after the view exists does not
     * reach the view already built.
     */
    public void setLesson(LessonController lesson) {
        this.lesson = lesson;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.iVDialogClose:
                dismiss();
                break;
        }
    }
}
