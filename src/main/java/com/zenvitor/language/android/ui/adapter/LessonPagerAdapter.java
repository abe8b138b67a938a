/*
 * Builds a pager of phrase cards from a LessonController. loadLesson uses either the controller's
 * full lesson list or only its next lesson, sorts each lesson's phrases and creates one
 * FragmentPhraseHolder per phrase. The pager reads its pages from holders, while statuses keeps a
 * parallel code per phrase in the same order. loadLesson appends to both lists without clearing
 * them, so repeated calls add more pages.
 */
package com.zenvitor.language.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;
import com.zenvitor.language.android.servers.chat.lesson.LessonProgress;
import com.zenvitor.language.android.ui.adapter.lesson_pager.FragmentPhraseHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LessonPagerAdapter extends FragmentStatePagerAdapter {
	private List<FragmentPhraseHolder> holders = new ArrayList<>();
	private List<Integer> statuses = new ArrayList<>();

	public LessonPagerAdapter(FragmentManager fragment) {
		super(fragment);
	}

	@Override
	public Fragment getItem(int i) {
		return holders.get(i);
	}

	@Override
	public int getCount() {
		return holders.size();
	}

	public PhraseItem getPhrase(int i) {
		return holders.get(i).getPhrase();
	}

	public List<Integer> getStatuses() {
		return statuses;
	}

	public void loadLesson(LessonController controller) {
		try {
			List<LessonProgress> lessons;
			int controllerState = controller.getState();
			// states 4 and 7 use the controller's full lesson list
			if (controllerState == 4
					|| controllerState == 7)
				lessons = controller.getLessons();
			else {
				lessons = CollectionUtils.singletonList(controller.getNextLesson());
			}
			for (LessonProgress progress : lessons) {
				Map<?, PhraseItem> phrases = progress.getPhrases();
				if (phrases != null && phrases.size() > 0) {
					List<PhraseItem> phraseItemList = new ArrayList<>(
							phrases.values());
					sortByOrder(phraseItemList);
					for (int i = 0; i < phraseItemList.size(); i++) {
						FragmentPhraseHolder holder = FragmentPhraseHolder
								.newInstance();
						PhraseItem phrase = phraseItemList.get(i);
						// The setLessonState result is recorded in statuses (1 when true, 2
						// otherwise) and also passed as setPhrase's second parameter, which the
						// holder stores as learned. isLessonEnded fills the third parameter,
						// stored as reversed.
						boolean reversed = controller.setLessonState(
								phrase.getPosition(), progress);
						statuses.add(reversed ? 1 : 2);
						holder.setPhrase(phrase,
								reversed, controller
										.isLessonEnded(phrase
                                                .getPosition()));
						holders.add(holder);
					}
				}
			}
		} catch (Exception ex) {
			// A failure is only logged, and pages added before it stay in both lists.
			AppLogger.logThrowable(ex);
		}
	}

	/**
	 * Sorts ascending by getFontSize, so phrases with values 3, 1, 2 end up in the order 1, 2, 3.
	 */
	private void sortByOrder(List<PhraseItem> phraseItemList) {
		Collections.sort(phraseItemList, new Comparator<PhraseItem>() {
			@Override
			public int compare(PhraseItem o1, PhraseItem o2) {
				return compareOrder(o1, o2);
			}

			public int compareOrder(PhraseItem o1, PhraseItem o2) {
				return o1.getFontSize() - o2.getFontSize();
			}
		});
	}

}
