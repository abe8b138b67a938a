/*
 * Shows one system hint row in a chat list and keeps it in step with a LessonController. attach
 * makes that row the adapter's only source item and forces the NONE state; update then maps the
 * controller's status and state codes to a HintState. A state change rewrites the row's text and
 * outgoing flag in refreshHint and asks the adapter to refresh, while repeated updates with the
 * same state do nothing.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MessageAdapter2;
import com.zenvitor.language.android.chatitem.DefaultChatItem;
import com.zenvitor.language.android.chatitem.SystemChatItem;
import com.zenvitor.language.android.entities.LessonScheduleMode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.custom.AdvancedRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LessonHintPresenter {
    /**
     * May stay null, in which case update returns without changing the hint.
     */
    private LessonController controller;
    private MessageAdapter2 adapter;
    private AdvancedRecyclerView recycler;
    private SystemChatItem hintItem;
    private ProfileSession profile;

    public LessonHintPresenter(ProfileSession profile) {
        this.profile = profile;
    }

    public void setController(LessonController controller) {
        this.controller = controller;
    }

    /**
     * Created once and reused, so the list handed to the adapter and every later text change refer
     * to the same row.
     */
    private SystemChatItem getHintItem() {
        if (hintItem == null) {
            hintItem = new SystemChatItem(profile, -30);
            hintItem.setOutgoing(true);
        }
        return hintItem;
    }

    private List<DefaultChatItem> getItems() {
        List<DefaultChatItem> items = new ArrayList<>();
        items.add(getHintItem());
        return items;
    }

    public void attach(AdvancedRecyclerView recycler, MessageAdapter2 adapter) {
        this.recycler = recycler;
        this.adapter = adapter;
        // The adapter's source list holds only the hint row.
        this.adapter.setSourceItems(getItems());
        // Forced because state already starts as NONE, so an unforced change would skip the first
        // refresh.
        resetState();
    }

    public void resetState() {
        applyState(HintState.NONE, true);
    }

    public void update() {
        if (controller == null) {
            return;
        }

        int state = controller.getState();
        // Status 2 wins over every state code; only state 3 with a hinted controller shows the
        // record-phrase text, and every other case, including 3 without a hint, ends as NONE.
        if (controller.getStatus() == 2) {
            changeState(HintState.NONE);
        } else if (state == 3 && controller.isHinted()) {
            changeState(HintState.RECORD_PHRASE);
        } else if (state == 4) {
            changeState(HintState.NONE);
        } else if (state == 5) {
            changeState(HintState.NONE);
        } else {
            changeState(HintState.NONE);
        }
    }

    private void changeState(HintState newState) {
        applyState(newState, false);
    }

    private void applyState(HintState newState, boolean force) {
        // force lets resetState refresh even when the state is unchanged.
        if (this.state != newState || force) {
            this.state = newState;
            refreshHint();
        }
    }


    private HintState state = HintState.NONE;

    private void refreshHint() {
        switch (state) {
            // NONE only sets the row outgoing; text from an earlier state stays on the item.
            case NONE:
                getHintItem().setOutgoing(true);
                break;
            case RECORD_PHRASE:
                getHintItem().setText(ProgramAccess.getString(R.string.record_the_phrase_using_the_guide_below_dots));
                getHintItem().setOutgoing(false);
                break;
            case COOL_DOWN:
                LessonScheduleMode mode = LessonScheduleMode.fromCode(controller.getMode());
                LessonProgress currentLesson = controller.getCurrentLesson();
                if (currentLesson != null) {
                    // For the Mode2x1, Mode2x3 and Mode2x6 schedules the text gets the count of
                    // lessons done after the course id; other modes show only the course id.
                    switch (mode) {
                        case Mode2x1:
                        case Mode2x3:
                        case Mode2x6:
                            getHintItem().setText(String.format(ProgramAccess.getString(R.string.you_has_finished_day_mask_lesson_mask), currentLesson.getCourseId(), controller.getLessonsDone()));
                            break;
                        default:
                            getHintItem().setText(String.format(ProgramAccess.getString(R.string.you_has_finished_day), currentLesson.getCourseId()));
                            break;
                    }
                    getHintItem().setOutgoing(false);
                } else {
                    getHintItem().setOutgoing(true);
                }
                break;
        }
        // Before attach there is no adapter, so the item changes but nothing is redrawn.
        if (adapter != null) {
            adapter.refresh(true);
        }
    }


    private enum HintState {
        NONE,
        RECORD_PHRASE,
        COOL_DOWN
    }
}
