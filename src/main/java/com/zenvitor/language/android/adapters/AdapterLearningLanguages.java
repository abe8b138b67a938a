/*
 * Lists the profile's learning languages as LocaleRecord rows, each showing a flag and a formatted
 * name looked up through the session's data repository. The adapter owns the list; add, remove and
 * setLanguages change it and then call notifyDataSetChanged. Each row's LearningLanguageHolder
 * binds one record and, when deletion is allowed, removes that record through the adapter on a
 * delete click. The last remaining language can't be removed: its delete button is hidden at bind
 * time, and a click while only one remains shows a toast instead.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

public class AdapterLearningLanguages extends BaseAdapter {
	private final Context context;
	/**
	 * Source of the data repository and of the resolved display language used to label each row.
	 */
	private final ProfileSession profile;
	/**
	 * Enables delete buttons; the two-argument constructor leaves it false.
	 */
	private final boolean deletable;
	private final LayoutInflater inflater;
	private List<LocaleRecord> learningLanguages = new ArrayList<>();
	
	public AdapterLearningLanguages(ProfileSession profile, Context context) {
		this(profile, context, false);
	}
	
	public AdapterLearningLanguages(ProfileSession profile, Context context, boolean deletable) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.profile = profile;
		this.deletable = deletable;
	}

	@Override
	public Object getItem(int position) {
		return getLanguageAt(position);
	}
	
	public void addLanguage(LocaleRecord language)
	{
		learningLanguages.add(language);	
		notifyDataSetChanged();
	}
	
	public void removeLanguage(LocaleRecord language)
	{
		learningLanguages.remove(language);
		notifyDataSetChanged();
	}
	
	private ProfileSession getProfile() {
		return profile;
	}
	
	public void setLanguages(List<LocaleRecord> languages)
	{
		// Copies the list, so later changes to the caller's list don't reach the adapter.
		learningLanguages = new ArrayList<>(languages);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return learningLanguages.size();
	}

	public LocaleRecord getLanguageAt(int position) {
		// A position at or past the end yields null instead of throwing.
		return (learningLanguages.size() > position) ? learningLanguages.get(position) : null;
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		LocaleRecord language = getLanguageAt(i);
		
		View viewResult = view;
		LearningLanguageHolder holder = null;
		// New rows get a holder stored as the tag; recycled rows reuse the holder from their tag.
		if (viewResult == null)
		{
			holder = new LearningLanguageHolder();
			viewResult = holder.createView();
			viewResult.setTag(holder);
		}
		else
			holder = (LearningLanguageHolder)viewResult.getTag();
		
		holder.bind(language);
		return viewResult;
	}
	
	public List<LocaleRecord> getLanguages()
	{
		// Returns the live list that add and remove change in place.
		return learningLanguages;
	}

	public class LearningLanguageHolder implements View.OnClickListener {

		private View view;
		private LocaleRecord language;
		private ImageView flagImage;
		private TextView nameText;
		private View deleteButton;
		private LanguageItem languageItem;

		public View createView() {
			if (view == null) {
				view = inflater.inflate(R.layout.layout_settings_value_learning_language, null);
				findViews();
			}
			return view;
		}

		public void bind(LocaleRecord language) {
			this.language = language;

			// The lookup is by the record's locale; when the repository has no entry, only the
			// flag is cleared.
			ProfileSession user = getProfile();
			LanguageInfo langInfo = user.getDataRepository().getLanguageInfo(language.getLocale());

			if (langInfo != null) {
				// The display language comes from the session cast to ProfileContext, and both the
				// name and the flag item are built for it.
				String insideLang = LanguageHelper.resolveLanguage((ProfileContext) user);
				languageItem = LanguageItem.create(langInfo, false, insideLang);
				nameText.setText( LanguageHelper.formatTitle(langInfo, insideLang, true) );
				languageItem.loadFlag( flagImage );
			} else {
				flagImage.setImageBitmap(null);
			}

			// The button shows only when deletable is true and two or more languages remain. Each
			// removal calls notifyDataSetChanged, which rebinds the rows, so the button disappears
			// once one language is left.
			if (deletable) {
				if (learningLanguages.size() > 1) {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(this);
				} else {
					deleteButton.setVisibility(View.GONE);
					deleteButton.setOnClickListener(null);
				}
			} else {
				deleteButton.setVisibility(View.GONE);
				deleteButton.setOnClickListener(null);
			}
		}

		private void findViews() {
			View valueView = view.findViewById(R.id.valueLanguage);
			flagImage = (ImageView)valueView.findViewById(R.id.imgValue);
			nameText = (TextView)valueView.findViewById(R.id.txtValue);
			deleteButton = view.findViewById(R.id.btnDelete);
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == deleteButton.getId()) {
				// Rechecks the count at click time and shows a toast instead of removing the last
				// language.
				if (getCount() == 1)
					Toast.makeText(context, ProgramAccess.getStringById(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
				else
					removeLanguage(language);
			}
		}
	}
}
