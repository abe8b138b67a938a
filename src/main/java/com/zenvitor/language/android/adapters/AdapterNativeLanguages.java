/*
 * Lists the user's native languages as LocaleRecord rows showing a flag, a name, an optional
 * experience label and a rating control. NativeLanguageHolder binds each row by looking up its
 * locale in the session's data repository. The adapter owns the list; add, remove and setLanguages
 * change it and then redraw. In editable mode, rows offer delete buttons and the rating view opens
 * its edit dialog. A rating change is written straight into the bound LocaleRecord and logged to
 * analytics under an event chosen by mode. Unless allowEmpty is set, the last language can't be
 * deleted.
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
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.RatingLabels;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.custom.ViewRating;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterNativeLanguages extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private ProfileSession profile;
	private List<LocaleRecord> languages = new ArrayList<>();
	private final boolean editable;
	/**
	 * The row layout. The short constructor uses the native-language settings layout. Any other
	 * layout must contain the ids findViews looks up, though txtLanguageExperience may be absent.
	 */
	private final int itemLayout;
	/**
	 * Only selects the analytics event in onRatingChanged: MODE_EDIT (0) logs the profile-edit
	 * event, and any other value logs the registration-page event.
	 */
	private int mode;
	public static int MODE_EDIT = 0;
	public static int MODE_REGISTRATION = 1;
	/**
	 * When true, the last language can be deleted and the list may become empty.
	 */
	private final boolean allowEmpty;

	/**
	 * Builds a read-only adapter: not editable, empty not allowed, default layout.
	 */
	public AdapterNativeLanguages(ProfileSession profile, Context context, int mode) {
		this(profile, context, false, false, R.layout.layout_settings_value_native_language, mode);
	}
	
	public AdapterNativeLanguages(ProfileSession profile, Context context, boolean editable, boolean allowEmpty, int itemLayout, int mode) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.mode = mode;
		this.profile = profile;
		this.itemLayout = itemLayout;
		this.editable = editable;
		this.allowEmpty = allowEmpty;
	}
	
	private ProfileSession getProfile() {
		return profile;
	}

	@Override
	public Object getItem(int position) {
		return getLanguageAt(position);
	}
	
	public void addLanguage(LocaleRecord language)
	{
		languages.add(language);	
		notifyDataSetChanged();
	}
	
	public void removeLanguage(LocaleRecord language)
	{
		languages.remove(language);
		notifyDataSetChanged();
	}
	
	public void setLanguages(List<LocaleRecord> languages)
	{
		// Copies the list, so later changes to the caller's list don't reach the adapter.
		this.languages = new ArrayList<>(languages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	public LocaleRecord getLanguageAt(int position) {
		// A position at or past the end yields null instead of throwing.
		return (languages.size() > position) ? languages.get(position) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		LocaleRecord language = getLanguageAt(i);
		
		View viewResult = view;
		NativeLanguageHolder holder = null;
		// New rows get a holder stored as the tag; recycled rows reuse the holder from their tag.
		if (viewResult == null) {
			holder = new NativeLanguageHolder();
			viewResult = holder.createView();
			viewResult.setTag(holder);
		}
		else
			holder = (NativeLanguageHolder)viewResult.getTag();
		
		holder.bind(language);
		return viewResult;
	}
	
	public List<LocaleRecord> getLanguages()
	{
		// Returns the live list, whose records also receive rating edits in place.
		return languages;
	}

	public class NativeLanguageHolder implements View.OnClickListener, ViewRating.OnRatingChangeListener {

		private View view;
		private LocaleRecord language;
		private ImageView flagImage;
		private TextView nameText;
		private TextView experienceText;
		private ViewRating ratingView;
		private View deleteButton;
		private LanguageItem languageItem;

		public View createView() {
			if (view == null) {
				// Inflated and wired once per holder. The rating listener is this holder, so a
				// rating change applies to whichever record it currently holds.
				view = inflater.inflate(itemLayout, null);
				findViews();
				setupRating();
			}
			return view;
		}

		public void bind(LocaleRecord language) {
			this.language = language;

			// The lookup is by the record's locale; when the repository has no entry, only the
			// flag is cleared.
			LanguageInfo langInfo = getProfile().getDataRepository().getLanguageInfo(language.getLocale());
			if (langInfo != null) {
				String insideLang = LanguageHelper.resolveLanguage((ProfileContext) profile);
				nameText.setText(LanguageHelper.formatTitle(langInfo, insideLang, true));
				languageItem = LanguageItem.create(langInfo, false, insideLang);
				languageItem.loadFlag(flagImage);
			} else {
				flagImage.setImageDrawable(null);
			}

			// Only the experience label is optional in the layout; its text comes from
			// RatingLabels for the record's rating.
			if (experienceText != null) {
				String ratingLabel = RatingLabels.getRatingLabel(language.getRating(), context);
				experienceText.setText(ratingLabel);
			}
			// Set on every bind so a recycled row doesn't show the previous record's rating.
			ratingView.setRating(language.getRating());

			if (editable) {
				// Example: editable with one language and allowEmpty false hides the button;
				// adding a second language, or setting allowEmpty, shows it.
				if (languages.size() > 1 || allowEmpty) {
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setOnClickListener(this);
				}
				else
				{
					deleteButton.setVisibility(View.GONE);
					deleteButton.setOnClickListener(null);
				}
			}
			else
			{
				deleteButton.setVisibility(View.GONE);
				deleteButton.setOnClickListener(null);
			}
		}

		private void findViews() {
			View valueView = view.findViewById(R.id.valueLanguage);
			flagImage = (ImageView)valueView.findViewById(R.id.imgValue);
			nameText = (TextView)valueView.findViewById(R.id.txtValue);
			experienceText = (TextView)view.findViewById(R.id.txtLanguageExperience);
			ratingView = (ViewRating)view.findViewById(R.id.viewRating);
			deleteButton = view.findViewById(R.id.btnDelete);
		}

		private void setupRating() {
			// Editable adapters let the rating view open its edit dialog; the listener is attached
			// either way.
			ratingView.setEditModeDialog(editable);
			ratingView.setListener(this);
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == deleteButton.getId()) {
				// Rechecks at click time: with one language left and allowEmpty false, a toast is
				// shown instead of removing.
				if (getCount() != 1 || allowEmpty)
					removeLanguage(language);
				else
					Toast.makeText(context, ProgramAccess.getStringById(R.string.you_cant_remove_last_item), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRatingChanged(int newValue) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Action", "Change rating for SL");

			// Any mode other than MODE_EDIT logs the registration-page event.
			if(mode == MODE_EDIT)
				Analytics.logEventWithParams("Action Edit Profile", map);
			else
				Analytics.logEventWithParams("Optional Full Reg Page 3", map);

			// Changes the shared LocaleRecord in place, so the list returned by getLanguages holds
			// the new rating without a redraw.
			this.language.setRating(newValue);
		}
	}
}
