/*
 * Builds the lesson invitation dialog content. It inflates the layout, then wraps the mode, level,
 * language and schedule panels in small row holders, plus a LevelPicker over the whole root.
 * Callers reach each holder through the getters and fill it with values. The holders only write
 * into their own TextViews and thumbnail. The language row also keeps the profile session, which
 * decides how a language thumbnail is resolved.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.LessonScheduleMode;
import com.zenvitor.language.android.entities.profile.AccountProfile;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.view.invite.LevelPicker;

public class LessonInviteView {
	private final Context context;
	private final ViewGroup rootView;
	private final ProfileSession profile;

	private ModeRow modeRow;
	private LevelRow levelRow;
	private LanguageRow languageRow;
	private ScheduleRow scheduleRow;
	private LevelPicker panel;

	public ModeRow getModeRow() {
		return modeRow;
	}

	public LevelRow getLevelRow() {
		return levelRow;
	}

	public LanguageRow getLanguageRow() {
		return languageRow;
	}
	
	public ScheduleRow getScheduleRow() {
		return scheduleRow;
	}

	public LevelPicker getPanel() {
		return panel;
	}

	
	/**
	 * Package-private. The layout is inflated with a null parent, so the caller attaches the
	 * returned view wherever it is shown. bindRows must run after inflation because it looks up
	 * views inside rootView.
	 */
	LessonInviteView(Context context, ProfileSession profile) {
		this.context = context;
		this.profile = profile;

		rootView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.layout_dlg_lesson_invite, null);

		bindRows();
		init();
	}
	
	public View getView() {
		return rootView;
	}

	/**
	 * Each holder looks up its children inside its own panel, so different rows can reuse the ids
	 * txtValue and imgValue without clashing.
	 */
	private void bindRows() {
		modeRow = new ModeRow(rootView.findViewById(R.id.pnlMode));
		levelRow = new LevelRow(rootView.findViewById(R.id.pnlLevel));
		languageRow = new LanguageRow(rootView.findViewById(R.id.pnlLanguage), profile);
		scheduleRow = new ScheduleRow(rootView.findViewById(R.id.pnlSchedule));
		panel = new LevelPicker(rootView);
	}

	private void init() {
	}

	/**
	 * Shows a language name and a thumbnail built from that language.
	 */
	static class LanguageRow {
		final ProfileSession profile;
		final View view;
		final TextView valueText;
		final ThumbnailHolder icon;

		LanguageRow(View view, ProfileSession profile) {
			this.view = view;
			this.profile = profile;
			valueText = (TextView) this.view.findViewById(R.id.txtValue);
			icon = new ThumbnailHolder((ImageView) view.findViewById(R.id.imgValue));
		}

		/**
		 * A null item shows the localized unknown text and passes null to clear the thumbnail.
		 */
		public void bind(LanguageInfo item) {
			if (item != null) {
				valueText.setText(item.getName());
				// The profile must be a ProfileContext (as in ChatCell), or this cast throws.
				icon.setItem(LanguageItem.create(item, false, LanguageHelper.resolveLanguage((ProfileContext) profile)));
			}
			else {
				valueText.setText(ProgramAccess.getString(R.string.unknown));
				icon.setItem((LanguageItem) null);
			}
		}
	}

	static class ModeRow {
		final View view;
		final TextView valueText;

		ModeRow(View view) {
			this.view = view;
			valueText = (TextView) this.view.findViewById(R.id.txtValue);
		}

		public void setValue(String value) {
			valueText.setText(value);
		}
	}

	static class LevelRow {
		final View view;
		final TextView valueText;

		LevelRow(View view) {
			this.view = view;
			valueText = (TextView) this.view.findViewById(R.id.txtValue);
		}

		public void setValue(String value) {
			valueText.setText(value);
		}

		/**
		 * Uses GONE rather than INVISIBLE, so a hidden level row takes no space in the dialog.
		 */
		public void setVisible(boolean visibile) {
			view.setVisibility(visibile ? View.VISIBLE : View.GONE);
		}
	}
	
	static class ScheduleRow {
		final View view;
		final TextView valueText;
		final TextView noteText;

		ScheduleRow(View view) {
			this.view = view;
			valueText = (TextView) this.view.findViewById(R.id.txtValue);
			noteText = (TextView) this.view.findViewById(R.id.txtValueNote);
		}

		/**
		 * Both texts come from LessonScheduleMode static helpers: a formatted size as the value
		 * and a description as the note beneath it.
		 */
		public void bind(LessonScheduleMode mode) {
			valueText.setText(LessonScheduleMode.formatSize(mode));
			noteText.setText(LessonScheduleMode.getDescription(mode));
		}
	}
}
