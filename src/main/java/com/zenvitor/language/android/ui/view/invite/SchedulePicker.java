/*
 * Builds one button per main schedule mode in a row, keeps one selected, shows the chosen mode's
 * description and reports the mode to a ScheduleListener. The first button is selected while the
 * buttons are built, before any listener exists, so nothing is reported then; setListener then
 * sends mainModes[0] directly, so the listener starts with the same default.
 */
package com.zenvitor.language.android.ui.view.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.LessonScheduleMode;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.ArrayList;
import java.util.List;

public class SchedulePicker extends ServiceBase implements View.OnClickListener {

	private final TextView tVSummery;
	private final View view;
	private final LayoutInflater inflater;
	private final LinearLayout llSchedule;
	private final LinearLayout llDevInfo;
	private List<Button> buttonList = new ArrayList<Button>();
	private ScheduleListener listener;

	SchedulePicker(ProfileSession profile, LayoutInflater inflater, ViewGroup container) {
		super(profile);
		this.inflater = inflater;
		view = inflater.inflate(R.layout.invite_schedule_part,
				container, false);
		llSchedule = (LinearLayout) view
				.findViewById(R.id.llScheduleOptions);
		tVSummery = (TextView) view.findViewById(R.id.tVSummerySchedule);
		llDevInfo = (LinearLayout) view.findViewById(R.id.llScheduleDevOptions);
		
		populateOptions();
	}

	View getView() { return view; }
	
	private void populateOptions() {
		
		for (LessonScheduleMode mode : LessonScheduleMode.mainModes) {
			Button btn = createButton(mode);
			llSchedule.addView(btn);
		}
	}
	
	private Button createButton(LessonScheduleMode scheduleOption) {
		// Inflated without a parent, so layout params are set here: weight 1 shares the row width
		// evenly, margins are 5 pixels at each end, and the text size is 12 sp.
		Button btn = (Button) inflater.inflate(R.layout.btn_schedule_select, null, false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMarginEnd(5);
        lp.setMarginStart(5);
        btn.setLayoutParams(lp);
		btn.setText(LessonScheduleMode.formatSize(scheduleOption));
		btn.setTextSize(12);
		btn.setTag( scheduleOption );
		btn.setOnClickListener(this);
		// Only the first button is clicked here, before it joins buttonList, so its selected state
		// turns from false to true and the summary shows its description.
		if (buttonList.size() == 0) {
			onClick(btn);
		}
		buttonList.add(btn);
		return btn;
	}

	@Override
	public void onClick(View v) {
		// Every option button has the id btnScheduleSelector, and the mode is read from its tag.
		switch (v.getId()) {
			case R.id.btnScheduleSelector:
				LessonScheduleMode scheduleType = (LessonScheduleMode) v.getTag();
				tVSummery.setText(LessonScheduleMode.getDescription(scheduleType));
				// All buttons are cleared first, so the toggle below always leaves the tapped
				// button selected, even when it was already selected.
				for (int i = 0; i < buttonList.size(); i++) {
					buttonList.get(i).setSelected(false);
				}
				v.setSelected(!v.isSelected());
				if (listener != null)
					listener.onScheduleSelected(scheduleType);
				break;
		}
	}

	public void setListener(ScheduleListener listener) {
		this.listener = listener;
		// The listener must be non-null, since it is called at once with the first main mode.
		this.listener.onScheduleSelected(LessonScheduleMode.mainModes[0]);
	}
}
