/*
 * Shared base for exercise settings panels. It finds an expand button, an options panel, an
 * element container and a bottom gradient panel in the given root view, and shows or hides the
 * options panel according to the settings' auto-advance flag. Subclasses build their toggle groups
 * through addOptions, fill them from a feed card and the settings in bindSettings, and write the
 * choices back in saveSettings.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.ToggleItem;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleGroup;
import com.zenvitor.language.android.help_classes.feed.FeedCard;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ExerciseContent;

public abstract class AdvancedOptionsBase {

    private final View rootView;
    private final TextView advancedButton;
    private final View advancedPanel;
    private final ViewGroup elementsPanel;
    private final View gradientBottomPanel;

    /**
     * Views are looked up once, so the root view must already contain all four ids. The casts
     * require btnAdvanced to be a TextView and pnlElements a ViewGroup.
     */
    public AdvancedOptionsBase(View rootView) {
        this.rootView = rootView;

        advancedButton = (TextView)this.rootView.findViewById(R.id.btnAdvanced);
        advancedPanel = this.rootView.findViewById(R.id.pnlAdvanced);
        elementsPanel = (ViewGroup)this.rootView.findViewById(R.id.pnlElements);
        gradientBottomPanel = this.rootView.findViewById(R.id.pnlGradiaentBottom);
    }

    /**
     * Any failure getting the input service or hiding the keyboard is logged and swallowed, so
     * toggling the panel never throws from here.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) ProgramAccess.getProgramController().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * The flag is flipped before refreshAdvanced so the redraw reads the new state. The keyboard
     * is hidden only when the panel has just opened.
     */
    protected void toggleAdvanced(ExerciseContent settings) {
        settings.setAutoAdvance(!settings.isAutoAdvance());
        refreshAdvanced(settings);
        if (settings.isAutoAdvance())
            hideKeyboard();
    }

    protected void refreshAdvanced(ExerciseContent settings) {
        TransitionSet trans = new TransitionSet();
        trans.addTransition(new ChangeBounds());
        trans.setDuration(200);
        // The delayed transition must begin before the visibility changes below, so the 200 ms
        // bounds animation of elementsPanel sees both the old and the new layout.
        TransitionManager.beginDelayedTransition(elementsPanel, trans);

        boolean isExtended = settings.isAutoAdvance();
        String advanceBtnText = ProgramAccess.getStringById(isExtended ? R.string.show_less_options : R.string.advanced_options);
        // The open state appends " -" to the show-less text and the closed state appends " +" to
        // the advanced-options text. The same flag also toggles the gradient panel.
        advanceBtnText = isExtended ? String.format("%s -", advanceBtnText) : String.format("%s +", advanceBtnText);
        advancedButton.setText(advanceBtnText);
        advancedPanel.setVisibility(isExtended ? View.VISIBLE : View.GONE);
        gradientBottomPanel.setVisibility(isExtended ? View.VISIBLE : View.GONE);
    }

    /**
     * Each item's check box is added to the group under the item's own position, so the numbers
     * given to ToggleItem are what subclasses pass to check and read back from getChecked.
     */
    protected void addOptions(ToggleGroup toggleGroup, ToggleItem ... items) {
        for (ToggleItem item : items)
            toggleGroup.addButton(item.getPosition(), item.getCheckBox());
    }

    /**
     * Subclasses call initViews from their constructor. bindSettings loads settings into the
     * views, and saveSettings copies the current choices back.
     */
    abstract void initViews();
    abstract void bindSettings(FeedCard feedCard, ExerciseContent settings);
    abstract void saveSettings(ExerciseContent settings);
}
