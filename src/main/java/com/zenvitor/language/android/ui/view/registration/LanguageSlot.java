/*
 * One tappable language row made of a flag, a label and an optional cross. Tapping the row opens a
 * BottomSheetPicker and hands the sheet view to the SlotListener through onOpen. The slot acts as
 * the picker's listener and relays picks, confirmations and cancels to the SlotListener, tagged
 * with its key. The cross removes the row view and reports the picker's current item. The setters
 * return this so they can be chained during construction.
 */
package com.zenvitor.language.android.ui.view.registration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.custom.SectionalListView;

public class LanguageSlot<T extends LanguageLabel> implements View.OnClickListener, BottomSheetPicker.PickerListener {
    private final ImageView flag;
    private final TextView label;
    private final BottomSheetPicker picker;
    private final View mainView;
    private final View slotView;
    /**
     * The slot type passed back on every listener call; LanguageSelector creates slots with
     * "language_native" or "language_learning".
     */
    private final String key;
    private final SlotListener listener;
    private ImageView cross;
    private String title;
    private boolean addMode;

    public interface SlotListener<T extends LanguageLabel> {
        void onOpen(View view);

        void onItemChosen(String key, T item);

        void onRemoved(String key, LanguageItem item);

        void onCleared(String message);

        SectionalListView.SectionalListAdapter getAdapter(String key);

        void refresh();

        void onLanguageConfirmed(LanguageItem item);
    }

    public LanguageSlot(String key, View root, SlotListener listener) {
        this.listener = listener;
        this.key = key;
        this.slotView = root;
        mainView = root.findViewById(R.id.rLMainView);
        flag = (ImageView) root.findViewById(R.id.iVFlag);
        label = (TextView) root.findViewById(R.id.tVMainText);
        cross = (ImageView) root.findViewById(R.id.btnCross);

        picker = new BottomSheetPicker();

        mainView.setOnClickListener(this);
        cross.setOnClickListener(this);
    }

    /**
     * A null item is ignored; otherwise the label turns black and shows the item's search text,
     * and the item loads its own flag.
     */
    public void showItem(LanguageLabel item) {
        if (item == null)
            return;

        showText(item.getSearchText());
        item.loadFlag(getFlagView());
    }

    /**
     * Stored on the picker, which uses it to prefill the add panel and as the item reported when
     * the row is removed.
     */
    public void setCurrentItem(LanguageItem item) {
        picker.setCurrentItem(item);
    }

    public LanguageSlot setText(String text) {
        label.setText(text);
        return this;
    }

    public LanguageSlot setFlag(int drawableId) {
        flag.setImageResource(drawableId);
        return this;
    }

    public LanguageSlot setTitle(String title) {
        this.title = title;
        return this;
    }

    public LanguageSlot showCross() {
        cross.setVisibility(View.VISIBLE);
        return this;
    }

    public LanguageSlot setAddMode() {
        this.addMode = true;
        return this;
    }

    public void setPresetRating(int presetRating) {
        if (picker == null)
            return;
        picker.setPresetRating(presetRating);
    }

    private void showText(String text) {
        label.setTextColor(ProgramAccess.getColor(R.color.black));
        label.setText(text);
    }

    private SlotListener getListener() {
        return listener;
    }

    private ImageView getFlagView() {
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rLMainView:
                openPicker();
                break;
            case R.id.btnCross:
                ((ViewGroup) (slotView)).removeView(mainView);
                getListener().onRemoved(key, picker.getCurrentItem());
                break;
        }
    }

    /**
     * The title and add mode must be set before this call, because show reads them each time.
     */
    protected void openPicker() {
        picker.show(mainView, title, addMode, this);
        getListener().onOpen(picker.getSheetView());
    }

    @Override
    public void onCancel() {
        getListener().refresh();
    }

    @Override
    public SectionalListView.SectionalListAdapter getAdapter() {
        return getListener().getAdapter(key);
    }

    @Override
    public void onItemPicked(LanguageLabel item) {
        if (item == null)
            return;
        showItem(item);
        getListener().onItemChosen(key, item);
    }

    /**
     * True removes the row view before refreshing; false only refreshes.
     */
    @Override
    public void setAddPanelVisible(boolean visible) {
        if (visible)
            ((ViewGroup) slotView).removeView(mainView);
        getListener().refresh();
    }

    @Override
    public void onLanguageSet(LanguageItem item) {
        // The row shows the item's inner language rather than the item itself, while the listener
        // gets the full item even when it is null.
        if (item != null)
            showItem(item.getLanguage());
        getListener().onLanguageConfirmed(item);
    }
}
