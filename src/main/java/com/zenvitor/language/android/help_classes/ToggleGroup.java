/*
 * Makes a set of CompoundButtons act as a single choice. addButton registers this group as each
 * button's check listener and tags the button with its position. When one button becomes checked,
 * the rest are unchecked and the SelectionListener gets the group's random UUID id and that
 * position.
 */
package com.zenvitor.language.android.help_classes;

import android.util.SparseArray;
import android.widget.CompoundButton;

import com.zenvitor.language.android.R;

import java.util.UUID;

public class ToggleGroup implements CompoundButton.OnCheckedChangeListener {

    public static interface SelectionListener {
        void onSelected(String groupId, int pos);
    }

    private SparseArray<CompoundButton> buttons = new SparseArray<CompoundButton>();
    /**
     * -1 until some button is first checked; unchecking the selected button leaves it unchanged.
     */
    private int checkedIndex = -1;
    private SelectionListener listener;
    private final String id;

    public ToggleGroup() {
        this.id = UUID.randomUUID().toString();
    }

    public ToggleGroup setListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public String getId() {
        return id;
    }

    public void addButton(int pos, CompoundButton button) {
        button.setOnCheckedChangeListener(this);
        button.setTag(R.id.btn, pos);
        buttons.put(pos, button);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other buttons calls back here with isChecked false, which this guard
        // ignores, so the loop does not recurse.
        if (isChecked) {
            checkedIndex = (int) buttonView.getTag(R.id.btn);
            for (int i = 0; i < buttons.size(); i++) {
                CompoundButton button = buttons.valueAt(i);
                button.setChecked((int) button.getTag(R.id.btn) == checkedIndex);
            }

            if (listener != null)
                listener.onSelected(id, checkedIndex);
        }
    }

    public void check(int pos) {
        // The button at pos must have been added, or get returns null; checking it runs
        // onCheckedChanged, which updates checkedIndex.
        if (checkedIndex != pos)
            buttons.get(pos).setChecked(true);
    }

    public int getChecked() {
        return checkedIndex;
    }
}
