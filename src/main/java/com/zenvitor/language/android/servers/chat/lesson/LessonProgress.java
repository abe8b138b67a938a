/*
 * Tracks progress through one lesson: keeps the lesson's course, level and ordered phrase ids with
 * a map of phrase data, and records which phrase ids were completed. filterPhrases can replace the
 * map with one keyed exactly by the lesson's ids, and isAllCompleted checks the completed set
 * against those ids.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import com.zenvitor.chat.lesson.LessonEntry;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LessonProgress {

	private int lessonId;
	private int courseId;
	private int level = 1;
	private List<Integer> phraseIds;
	private Map<Integer, PhraseItem> phrases;
	/**
	 * May hold ids that are not in the lesson; they are stored but never affect isAllCompleted.
	 */
	private Set<Integer> completed = new HashSet<Integer>();

	LessonProgress(LessonEntry lesson, Map<Integer, PhraseItem> phrases, int lessonId) {
		this.lessonId = lessonId;
		courseId = lesson.getCourseId();
		level = lesson.getLevel();
		phraseIds = lesson.getPhraseIds();
		this.phrases = phrases;
	}

	public int getCourseId(){
		return courseId;
	}

	public int getLevel() {
		return level;
	}

	public int getLessonId() {
		return lessonId;
	}

	public Map<Integer, PhraseItem> getPhrases() {
		AppLogger.logDebugMessage("Phrases count = " + phrases.size());
		return phrases;
	}

	public void markCompleted(int phraseId){
		completed.add(phraseId);
	}

	public Set<Integer> getCompleted(){
		return completed;
	}

	/**
	 * A null source keeps the current map. Otherwise the new map has one entry per lesson id, with
	 * null where the source lacks it; ids 1 and 2 against a source holding only 1 give {1: item,
	 * 2: null}.
	 */
	void filterPhrases(Map<Integer, PhraseItem> missing){
		if(missing == null)
			return;
		Map<Integer, PhraseItem> clean = new HashMap<Integer, PhraseItem>();
		for (int phraseId : phraseIds) {
			clean.put(phraseId, missing.get(phraseId));
		}
		phrases = clean;
	}

	public boolean isCompleted(int phraseId) {
		return completed.contains(phraseId);
	}

	/**
	 * An empty id list counts as all completed.
	 */
	public boolean isAllCompleted() {
		for (int i : phraseIds) {
			if (!completed.contains(i))
				return false;
		}
		return true;
	}
}
