/*
 * Seek bar for choosing a level from 1 to 10; it shows the level as a number and reports it to a
 * LevelListener on every progress change. It can inflate its own layout or bind to a layout that
 * already exists.
 */
package com.zenvitor.language.android.ui.view.invite;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class LevelPicker {

	private SeekBar sBLevel;
	private TextView tVLevel;
	private LevelListener listener;
	private View view;
	
	LevelPicker(ViewGroup parent, LayoutInflater inflater) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.invite_level_picker, parent,
				false);
		bindViews(view);
	}

	public LevelPicker(ViewGroup view) {
		bindViews(view);
	}

	private void bindViews(ViewGroup view) {
		// The level controller found in the given group becomes the view that getView and both
		// visibility setters act on.
		this.view = view.findViewById(R.id.rLLevelController);
		tVLevel = (TextView) this.view.findViewById(R.id.tVLevelShow);
		sBLevel = (SeekBar) this.view.findViewById(R.id.sBLevelPicker);
		// Starts at progress 0, shown as 1; with max 9, progress 0 to 9 maps to levels 1 to 10.
		// The change listener is attached last, so this setup does not notify.
		tVLevel.setText(String.valueOf(1));
		sBLevel.setProgress(0);
		sBLevel.setMax(9);
		sBLevel.getThumb().setColorFilter(ProgramAccess.getColor(R.color.lrp_purple2), PorterDuff.Mode.SRC_ATOP);
		sBLevel.getProgressDrawable().setColorFilter(ProgramAccess.getColor(R.color.lrp_purple2), PorterDuff.Mode.MULTIPLY);
		sBLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 4 is shown and reported as level 5.
				int level = progress + 1;
				tVLevel.setText(String.valueOf(level));
				if (listener != null)
					listener.onLevelChanged(level);
			}
		});
	}
	
	
	public void setListener(LevelListener listener) {
		this.listener = listener;
	}
	
	public View getView() {
		return view;
	}
	
	public void setLevel(int level) {
		// The value is used as raw progress; when it differs from the current progress,
		// onProgressChanged runs and reports progress + 1.
		sBLevel.setProgress(level);
	}

	public void setVisible(boolean visible) {
		view.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}
}
