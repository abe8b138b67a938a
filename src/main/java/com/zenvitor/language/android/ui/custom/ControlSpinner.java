/*
 * A spinner-like control: when closed it shows the adapter's drop-down view for the selected
 * position inside this layout, and a click opens a dialog that lists the same adapter, where an
 * item click selects it and dismisses the dialog. While the adapter is null or empty, a loading
 * animation is shown instead. A DataSetObserver registered in setAdapter redraws the selected item
 * whenever the data changes. The dialogOpen flag and the dialog field keep one dialog open at a
 * time and are cleared by the dismiss listener. The click listener is only attached in
 * onFinishInflate, so a control built in code does not open the dialog on its own.
 */
package com.zenvitor.language.android.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;

/**
 * Spinner
 */
public class ControlSpinner extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    public interface OnItemSelectListener {
        void onItemSelected(int position, Object object);
    }

    /**
     * Selected adapter position, or -1 for none; every setAdapter call resets it to -1.
     */
    private int selection;
    private String header;
    private DialogHolder dialog;
    private boolean dialogOpen;
    private ControlSpriteAnimator progress;
    private BaseAdapter adapter;
    private OnItemSelectListener itemSelectListener;
    private View bottomView;
    private DataSetObserver dataSetObserver;

    public ControlSpinner(Context context) {
        super(context);
    }

    public ControlSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Created once and reused. Its size is fixed at the first call as 80% of the control's current
     * height: a 50 px tall control gives a 40 px square, centred in the layout.
     */
    private ControlSpriteAnimator getProgress() {
        if (progress == null) {
            progress = new HPControlSpriteAnimator(getContext());
            progress.setProgressStyle(SpriteAnimatorPreset.create(SpriteAnimatorPreset.SpritePreset.HP_LOADING_CIRCLE));
            final int targetSize = (int) (getHeight() * 0.8f);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(targetSize, targetSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progress.setLayoutParams(layoutParams);
        }
        return progress;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
    }

    /**
     * Clears any item view that is shown before adding the animator, so the two are never shown
     * together.
     */
    private void showProgress() {
        removeAllViews();
        addView(getProgress());
        getProgress().start();
    }

    public void setBottomView(View view) {
        bottomView = view;
    }

    /**
     * Changing the adapter drops the selection and detaches the observer from the old adapter, so
     * that adapter no longer redraws this view. It also closes an open dialog that still lists the
     * old data.
     */
    public void setAdapter(final BaseAdapter adapter) {
        selection = -1;
        if (this.adapter != null && dataSetObserver != null)
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        this.adapter = adapter;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            dialogOpen = false;
        }
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    removeAllViews();
                    // The bounds check covers a selection left past the end after items were
                    // removed. In that case the view stays cleared, or shows the loading animation
                    // if the list is now empty.
                    if (selection != -1 && selection < ControlSpinner.this.adapter.getCount())
                        addView(ControlSpinner.this.adapter.getDropDownView(selection, null, null),
                                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    updateEmptyState();
                }
            });
        updateEmptyState();
    }

    /**
     * Only ever switches to the loading state; setSelection or the observer leaves it by replacing
     * the views.
     */
    private void updateEmptyState() {
        if (this.adapter == null || this.adapter.getCount() == 0)
            showProgress();
    }

    /**
     * Positions at or past the end are ignored. An accepted position replaces the shown view and
     * notifies the listener, even when it equals the current selection.
     */
    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() <= position)
            return;
        selection = position;
        removeAllViews();
        addView(adapter.getDropDownView(selection, null, null), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (itemSelectListener != null)
            itemSelectListener.onItemSelected(selection, adapter.getItem(selection));
    }

    public int getSelection() {
        return selection;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public Object getSelectedItem() {
        if (adapter == null || selection < 0)
            return null;
        return adapter.getItem(selection);
    }

    @Override
    public void onClick(View view) {
        // A click is ignored when there is nothing to choose from or a dialog is already open.
        if (adapter == null || adapter.getCount() == 0 || dialogOpen)
            return;
        // The dialog is shown on the current activity from the program controller; without one,
        // nothing opens and dialogOpen stays false.
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;
        dialogOpen = true;

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //ListView
        ListView list = new ListView(getContext());
        list.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Marks the current choice in the single-choice list.
        list.setItemChecked(selection, true);
        LinearLayout.LayoutParams listLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the list whatever height is left next to bottomView in the vertical
        // layout.
        listLayout.weight = 1;
        list.setLayoutParams(listLayout);
        linearLayout.addView(list);

        if (bottomView != null) {
            // A view can have only one parent, so bottomView is removed from the layout of an
            // earlier dialog before it is added here; otherwise addView would throw.
            ViewParent oldParent = bottomView.getParent();
            if (oldParent != null)
                ((ViewGroup)oldParent).removeView(bottomView);
            linearLayout.addView(bottomView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        final DialogView dialogView = new DialogView(getContext());
        dialogView.setContent(linearLayout);
        dialogView.setButton(1, getContext().getString(R.string.cancel), null);

        if (!StringUtils.isEmpty(header))
            dialogView.setTitle(header);

        dialog = DialogHelper.showDialogView(activity, dialogView);
        // Clearing both fields on any dismissal is what lets the next click open a new dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogOpen = false;
                ControlSpinner.this.dialog = null;
            }
        });
    }

    //region AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // setSelection updates the closed view and notifies the listener before the dialog is
        // dismissed.
        setSelection(i);
        if (dialog != null)
            dialog.dismiss();
    }
//endregion
}
