/*
 * Drives a lesson panel's header text, buttons and phrase panel from a LessonController's numeric
 * state and status. setLesson registers lessonListener under a fixed key and resumes the lesson.
 * Each lesson callback then resets the header buttons, and most of them call updateViews to work
 * out visibility again. A Handler posts refreshRunnable once a second while the state is 4, which
 * refreshes a countdown to the lesson start time. release must be called to drop the listener and
 * any pending tick.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.lesson.LessonCallback;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;
import com.zenvitor.language.android.servers.chat.lesson.LessonHintPresenter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LessonPanelController {
    private final View rootView;
    private Activity activity;
    private LessonController lesson;
    private View.OnClickListener clickListener;
    private View phrasePanel;
    private View createLessonButton;
    private final View doNowButton;
    private final View statisticsButton;
    private TextView headerText;
    private TextView headerActiveText;
    private LessonHintPresenter listener;

    /**
     * new Handler() binds to the Looper of the thread that builds this controller, so that thread
     * must have one; every tick runs there.
     */
    private Handler handler = new Handler();
    /**
     * Reschedules itself: it updates the countdown and, while the state is still 4, calls
     * startTimer to post the next run one second later; any other state ends the loop.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateCooldownText();
            LessonController lesson = getLesson();
            if (lesson.getState() == 4) {
                startTimer();
            }
        }
    };

    /**
     * Each callback runs super first and then resets the header. onLessonWaiting (state 4) also
     * starts the one-second timer.
     */
    private LessonCallback lessonListener = new LessonCallback() {

        @Override
        public void onLessonReset() {
            super.onLessonReset();
            updateHeaderState(false);
            updateViews();
        }

        @Override
        public void onLessonStarted() {
            super.onLessonStarted();
            updateHeaderState(true);
            updateViews();
        }

        // startTimer writes getLabel(true) to the header, but updateViews runs after it and, when
        // the state is not 8, replaces that text with getLabel(false).
        @Override
        public void onLessonWaiting() {
            super.onLessonWaiting();
            updateHeaderState(false);
            startTimer();
            updateViews();
        }

        @Override
        public void onLessonUpdated() {
            super.onLessonUpdated();
            updateHeaderState(false);
            updateViews();
        }

        @Override
        public void onLessonStopped() {
            super.onLessonStopped();
            updateHeaderState(false);
            updateViews();
        }

        // Only hides the phrase panel and the create and statistics buttons; the do-now button and
        // header text stay as they are.
        @Override
        public void onLessonReview() {
            super.onLessonReview();
            phrasePanel.setVisibility(View.GONE);
            createLessonButton.setVisibility(View.GONE);
            statisticsButton.setVisibility(View.GONE);
        }

        // Unlike the other callbacks this one skips updateViews, so the visibility left by
        // updateHeaderState(false) stands: create is hidden and statistics is shown.
        @Override
        public void onLessonClosed() {
            super.onLessonClosed();
            SpannableString source = new SpannableString(ProgramAccess.getString(R.string.check_back_later_bold));
            // The resource string is run through SpanFormatter with the color-tag pattern and
            // parser, and the result is shown with a single-space title and an OK button.
            SpannableStringBuilder spannable = SpanFormatter.format(source, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
            DialogHelper.showSpannableMessage(activity, " ", spannable, ProgramAccess.getString(R.string.ok));
            updateHeaderState(false);
        }
    };

    /**
     * Looks up the views once; only the do-now button gets the external click listener.
     */
    public LessonPanelController(Activity activity, View rootView, LessonController lesson, View.OnClickListener clickListener) {
        this.activity = activity;
        this.rootView = rootView;
        this.lesson = lesson;
        this.clickListener = clickListener;

        this.doNowButton = this.rootView.findViewById(R.id.btnDoNow);
        this.phrasePanel = rootView.findViewById(R.id.lesson_phrase_panel);
        this.createLessonButton = rootView.findViewById(R.id.btnCreateLesson);
        this.statisticsButton = rootView.findViewById(R.id.btnStatistics);
        this.headerText = (TextView) this.rootView.findViewById(R.id.txtHeader);
        this.headerActiveText = (TextView) this.rootView.findViewById(R.id.txtHeaderActive);

        this.doNowButton.setOnClickListener(this.clickListener);
    }

    private LessonController getLesson() {
        return lesson;
    }

    /**
     * Sets the create/statistics pair and clears the countdown line; callbacks that then call
     * updateViews override this visibility.
     */
    private void updateHeaderState(boolean active) {
        setButtonsVisible(active);
        headerActiveText.setText("");
    }

    /**
     * The key passed here must match the one in release, since removeListener finds the listener
     * by that key.
     */
    public void setLesson(LessonController lesson) {
        this.lesson = lesson;
        this.lesson.resumeLesson("Chat Lessson", lessonListener);
    }

    /**
     * Removes the listener only when a lesson is set, and always cancels a pending tick so
     * refreshRunnable stops.
     */
    public void release() {
        if (this.lesson != null) {
            this.lesson.removeListener("Chat Lessson");
        }
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * The two buttons are always shown opposite to each other: active shows create and hides
     * statistics, inactive does the reverse.
     */
    private void setButtonsVisible(boolean active) {
        createLessonButton.setVisibility(active
                ? View.VISIBLE
                : View.GONE);

        statisticsButton.setVisibility(active
                ? View.GONE
                : View.VISIBLE);
    }

    public void updateViews() {
        LessonController lesson = getLesson();
        int state = lesson.getState();
        // Here state 8 counts as active and state 2 as cooldown, and state 4 hides the do-now
        // button; getLesson must not be null.
        boolean isLessonActive = (state == 8);
        boolean isCoolDown = (state == 2);

        createLessonButton.setVisibility(isLessonActive
                ? View.VISIBLE
                : View.GONE);
        // The phrase panel hides when the lesson is active, in cooldown, or has status 2; for
        // example, state 5 with status 2 still hides it.
        phrasePanel.setVisibility((isLessonActive || isCoolDown || (lesson.getStatus() == 2)) ? View.GONE : View.VISIBLE);
        statisticsButton.setVisibility((isLessonActive || isCoolDown)
                ? View.GONE
                : View.VISIBLE);
        doNowButton.setVisibility((state == 4)
                ? View.GONE
                : View.VISIBLE);

        // While the lesson is active the header keeps the text it already had; otherwise it shows
        // the label with the flag false.
        if (!isLessonActive) {
            headerText.setText(lesson.getLabel(false));
        }

        // The optional presenter set through setLessonListener is told to update after every
        // recompute.
        if (listener != null) {
            listener.update();
        }
    }

    /**
     * Hides the same three views as onLessonReview; a later updateViews call sets them again from
     * the state.
     */
    public void hideAll() {
        phrasePanel.setVisibility(View.GONE);
        createLessonButton.setVisibility(View.GONE);
        statisticsButton.setVisibility(View.GONE);
    }

    private void startTimer() {
        // Each call replaces any pending run. removeCallbacks in release clears it.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000);
        // While the timer runs, the header shows the label with the flag true.
        headerText.setText(getLesson().getLabel(true));
    }

    private void updateCooldownText() {
        LessonController lesson = getLesson();
        if (lesson != null) {

            // Fills the header only when it is empty, keeping any text already there.
            if (StringUtils.isEmpty(headerText.getText())) {
                headerText.setText(getLesson().getLabel(true));
            }

            // With no start time, the countdown line shows the unknown string.
            Date lessonStartDate = lesson.getStartTime();
            if (lessonStartDate != null) {

                Calendar startTime = Calendar.getInstance();
                startTime.setTime(lessonStartDate);

                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(DateUtils2.nowMillis());

                if (startTime.after(now)) {
                    // The remaining milliseconds are split into hours, minutes and seconds for the
                    // resource mask; for example, 3,723,000 ms gives 1, 2 and 3. Hours do not
                    // wrap, so 25 hours shows as 25.
                    long difference = startTime.getTimeInMillis() - now.getTimeInMillis();
                    now.setTimeInMillis(difference);

                    headerActiveText.setText(String.format(Locale.US
                            , ProgramAccess.getString(R.string.in_lesson_cool_down_mask)
                            , difference / (60 * 60 * 1000)
                            , (difference / (60 * 1000)) % 60
                            , (difference / 1000) % 60));
                } else {
                    // Once the start time is equal to or earlier than now, the line shows the
                    // available string.
                    headerActiveText.setText(ProgramAccess.getString(R.string.available));
                }
            } else {
                headerActiveText.setText(ProgramAccess.getString(R.string.unknown));
            }
        }
    }

    /**
     * The presenter gets update() at the end of each updateViews call; passing null turns this
     * off.
     */
    public void setLessonListener(LessonHintPresenter listener) {
        this.listener = listener;
    }

}
