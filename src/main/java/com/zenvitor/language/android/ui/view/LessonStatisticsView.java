/*
 * Fills an already inflated lesson statistics dialog from a LessonController. The constructor
 * looks up the child views, loads the two player avatars and the language icon, and writes the
 * role, schedule, start date and language texts. It also wires the close button to the caller's
 * listener. It then appends one row per lesson to the progress list: single-column teacher rows or
 * paired day rows, chosen by isTeacher. Both progress lists are sorted in place by lesson id
 * before any row is built.
 */
package com.zenvitor.language.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AvatarImageLoader;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.servers.chat.lesson.LessonProgress;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LessonStatisticsView {
	private LessonController lessonStats;
	private LayoutInflater inflater;
	private ViewGroup container;
	private ImageView firstPlayerIcon;
	private ImageView secondPlayerIcon;
	private ImageView languageIcon;
	private View studentCell;
	private LinearLayout progressList;
	/**
	 * Each loader is bound to one avatar icon through setView in bindIcons before it loads.
	 */
	private AvatarImageLoader firstDots;
	private AvatarImageLoader secondDots;
	
	public LessonStatisticsView(LayoutInflater inflater, ViewGroup container, LessonController lessonStats,
								View.OnClickListener cancelListener){
		firstDots = new AvatarImageLoader(true);
		secondDots = new AvatarImageLoader(true);
		this.lessonStats = lessonStats;
		this.container = container;
		this.inflater = inflater;
		// All lookups go through container, so the dialog layout must already hold views with
		// these ids when the constructor runs.
		progressList = ((LinearLayout) this.container.findViewById(R.id.lDataProgress));
		TextView tVMode = ((TextView) this.container.findViewById(R.id.tVStatisticsMode));
		TextView tVSchedule = ((TextView) this.container.findViewById(R.id.tVStatisticsSchedule));
		TextView tVStartedOn = ((TextView) this.container.findViewById(R.id.tVStatisticStarted));
		TextView tVLanguage = ((TextView) this.container.findViewById(R.id.tVStatisticLanguage));
		studentCell = this.container.findViewById(R.id.llStudentCell);
		firstPlayerIcon = ((ImageView) this.container.findViewById(R.id.iVFirstPlayer));
		secondPlayerIcon = ((ImageView) this.container.findViewById(R.id.iVSecondPlayer));
		languageIcon = ((ImageView) this.container.findViewById(R.id.iVLanguageIcon));
		bindIcons();

		tVMode.setText(this.lessonStats.getRoleLabel());
		tVSchedule.setText(this.lessonStats.getSchedule());
		tVStartedOn.setText(this.lessonStats.getStartedOn());
		tVLanguage.setText(this.lessonStats.getLanguage());
		container.findViewById(R.id.iVDialogClose).setOnClickListener(cancelListener);
		
		// Teachers get one column of student progress and the student cell is hidden; everyone
		// else gets paired teacher and student rows.
		if(lessonStats.isTeacher()){
			addTeacherCells();
			studentCell.setVisibility(View.GONE);
		}else{
			addStudentCells();
		}
	}

	private void bindIcons() {
		firstDots.setView(firstPlayerIcon);
		firstDots.load(lessonStats.getFirstPlayerAvatar());
		secondDots.setView(secondPlayerIcon);
		secondDots.load(lessonStats.getSecondPlayerAvatar());
		ImageLoaderHelper.displayUrl(lessonStats.getLanguageIconUrl(), languageIcon);
	}

	/**
	 * add progress for teacher (with icon teacher)
	 */
	private void addTeacherCells() {
		// The sort mutates the list returned by the controller, so that list must be modifiable or
		// Collections.sort throws.
		List<LessonProgress> students = lessonStats.getStudentProgress();
		sortByDay(students);
		// Builds one teacher row per student progress entry, in ascending lesson-id order.
		for (int i = 0, cnt = students.size(); i < (students.size() > cnt ? students.size() : cnt); i++) {
			LessonProgress student = i < students.size() ? students.get(i) : null;
			addTeacherDayCell(student);
		}
		progressList.invalidate();
	}

	/**
	 * add progress cell for student view
	 */
	private void addStudentCells() {
		List<LessonProgress> teacherDay = lessonStats.getTeacherProgress();
		List<LessonProgress> studentDay = lessonStats.getStudentProgress();
		sortByDay(teacherDay);
		sortByDay(studentDay);

		// Row i pairs the i-th teacher and i-th student entries after sorting, and a shorter list
		// yields null for its side. For example, 3 teacher and 2 student entries give 3 rows, and
		// the last row has a null student, which shows zero completed steps.
		for (int i = 0; i < (teacherDay.size() > studentDay.size() ? teacherDay.size() : studentDay.size()); i++) {
			LessonProgress teacher = i < teacherDay.size() ? teacherDay.get(i) : null;
			LessonProgress student = i < studentDay.size() ? studentDay.get(i) : null;
			addDayCell(teacher, student);
		}
		progressList.invalidate();
	}

	private void addDayCell(LessonProgress teacher, LessonProgress student){
		// Each row inflates a new cell, and both of its dot columns use the controller's step
		// count.
		StatisticsDayCell dayCell = new StatisticsDayCell(inflater, container);
		dayCell.setStepsCount(lessonStats.getStepsCount());
		dayCell.setSecondLesson(student);
		dayCell.setFirstLesson(teacher);
		// The label comes from the teacher entry when present, else from the student entry, so a
		// row missing one side still gets a label.
		dayCell.setLabel(describeLesson(teacher != null ? teacher : student));
		progressList.addView(dayCell.getView());
	}

	private void addTeacherDayCell(LessonProgress teacher){
		TeacherStatisticsCell teacherCell = new TeacherStatisticsCell(inflater, container);
		teacherCell.setStepsCount(lessonStats.getStepsCount());
		teacherCell.setLesson(teacher);
		teacherCell.setLabel(describeLesson(teacher));
		progressList.addView(teacherCell.getView());
	}

	private String describeLesson(LessonProgress progress){
		// Null gives an empty label; otherwise the course id and level are joined by " - ", so
		// course 4 at level 2 gives "4 - 2".
		return progress == null ? "" : progress.getCourseId() + " - " + progress.getLevel();
	}

	/**
	 * sort
	 */
	private void sortByDay(List<LessonProgress> students) {
		// Sorts in place in ascending lesson id, returning the difference of the two ids as the
		// comparison result.
		Collections.sort(students, new Comparator() {
			@Override
			public int compare(Object first, Object second) {
				return LessonComparator((LessonProgress) first, (LessonProgress) second);
			}

			public int LessonComparator(LessonProgress firstLesson, LessonProgress secondLesson) {
				return firstLesson.getLessonId() - secondLesson.getLessonId();
			}

		});
	}
}
