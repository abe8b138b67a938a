/*
 * Base for a row holder that passes the user's check changes to a CheckValidator along with the
 * row position, and reverts any change the validator rejects. bind records the position and
 * redraws with events suppressed, so checks set while updating the view are not taken as user
 * input.
 */
package com.zenvitor.language.android.adapters.multiselect;

import android.view.View;
import android.widget.CompoundButton;

public abstract class SelectableViewHolder implements CompoundButton.OnCheckedChangeListener {

    private CheckValidator checkListener;
    private boolean suppressEvents;
    /**
     * Set on each bind, so a reused holder reports its current row.
     */
    private int position;

    public abstract View getItemView();

    public abstract void updateView(SelectableItem item, boolean checked, boolean disabled);

    public abstract void toggle();

    public void setCheckListener(CheckValidator listener) {
        checkListener = listener;
    }

    public void bind(SelectableItem item, int position, boolean isSelected, boolean disabled) {
        this.position = position;
        suppressEvents = true;
        updateView(item, isSelected, disabled);
        suppressEvents = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (suppressEvents)
            return;
        if (checkListener != null) {
            boolean validated = checkListener.validate(position, checked);
            if (!validated) {
                // Suppressed so that reverting the button does not call validate again with the
                // reversed value.
                suppressEvents = true;
                buttonView.setChecked(!checked);
                suppressEvents = false;
            }
        }
    }
}
