/*
 * Drives a swipeable pager of lesson phrases with a title, a dot indicator and a hold-to-record
 * button. Touches on the button go to a RecordHudController. When it reports a finished recording,
 * the file is attached to the phrase on the current page, that page and its dot are marked
 * complete on the profile's handler, and the pager moves on. Swiping updates the title and the
 * selected dot. setLesson loads the phrases and rebuilds the dots, and it must run before any
 * recording finishes, because the result listener reads the lesson.
 */
package com.zenvitor.language.android.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;
import com.zenvitor.language.android.ui.adapter.LessonPagerAdapter;
import com.zenvitor.language.android.ui.adapter.lesson_pager.FragmentPhraseHolder;

public class PhrasePagerView extends ServiceBase {
	private final View header;
	private LessonController lesson;
	private final TextView pageTitle;
	private final ViewPager pager;
	private final View recordButton;
	private final LessonPagerAdapter adapter;
	private final RecordHudController hud;
    private final PagerDots dots;

	public PhrasePagerView(Context ctx, View rootView, String lessonId, ProfileSession profile, FragmentManager fm) {
		super(profile);

		header = rootView.findViewById(R.id.lbs_header);
		pageTitle = (TextView) rootView.findViewById(R.id.phrasePageTitle);
		// The title is seeded for the first page because ViewPager does not call onPageSelected
		// for the initial page.
		pageTitle.setText(getPhraseTitle(0));
		pager = ((ViewPager) rootView.findViewById(R.id.pVPhrases));
		recordButton = rootView.findViewById(R.id.btnRecordPhrase);

		adapter = new LessonPagerAdapter(fm);
		// The HUD gets a null state listener and a provider whose icon is null, so its icon
		// updates are skipped and only the button background changes.
		hud = new RecordHudController(
				getProfile(),
				rootView.findViewById(R.id.viewHud),
				lessonId,
                createHudViewProvider(),
				null,
                createRecordResultListener());

        pager.setPageMargin(rootView.getResources().getDimensionPixelOffset(R.dimen.page_padding));
        // Keeps two pages on each side alive, so neighbouring phrase fragments are not recreated
        // while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        dots = new PagerDots(ctx, ((LinearLayout)rootView.findViewById(R.id.tPhraseDots)));
        pager.addOnPageChangeListener(createPageChangeListener());
        recordButton.setOnTouchListener(createRecordTouchListener());
	}

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pageTitle.setText(getPhraseTitle(position));
                dots.select(position);
			}
		};
    }

    private String getPhraseTitle(int index) {
		// Titles are 1-based: index 0 gives the phrase string followed by " 1".
		return ProgramAccess.getString(R.string.phrase) + " " + (index + 1);
	}

	private View.OnTouchListener createRecordTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event first calls performClick, then goes to the HUD. Returning true
				// consumes the gesture, so the button's own touch handling does not run.
				recordButton.performClick();
				hud.handleTouch(v, event);
				return true;
			}
		};
	}

    private RecordHudController.HudViewProvider createHudViewProvider() {
        return new RecordHudController.HudViewProvider() {
			@Override
			public View getButton() { return recordButton; }

			@Override
			public ImageView getIcon() { return null; }
		};
    }

	private RecordHudController.RecordResultListener createRecordResultListener () {
        return new RecordHudController.RecordResultListener() {
            @Override
            public void onRecordFinished(String file, int duration, String text, String textTrans) {
                // The record is attached to whichever phrase is showing when the result arrives.
                int current = pager.getCurrentItem();
                lesson.addRecord(file, duration, adapter.getPhrase(current));
                final int position = current;
                // UI updates for the finished page are posted to the profile's handler, using the
                // captured position and setting that page's dot to status 1.
                getProfileSession().getHandler().post(new Runnable() {
					@Override
					public void run() {
						((FragmentPhraseHolder) adapter.getItem(position)).showCompleteIcon();
						adapter.notifyDataSetChanged();
						dots.updateDot(position, 1);
					}
				});
                // Advances with animation to the next page; ViewPager clamps an index past the
                // end, so the last page stays put.
                pager.setCurrentItem(current != adapter.getCount() ? current + 1 : current, true);
            }
        };
	}

	public void setHeaderClickListener(View.OnClickListener listener) {
		header.setOnClickListener(listener);
	}

	public void setLesson(LessonController lesson) {
		this.lesson = lesson;
		adapter.loadLesson(this.lesson);
		adapter.notifyDataSetChanged();
        // Dots are rebuilt from the adapter's count and statuses after loading, so phrases that
        // were already completed show as such.
        dots.setup(adapter.getCount(), adapter.getStatuses());
	}
}
