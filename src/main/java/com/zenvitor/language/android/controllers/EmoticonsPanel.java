/*
 * Lazily builds a paged emoticon grid with a row of page-indicator images under it. The adapter is
 * created once and reports selections, backspace and page-count changes back here. A page-count
 * change rebuilds the indicators, and a page selection only repaints them. When the pager's size
 * changes, the grid is resized and the adapter is reattached. refreshEmoticons turns the recent
 * page on or off, and updateHeight sets the content height to the keyboard height from the size
 * provider.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.ControlViewPager;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.EmoticonPagerAdapter;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.smiles.RecentSmiles;

public class EmoticonsPanel {
	private Context context;
	private View contentView;
	private View emoticonsView;
	private ControlViewPager emoticonsPager;
	private LinearLayout dotsPanel;
	private EmoticonPagerAdapter emoticonAdapter;
	private EmoticonListener listener;
	/**
	 * Stays null until the first page-count report, and after that tracks whether the recent page
	 * is present. Each switch between the two states sends the pager back to page 0.
	 */
	private Boolean recentSelected;
	private KeyboardListener sizeProvider;

	public EmoticonsPanel(Context context, KeyboardListener sizeProvider) {
		this.context = context;
		this.sizeProvider = sizeProvider;
	}

	public void setListener(EmoticonListener listener) {
		this.listener = listener;
	}

	private EmoticonPagerAdapter getEmoticonAdapter() {
		if (emoticonAdapter == null) {
			emoticonAdapter = createEmoticonAdapter();
		}
		return emoticonAdapter;
	}

	private EmoticonPagerAdapter createEmoticonAdapter() {
		return new EmoticonPagerAdapter(context, new EmoticonPagerAdapter.Listener() {
			@Override
			public void onEmoticonSelected(String emoticon) {
				if (listener != null)
					listener.onEmoticonSelected(emoticon);
			}

			@Override
			public void onBackspace() {
				if (listener != null)
					listener.onRecentClear();
			}

			@Override
			public void onPagesChanged(int pages, boolean isRecent) {
				// Reports that arrive before getView has built the pager are ignored; the dots are
				// built once the view exists.
				if (emoticonsPager != null) {
					if (recentSelected == null) {
						recentSelected = isRecent;
					} else if (recentSelected != isRecent) {
						recentSelected = isRecent;
						// Adding or removing the recent page shifts every page, so the old
						// position would point at a different grid.
						emoticonsPager.setCurrentItem(0);
					}
					rebuildDots(pages, isRecent);
				}
			}
		});
	}

	public View getView() {
		if (emoticonsView == null) {
			emoticonsView = LayoutInflater.from(context).inflate(R.layout.layout_pager_emoticons, null);
			contentView = emoticonsView.findViewById(R.id.viewContent);
			dotsPanel = (LinearLayout) contentView.findViewById(R.id.pagingDotsPanel);
			emoticonsPager = (ControlViewPager) contentView.findViewById(R.id.pagerEmoticons);
			emoticonsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// An offset of 1 tells updateDots that child 0 is the recent icon and not a
					// plain dot.
					updateDots(position, getEmoticonAdapter().isRecentsShown() ? 1 : 0);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			emoticonsPager.setListener(new ControlViewPager.SizeListener() {
				@Override
				public void onSizeChanged(final int w, int h) {
					// The grid is sized from the pager's width and height at the time the delayed
					// task runs, not from the w and h passed in. The pager stays invisible while
					// the adapter is swapped.
					emoticonsPager.postDelayed(new Runnable() {
						@Override
						public void run() {
							emoticonsPager.setVisibility(View.INVISIBLE);
							getEmoticonAdapter().setGridSize(emoticonsPager.getWidth(), emoticonsPager.getHeight());
							emoticonsPager.setAdapter(getEmoticonAdapter());
							emoticonsPager.setVisibility(View.VISIBLE);
							updateDots(emoticonsPager.getCurrentItem(), getEmoticonAdapter().isRecentsShown() ? 1 : 0);
						}
					}, 50);
				}
			});
			// Before the first layout pass a view reports a width and height of 0, so the size
			// listener above repeats this step once real dimensions arrive.
			getEmoticonAdapter().setGridSize(emoticonsPager.getWidth(), emoticonsPager.getHeight());
			emoticonsPager.setAdapter(getEmoticonAdapter());
			updateDots(emoticonsPager.getCurrentItem(), getEmoticonAdapter().isRecentsShown() ? 1 : 0);
		}

		return emoticonsView;
	}

	/**
	 * Child i stands for page i. With an offset of 1, the recent icon at child 0 is lit only on
	 * page 0, and plain dots start at index 1. Example: recents are shown and position is 2, so
	 * the recent icon is dimmed, child 2 is active and children 1 and 3 are inactive.
	 */
	private void updateDots(int position, int offset) {
		int count = dotsPanel.getChildCount();
		if (offset == 1 && count > 0) {
			ImageView img = (ImageView) dotsPanel.getChildAt(0);
			int imgId = position == 0 ? R.drawable.ic_chat_recent_phrase_light : R.drawable.ic_chat_recent_phrase;
			ImageLoaderHelper.setResourceImage(img, imgId);
		}
		// Starting at offset keeps the recent icon from being overwritten with a dot image.
		for (int i = offset; i < dotsPanel.getChildCount(); ++i) {
			ImageView img = (ImageView) dotsPanel.getChildAt(i);
			int imgId = position == i ? R.drawable.ic_settings_pagination_active : R.drawable.ic_settings_pagination;
			ImageLoaderHelper.setResourceImage(img, imgId);
		}

	}

	/**
	 * Rebuilds every indicator from scratch, putting the recent icon first when requested, then
	 * repaints them for the current page.
	 */
	private void rebuildDots(int count, boolean isRecent) {
		dotsPanel.removeAllViews();
		if (isRecent) {
			ImageView img = new ImageView(context);
			ImageLoaderHelper.setResourceImage(img, R.drawable.ic_chat_recent_phrase);
			int size = context.getResources().getDimensionPixelSize(R.dimen.pagination_recent_item_size);
			dotsPanel.addView(img, new LinearLayout.LayoutParams(size, size));
		}
		for (int i = 0; i < count; ++i) {
			ImageView img = new ImageView(context);
			ImageLoaderHelper.setResourceImage(img, R.drawable.ic_settings_pagination);
			int size = context.getResources().getDimensionPixelSize(R.dimen.pagination_item_size_15);
			dotsPanel.addView(img, new LinearLayout.LayoutParams(size, size));
		}
		updateDots(emoticonsPager.getCurrentItem(), isRecent ? 1 : 0);
	}

	public void refreshEmoticons() {
		// The recent page is offered only when at least 12 ranked smiles exist.
		boolean isRecentAvailable = RecentSmiles.INSTANCE.getRankedSmiles().size() >= 12;
		getEmoticonAdapter().setShowRecents(isRecentAvailable);
	}

	public void updateHeight() {
		// This does nothing until getView has created the content view.
		if (contentView != null) {
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			if (params != null) {
				params.height = sizeProvider.getKeyboardHeight();
				contentView.requestLayout();
			}
		}
	}

	public interface EmoticonListener {
		void onEmoticonSelected(String emoticon);

		void onRecentClear();
	}
}
