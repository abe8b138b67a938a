package com.zenvitor.language.android.ui.view.invite;

import com.zenvitor.language.android.entities.LessonScheduleMode;

public interface ScheduleListener {
	/**
	 * SchedulePicker also calls this straight from setListener with the first main mode.
	 */
	public void onScheduleSelected(LessonScheduleMode mode);
}
