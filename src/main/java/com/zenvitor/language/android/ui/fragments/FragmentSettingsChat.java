/*
 * Edits the chat auto-archive filters stored in the legacy profile's settings: switches, a gender
 * choice, a country multi-select and an age range. loadSettings fills the controls when the
 * profile is ready or when it is replaced through onItemChanged. saveSettings runs on every
 * onPause; it copies the stored settings, toggles each flag whose switch differs, and persists the
 * copy and logs analytics only when the result changed. Countries and ages are edited in dialogs
 * that share the dialog and dialogView fields, so only one of them can be open at a time.
 * Navigation leaves through the EventListener passed to onItemSelected.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterCountryMultiSelect;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.CountryFlagItem;
import com.zenvitor.language.android.controllers.GenderHolder;
import com.zenvitor.language.android.controllers.ImageValueViewHolder;
import com.zenvitor.language.android.controllers.MultiSelectController;
import com.zenvitor.language.android.controllers.NumberRangePicker;
import com.zenvitor.language.android.controllers.SettingsImageHolder;
import com.zenvitor.language.android.controllers.SwitchHolder;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileOptions;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileSettings;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.web.catalog.CountryInfo;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class FragmentSettingsChat extends HPFragment implements View.OnClickListener, ItemListener {

    /**
     * Captured in onCreateView and used only to inflate the age picker, so getAgeRangeControl must
     * not run before the view has been created.
     */
    private Context context;
	/**
	 * Set through onItemSelected. Events are sent with code 0 for back and code 1 for restoring
	 * archived and ignored chats, and each send is skipped while this is null.
	 */
	private EventListener listener;
	/**
	 * Non-null while a country or age dialog is showing. Both show methods refuse to open while it
	 * is set, and each dismiss listener clears it and releases dialogView.
	 */
	private DialogHolder dialog;
	private DialogView dialogView;
	private View backButton;

	private TextHeaderController autoArchiveHeaderView;
	private SwitchHolder safeRulesView;
	private SwitchHolder noLanguageMatchView;
	private SwitchHolder fluentLanguageView;
	private SwitchHolder unverifiedUserView;
	private SwitchHolder lowTrustScoreView;
	private SwitchHolder goodTrustScoreView;
	private SwitchHolder newUserView;
	private GenderHolder genderView;
	private ValueItemHolder usersFromView;
	private SwitchHolder allNewChatsView;
	private ValueItemHolder usersAgedView;
	private SwitchHolder interestsView;
	private SettingsImageHolder archivedIgnoredView;

	private AdapterCountryMultiSelect countryAdapter;
    private NumberRangePicker ageRangeControl;

    /**
     * Inflates the 18 to 100 range picker once and reuses it for every age dialog. showAgeDialog
     * overwrites its range from the row each time it opens.
     */
    private NumberRangePicker getAgeRangeControl() {
        if (ageRangeControl == null)
            ageRangeControl = new NumberRangePicker(LayoutInflater.from(context).inflate(R.layout.control_range, null), 18, 100, true);
        return ageRangeControl;
    }

    /**
     * Built once from the server country list, skipping null entries. The kept adapter carries the
     * selection between the dialog, the row display and saveSettings.
     */
    public AdapterCountryMultiSelect getCountryAdapter() {
		if (countryAdapter == null) {
			String title = getProfileTitle();
			countryAdapter = new AdapterCountryMultiSelect(ProgramAccess.getAppContext(), title, 3);
			List<CountryInfo> listCountry = getProfileSession().getServerInfo().getCountries();
			List<CountryFlagItem> flags = new ArrayList<>();
			for(CountryInfo country : listCountry) {
				if (country == null)
					continue;
				flags.add(CountryFlagItem.create(country));
			}
			countryAdapter.setItems(flags);
		}
		return countryAdapter;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        return inflater.inflate(R.layout.fragment_settings_chat, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews must run before setupViews, which configures and wires every holder that
		// bindViews creates.
		bindViews(view);
		setupViews(view);
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);

		// loadSettings returns early while the holders are not bound yet.
		loadSettings();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause writes back pending changes, so leaving the screen is the point where edits
		// are saved.
		saveSettings();
	}

	private void bindViews(View root) {
		backButton = root.findViewById(R.id.btnBack);
		autoArchiveHeaderView = new TextHeaderController(root.findViewById(R.id.viewHeaderAutoArchive));
		safeRulesView = new SwitchHolder(root.findViewById(R.id.viewSafeRules));
		noLanguageMatchView = new SwitchHolder(root.findViewById(R.id.viewNoLanguageMatch));
		fluentLanguageView = new SwitchHolder(root.findViewById(R.id.viewFluentLanguageNotExist));
		unverifiedUserView = new SwitchHolder(root.findViewById(R.id.viewUnverifiedUser));
		newUserView = new SwitchHolder(root.findViewById(R.id.viewNewUser));
		genderView = new GenderHolder(getView().findViewById(R.id.viewGender));
		usersFromView = new ValueItemHolder(getView().findViewById(R.id.viewUsersFrom));
		allNewChatsView = new SwitchHolder(root.findViewById(R.id.viewAllNewChats));
		goodTrustScoreView = new SwitchHolder(root.findViewById(R.id.viewGoodTS));
		lowTrustScoreView = new SwitchHolder(root.findViewById(R.id.viewLowTS));
		usersAgedView = new ValueItemHolder(root.findViewById(R.id.viewUsersAged));
		interestsView = new SwitchHolder(root.findViewById(R.id.viewInterests));
		archivedIgnoredView = new SettingsImageHolder(root.findViewById(R.id.viewArchivedIgnored));
	}

	private void setupViews(View root){
		((TextView)root.findViewById(R.id.txtHeader)).setText(ProgramAccess.getStringById(R.string.chat_settings));
		backButton.setOnClickListener(this);
		safeRulesView.getSummaryWidget().setVisible(false);
		safeRulesView.setTitle(ProgramAccess.getStringById(R.string.auto_detected_spam));
		noLanguageMatchView.setTitle(ProgramAccess.getStringById(R.string.trash_no_language_match));
		noLanguageMatchView.setSummary(ProgramAccess.getStringById(R.string.for_both_speaking_and_learning_languages));
		fluentLanguageView.setTitle(ProgramAccess.getStringById(R.string.doesnt_know_my_learning_languages));
		unverifiedUserView.setTitle(ProgramAccess.getStringById(R.string.trash_unverified_user));
		goodTrustScoreView.setTitle(ProgramAccess.getStringById(R.string.good_trust_score));
		goodTrustScoreView.setVisible(false);
		lowTrustScoreView.setTitle(ProgramAccess.getStringById(R.string.trust_score_is_low_and_below));
		newUserView.setTitle(ProgramAccess.getStringById(R.string.trash_new_user));
		genderView.setText(ProgramAccess.getStringById(R.string.users_who_are));
		genderView.setToggleable(true);
		usersFromView.setTitle(ProgramAccess.getStringById(R.string.users_from));
		usersFromView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCountryDialog();
			}
		});
		usersFromView.setValueGravity(Gravity.RIGHT);
		usersFromView.setIcon(R.drawable.ic_common_arrow_right);
		usersFromView.setValueColor(ProgramAccess.getColorById(R.color.lrp_purple2));
		allNewChatsView.setTitle(ProgramAccess.getStringById(R.string.all_new_chats));
		allNewChatsView.setSummary(ProgramAccess.getStringById(R.string.auto_archive_all_incoming_chats));
		autoArchiveHeaderView.setText(ProgramAccess.getStringById(R.string.auto_archive_new_chats_that_match_filters));
		// The low-trust and language-match switches govern dependants. Turning the parent off
		// unchecks and disables its dependant, and the calls that follow each listener apply the
		// same rule to the initial state.
		lowTrustScoreView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				setGoodTrustEnabled(isChecked);
			}
		});
		usersAgedView.setTitle(ProgramAccess.getStringById(R.string.users_aged));
		usersAgedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAgeDialog();
			}
		});
		usersAgedView.setValueGravity(Gravity.RIGHT);
		usersAgedView.setIcon(R.drawable.ic_common_arrow_right);
		usersAgedView.setValueColor(ProgramAccess.getColorById(R.color.lrp_purple2));
		interestsView.setTitle(ProgramAccess.getStringById(R.string.no_interest_in_common));
		interestsView.setSummary(ProgramAccess.getStringById(R.string.as_set_in_profile));
		archivedIgnoredView.applyFirstItemStyle();
		archivedIgnoredView.setText(ProgramAccess.getStringById(R.string.restore_archived_ignored_chats));
		archivedIgnoredView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null)
					listener.onEvent(FragmentSettingsChat.this, 1, null);
			}
		});
		setGoodTrustEnabled(lowTrustScoreView.isChecked());
		noLanguageMatchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				setFluentLanguageEnabled(isChecked);
			}
		});
		setFluentLanguageEnabled(noLanguageMatchView.isChecked());
	}

	/**
	 * Sets every control at once. When enabling, the dependency rules are reapplied, so for
	 * example good trust score stays disabled while low trust score is unchecked.
	 */
	private void setAllEnabled(boolean enabled) {
		safeRulesView.setEnabled(enabled);
		noLanguageMatchView.setEnabled(enabled);
		fluentLanguageView.setEnabled(enabled);
		unverifiedUserView.setEnabled(enabled);
		lowTrustScoreView.setEnabled(enabled);
		goodTrustScoreView.setEnabled(enabled);
		newUserView.setEnabled(enabled);
		genderView.setEnabled(enabled);
		usersFromView.setEnabled(enabled);
		usersAgedView.setEnabled(enabled);
		interestsView.setEnabled(enabled);
		allNewChatsView.setEnabled(enabled);
		archivedIgnoredView.setEnabled(enabled);

		if (enabled) {
			setGoodTrustEnabled(lowTrustScoreView.isChecked());
			setFluentLanguageEnabled(noLanguageMatchView.isChecked());
		}
	}

	/**
	 * Disabling clears the check first, so a dependant that its parent turns off is also saved as
	 * off.
	 */
	private void setGoodTrustEnabled(boolean enabled) {
		if (!enabled)
			goodTrustScoreView.setChecked(false);
		goodTrustScoreView.setEnabled(enabled);
	}

	private void setFluentLanguageEnabled(boolean enabled) {
		if (!enabled)
			fluentLanguageView.setChecked(false);
		fluentLanguageView.setEnabled(enabled);
	}

	private void loadSettings() {
		if (safeRulesView == null)
			return;
		ProfileUpdate profile = getLegacyProfile();
		ProfileSettings options = profile.getSettings();
		// Everything is enabled before the values are applied; the call at the end sets the final
		// enabled state.
		setAllEnabled(true);

		// Exactly one of the unverified-user and low-trust-score switches is shown, chosen by
		// FeatureFlags.hasFlag64().
		if (FeatureFlags.hasFlag64()) {
			unverifiedUserView.setVisible(true);
			lowTrustScoreView.setVisible(false);
		} else {
			unverifiedUserView.setVisible(false);
			lowTrustScoreView.setVisible(true);
		}
		safeRulesView.setChecked(options.isFlag1());
		noLanguageMatchView.setChecked(options.isFlag2());
		fluentLanguageView.setChecked(options.isFlag4());
		newUserView.setChecked(options.isFlag16());

		// When the profile gender is NONE, the gender filter is hidden and set to NONE. Otherwise
		// GenderFlag1 selects the gender opposite to the user's and GenderFlag2 selects the same
		// one, with NONE when neither is set. For example, a MALE user sees FEMALE with
		// GenderFlag1 and MALE with GenderFlag2.
		ChatEnums.Gender userGender = ChatEnums.Gender.fromValue(profile.getGender());
		if (userGender == ChatEnums.Gender.NONE) {
			genderView.setGender(ChatEnums.Gender.NONE);
			genderView.setVisible(false);
		} else {
			genderView.setVisible(true);
			ChatEnums.Gender gender = ChatEnums.Gender.NONE;
			if (options.isGenderFlag1())
				gender = userGender == ChatEnums.Gender.MALE ? ChatEnums.Gender.FEMALE : ChatEnums.Gender.MALE;
			else if (options.isGenderFlag2())
				gender = userGender == ChatEnums.Gender.MALE ? ChatEnums.Gender.MALE : ChatEnums.Gender.FEMALE;
			genderView.setGender(gender);
		}
		// The stored user-from list is passed to the adapter as selected ids, then the row is
		// redrawn from the adapter's selected items.
		getCountryAdapter().setSelectedIds(new HashSet(options.getUserFrom()));
		showCountries(getCountryAdapter().getSelectedItems());
		allNewChatsView.setChecked(options.isFlag64());
		unverifiedUserView.setChecked(options.isFlag8());
		goodTrustScoreView.setChecked(options.isFlag256());
		lowTrustScoreView.setChecked(options.isFlag128());
		interestsView.setChecked(options.isFlag2048());
		showAgeRange(new Pair<Integer, Integer>(options.getAgeFrom(), options.getAgeTo()));

		// The controls end up enabled only when the program controller reports that it is not
		// online.
		setAllEnabled(!ProgramAccess.getProgramController().isOnline());
	}

	private void saveSettings() {
		ProfileUpdate legacyProfile = getLegacyProfile();
		// Works on a copy of the stored settings and flips only the flags whose switch disagrees,
		// so flags with no control on this screen keep their stored values.
		ProfileOptions options = new ProfileOptions(legacyProfile.getSettings());
		if (safeRulesView.isChecked() != options.isFlag1())
			options.toggleFlag1();
		if (noLanguageMatchView.isChecked() != options.isFlag2())
			options.toggleFlag2();

		if (fluentLanguageView.isChecked() != options.isFlag4())
			options.toggleFlag4();
		if (unverifiedUserView.isChecked() != options.isFlag8())
			options.toggleFlag8();
		if (newUserView.isChecked() != options.isFlag16())
			options.toggleFlag16();
		if (interestsView.isChecked() != options.isFlag2048())
			options.toggleFlag2048();

		// The gender filter is written only when the profile has a gender: a NONE filter writes 0,
		// the user's own gender writes 2, and the other gender writes 1. For example, a FEMALE
		// user choosing MALE writes 1; with no profile gender the copied value is kept.
		ChatEnums.Gender gender = ChatEnums.Gender.fromValue(legacyProfile.getGender());
		if (gender != ChatEnums.Gender.NONE) {
			ChatEnums.Gender filterGender = genderView.getGender();
			options.setGender(filterGender == ChatEnums.Gender.NONE ? 0 : (filterGender == gender ? 2 : 1));
		}

		// Each selected country is stored as its subtitle.
		List<String> list = new ArrayList<>();
		for (CountryFlagItem country : getCountryAdapter().getSelectedItems())
			list.add(country.getSubtitle());
		options.setUserFrom(list);
		if (allNewChatsView.isChecked() != options.isFlag64())
			options.toggleFlag64();
		if (lowTrustScoreView.isChecked() != options.isFlag128())
			options.toggleFlag128();
		if (goodTrustScoreView.isChecked() != options.isFlag256())
			options.toggleFlag256();
		// The age range is read from the value that showAgeRange last stored on the row.
		options.setAgeRange((Pair<Integer,Integer>)usersAgedView.getValue());
		// The copy is persisted and analytics are logged only when it differs from the stored
		// settings, so a pause with no edits writes nothing.
		if (!options.equals(legacyProfile.getSettings())) {
			legacyProfile.setProfileOptions(options);
			SessionManager.saveSession(legacyProfile);

			final Map<String, String> analyticsParams = new HashMap<String, String>();
			analyticsParams.put("Auto-detected as trash", options.isFlag1() ? "Yes" : "No");
			analyticsParams.put("No languages in common", options.isFlag2() ? "Yes" : "No");
			analyticsParams.put("Fluent language not exist", options.isFlag4() ? "Yes" : "No");
			analyticsParams.put("Unverified user", options.isFlag8() ? "Yes" : "No");
			analyticsParams.put("Low trust score", options.isFlag128() ? "Yes" : "No");
			analyticsParams.put("Good trust score", options.isFlag256() ? "Yes" : "No");
			analyticsParams.put("New user", options.isFlag16() ? "Yes" : "No");
			analyticsParams.put("Opposite gender", options.isGenderFlag1() ? "Yes" : "No");
			analyticsParams.put("All new chats", options.isFlag64() ? "Yes" : "No");
			Analytics.logEventWithParams("Junk Settings", analyticsParams);
		}
	}

	private void showCountryDialog() {
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		// Opens only when there is a current activity and no other dialog is showing. Cancel just
		// closes; OK commits the adapter selection and redraws the row.
		if (activity != null && dialog == null) {
			MultiSelectController controller = new MultiSelectController(getProfileSession(), activity, -1);
			controller.setAdapter(getCountryAdapter());
			dialogView = new DialogView(activity);
			dialogView.setTitle(ProgramAccess.getStringById(R.string.users_from));
			dialogView.setContent(controller.getView());
			dialogView.setColorScheme(DialogView.ColorScheme.Light);
			dialogView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
			dialogView.addButton(2, ProgramAccess.getStringById(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCountryAdapter().saveSelection();
					showCountries(getCountryAdapter().getSelectedItems());
				}
			});

			dialog = DialogHelper.showDialogView((Context) activity, dialogView);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// Any dismiss reapplies the adapter filter, clears the shared dialog field so
					// the next dialog can open, and releases the view.
					getCountryAdapter().reapplyFilter();
					dialog = null;
					if (dialogView != null) {
						dialogView.release();
						dialogView = null;
					}
				}
			});
		}
	}

    /**
     * An empty selection shows the not-set text. Otherwise the row's value view becomes a
     * right-aligned horizontal row with one medium-width flag image per country and a divider
     * between flags.
     */
    private void showCountries(List<CountryFlagItem> listCountry) {
        if (listCountry.size() == 0)
            usersFromView.setValueText(ProgramAccess.getStringById(R.string.not_set));
        else {
            LinearLayout layout = new LinearLayout(ProgramAccess.getAppContext());
            layout.setDividerDrawable(ProgramAccess.getDrawableById(R.drawable.divider_5dp));
            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ProgramAccess.getResources().getDimensionPixelSize(R.dimen.profile_flag_width_medium),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            for(CountryFlagItem item : listCountry) {
                ImageValueViewHolder imageValueHolder = new ImageValueViewHolder();
                layout.addView(imageValueHolder.getImage(), params);
				// Each image is bound to a fresh flag item built from the selected item's source.
				imageValueHolder.bind(CountryFlagItem.create(item.getSource()));
            }
            usersFromView.setValueView(layout);
        }
    }

	private void showAgeDialog() {
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (dialog == null && activity != null) {
			// A stored (0, 0) means unset and is shown in the picker as (-1, -1), the same value
			// that Reset sets. OK passes the picker's range to showAgeRange, while Cancel leaves
			// the row unchanged.
			Pair<Integer, Integer> range = (Pair<Integer, Integer>)usersAgedView.getValue();
			NumberRangePicker control = getAgeRangeControl();
			if (range.first == 0 && range.second == 0)
				control.setRange(-1, -1);
			else
				control.setRange(range.first, range.second);
			dialogView = new DialogView(activity);
			dialogView.setTitle(ProgramAccess.getStringById(R.string.age_group) + ":");
			dialogView.setContent(control.getRootView());
			dialogView.setColorScheme(DialogView.ColorScheme.Light);
			dialogView.addButton(1, ProgramAccess.getStringById(R.string.cancel), null);
			dialogView.addButton(5, ProgramAccess.getStringById(R.string.reset), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getAgeRangeControl().setRange(-1, -1);
				}
			});
			dialogView.addButton(2, ProgramAccess.getStringById(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Pair<Integer, Integer> range = getAgeRangeControl().getRange();
					showAgeRange(range);
				}
			});

			dialog = DialogHelper.showDialogView((Context) activity, dialogView);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialog = null;
					if (dialogView != null) {
						dialogView.release();
						dialogView = null;
					}
				}
			});
		}
	}

	/**
	 * Stores the pair on the row, then labels it. Both values at most 0 give not set, as for (0,
	 * 0) or (-1, -1). Both positive give "25" for (25, 25) and "18 - 30" for (18, 30). Only a
	 * lower bound gives "> 20" for (20, -1), and only an upper bound gives "< 40" for (-1, 40).
	 */
	private void showAgeRange(Pair<Integer, Integer> value) {
		usersAgedView.setValue(value);
		if (value.first <= 0 && value.second <= 0)
			usersAgedView.setValueText(ProgramAccess.getStringById(R.string.not_set));
		else if (value.first > 0 && value.second > 0) {
			if (value.first == value.second)
				usersAgedView.setValueText(String.valueOf(value.first));
			else
				usersAgedView.setValueText(String.format(Locale.US, "%d - %d", value.first, value.second));
		} else {
			if (value.first > 0)
				usersAgedView.setValueText(String.format(Locale.US, "> %d", value.first));
			else if (value.second > 0)
				usersAgedView.setValueText(String.format(Locale.US, "< %d", value.second));
		}
	}

	@Override
	public void onItemSelected(EventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemChanged(Object item) {
		// A replaced profile is applied first, and the controls are then reloaded from it.
		setProfileData((ProfileUpdate)item);
		loadSettings();
	}

	@Override
	public int getListSize() {
		// Returns the chat-settings tab id rather than an item count.
		return ActivityNavigationSettings.SettingsTab.CHAT_SETTINGS.getTabId();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId() && listener != null)
			listener.onEvent(this, 0, null);
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Key events are never consumed here.
		return false;
	}
}
