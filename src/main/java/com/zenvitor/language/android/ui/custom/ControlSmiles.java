/*
 * Shows every smiley in SmileyRegistry.INSTANCE.smileys as a grid of images that fills this
 * layout, and reports the code of a tapped smiley to an OnSmileSelectListener. The constructor
 * builds the GridView once, with auto-fit stretched columns sized from resources, and attaches a
 * single lazily created SmileAdapter. The adapter reads the registry on each count and bind, so
 * the grid follows the registry's current list. setHeight only resizes the grid that initView has
 * already added.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.Smile;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;

public class ControlSmiles extends RelativeLayout {
    /**
     * Receiver of taps; it may stay null, and taps are then ignored.
     */
    private OnSmileSelectListener listener;
    private GridView gridView;
    private SmileAdapter adapter;

    public ControlSmiles(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        gridView = new GridView(getContext());
        gridView.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white));
        gridView.setColumnWidth((int)ProgramAccess.getAppContext().getResources().getDimension(R.dimen.choose_smile_size));
        gridView.setVerticalSpacing((int) ProgramAccess.getAppContext().getResources().getDimension(R.dimen.indent_6));
        gridView.setHorizontalSpacing((int) ProgramAccess.getAppContext().getResources().getDimension(R.dimen.indent_6));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        // getAdapterSmiles creates the adapter on first use and returns that same instance
        // afterwards, so the grid and the click handlers in getView share it.
        gridView.setAdapter(getAdapterSmiles());
        addView(gridView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(OnSmileSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSmileSelectListener {
        void onSmileSelected(String smile);
    }

    private SmileAdapter getAdapterSmiles() {
        if (adapter == null)
            adapter = new SmileAdapter();
        return adapter;
    }

    /**
     * Needs initView to have run, because the grid's layout params only exist after the addView
     * call there; requestLayout applies the new height.
     */
    public void setHeight(int height) {
        gridView.getLayoutParams().height = height;
        gridView.requestLayout();
    }

    private class SmileAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getSmile(position);
        }

        @Override
        public int getCount() {
            return SmileyRegistry.INSTANCE.smileys.size();
        }

        public Smile getSmile(int position) {
            return SmileyRegistry.INSTANCE.smileys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid hands back recycled views, so padding is set only when a new ImageView is
            // made; a recycled one already has it.
            if (convertView == null) {
                convertView = new ImageView(getContext());
                final int padding = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.smile_grid_spacing2);
                convertView.setPadding(padding, padding, padding, padding);
            }
            ((ImageView) convertView).setImageDrawable(getSmile(position).
                    loadDrawable(getContext(), ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.smile_grid_image_size2)));

            // The position is kept in the tag and read when the click happens, so a recycled view
            // that now shows another smiley reports that smiley, not the one it was first bound
            // to.
            convertView.setTag(Integer.valueOf(position));
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onSmileSelected(getAdapterSmiles().getSmile((Integer) view.getTag()).code);
                }
            });
            return convertView;
        }
    }
}
