/*
 * Builds a wrapped grid of category chips inside a vertical container. updateCategories turns ids
 * into enabled translations and hands them to the adapter. The adapter's change observer then
 * calls relayoutItems, which packs the adapter's views into horizontal rows that fit the container
 * width. If the width is not known yet, a one-shot global layout listener waits for it.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.ArrayList;
import java.util.List;

public class MomentCategoriesView extends ServiceBase {

	/**
	 * Static, so once any instance learns a non-zero width, later instances reuse it without
	 * waiting for layout.
	 */
	private static int screenWidth;
	private LinearLayout container;
	private Context context;
	private AdapterMomentsCategories adapter;
	private OnGlobalLayoutListener layoutListener;
	
	public MomentCategoriesView(Context context, ProfileSession ownerProfile, LinearLayout container) {
		super(ownerProfile);
		this.context = context;
		this.container = container;
		adapter = new AdapterMomentsCategories(this.context); 
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				relayoutItems();
			}
		});
	}
	
	private OnGlobalLayoutListener getLayoutListener() {
		if (layoutListener == null) {
			layoutListener = new OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					int width = container.getWidth();
					if (width > 0) {
						// Removes itself after the first non-zero width so the rows are not
						// rebuilt on every later layout pass.
						container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
						screenWidth = width;
						relayoutItems();
					}
				}
			};
		}
		return layoutListener;
	}

	/**
	 * A null list gives an empty category set. Ids with no translation, or whose settings are
	 * disabled, are dropped.
	 */
	public void updateCategories(List<String> categoryIds) {
		List<LanguageTranslation> list = new ArrayList<LanguageTranslation>();
		if (categoryIds != null) {
			for (String id : categoryIds) {
				LanguageTranslation translation = getProfile().getDataRepository().getLanguageTranslation(id);
				if (translation != null && !translation.getSettings().isDisabled())
					list.add(translation);
			}
		}
		adapter.setCategories(list);
	}
	
	// Wraps the category views into rows that fit the container width
	private void relayoutItems() {
		// Old rows are cleared before the width check, so the container stays empty until a width
		// is available.
		container.removeAllViews();
		if (screenWidth == 0) {
			screenWidth = container.getWidth();
			if (screenWidth == 0) {
				container.getViewTreeObserver().addOnGlobalLayoutListener(getLayoutListener());
				return;
			}
		}
		
		int width = screenWidth;
		if (adapter.getCount() > 0) {
			int defaultMargin = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_5);
			List<List<View>> rows = new ArrayList<List<View>>();
			List<View> row = null;
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, null);
				view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Example: width 300, margin 10, three 100 px chips. The first two leave 190 and
				// then 80. The third does not fit in 80, so it starts a new row. A chip wider than
				// the whole container still gets a row of its own.
				if (width - view.getMeasuredWidth() < 0) {
					if (row != null && row.size() > 0)
						rows.add(row);
					row = null;
					width = screenWidth;
				}
				
				if (row == null)
					row = new ArrayList<View>();
				width -= view.getMeasuredWidth() + defaultMargin;
				row.add(view);
			}
			
			if (row != null && row.size() > 0)
				rows.add(row);
			
			for (int i = 0; i < rows.size(); i++) {
				row = rows.get(i);
				LinearLayout layout = new LinearLayout(ProgramAccess.getContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				Drawable divider = ProgramAccess.getDrawable(R.drawable.divider_5dp);
				layout.setDividerDrawable(divider);
				layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
				
				// Bottom padding goes on every row except the last, spacing rows without leaving a
				// gap below the grid.
				if (rows.size() > 1 && i + 1 < rows.size()) 
					layout.setPadding(0, 0, 0, defaultMargin);
				
				for (View view : row)
					layout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				container.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		
	}

	public void setContainerVisibility(int visibility) {
		container.setVisibility(visibility);
	}
	
}
