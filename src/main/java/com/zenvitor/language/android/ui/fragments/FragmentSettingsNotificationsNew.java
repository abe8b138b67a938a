/*
 * Shows the notification, email and do-not-disturb settings, fills them from the profile, and
 * writes any edits back to the session when the fragment pauses. onViewCreated wraps and labels
 * the rows. onProfileReady copies the profile into the controls and only then attaches the change
 * listeners. onPause turns the control states into a ProfileUpdate, sends it only if something
 * changed, and detaches the listeners. The sound list and both time pickers share the
 * currentDialog field, so a new one opens only while that field is null, and each dialog's dismiss
 * listener clears it. The do-not-disturb times live as Integer tags on the dual-text row, and
 * collectSettings reads them back from there.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterNotificationSounds;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.DualTextHolder;
import com.zenvitor.language.android.controllers.SwitchHolder;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.entities.profile.LessonProgress;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SoundPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles clicks for the back button and the alert-tone row itself. Switch and time-row listeners
 * are anonymous and exist only between onProfileReady and onPause.
 */
public class FragmentSettingsNotificationsNew extends HPFragment implements View.OnClickListener{
	
	private TextHeaderController notificationsHeader;
	private SwitchHolder pushSwitch;
	private ValueItemHolder soundsView;
	private SwitchHolder vibrationSwitch;
	private SwitchHolder questionSwitch;
	private SwitchHolder exerciseSwitch;
	private SwitchHolder lessonSwitch;
	private TextHeaderController emailHeader;
	private SwitchHolder emailSwitch;
	private SwitchHolder tipsSwitch;
	private SwitchHolder newsSwitch;
	private TextHeaderController disturbHeader;
	private SwitchHolder doNotDisturbSwitch;
	private DualTextHolder doNotDisturbTimeView;
	private ScrollView scrollView;
	private View backButton;
	private ListView listView;
	/**
	 * Created lazily by getSoundsAdapter and kept for the fragment's lifetime, so it holds the
	 * selected sound across dialog showings.
	 */
	private AdapterNotificationSounds soundsAdapter;
	/**
	 * Dialog shown by this fragment, or null when none is open. Every opener checks for null and
	 * every dismiss listener resets it, so at most one of these dialogs is up at a time.
	 */
	private DialogHolder currentDialog;
	/**
	 * Content of the sound dialog. It is set only while that dialog exists and is released and
	 * nulled on dismiss.
	 */
	private DialogView dialogView;
	
	/**
	 * Builds the sound list once and returns the same instance each time the sound dialog opens. A
	 * click dismisses the open dialog, marks the sound as selected in the adapter and, if
	 * SoundPlayer knows it, shows its title on the alert-tone row and stores its id as the row's
	 * data. collectSettings later reads the row's value, not its data.
	 */
	private ListView getListView() {
		if (listView == null) {
			listView = new ListView(getActivity());
			listView.setDivider(ProgramAccess.getDrawableById(R.drawable.divider3));
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setAdapter(getSoundsAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (currentDialog != null)
						currentDialog.dismiss();
					getSoundsAdapter().setSelectedSound(getSoundsAdapter().getSoundAt(position));
					SoundPlayer.Sound sound = SoundPlayer.instance.getSound(getSoundsAdapter().getSoundAt(position));
					if (sound != null) {
						// The analytics event is logged only for sounds with a non-empty label,
						// but it reports the title.
						if (!TextUtils.isEmpty(sound.getLabel())) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("Action", sound.getTitle());
							Analytics.logEventWithParams("Notification Sound", params);
						}
						soundsView.setValue(sound.getTitle());
						soundsView.setData((Object)sound.getId());
					}
				}
			});
		}
		return listView;
	}
	
	/**
	 * Created on first use with the fragment's current context, so the first call must happen
	 * while the fragment is attached.
	 */
	public AdapterNotificationSounds getSoundsAdapter() {
		if (soundsAdapter == null) {
			soundsAdapter = new AdapterNotificationSounds(getContext());
		}
		return soundsAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notificationssettings, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first, because setupViews and every later method use the holders it
		// creates.
		findViews(view);
		setupViews(view);
	}
	
	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		Analytics.logEvent("Show Notifications");
		populateFromProfile(profile.getProfileInfo());
		setupListeners();
	}
	
	/**
	 * Starts a 200 ms bounds transition on the fragment's root view, so the visibility or enabled
	 * changes made right after it animate. getView must not be null here.
	 */
	private void animateLayout() {
		TransitionSet transition = new TransitionSet();
		transition.addTransition(new ChangeBounds());
		transition.setDuration(200L);
		TransitionManager.beginDelayedTransition((ViewGroup)getView(), transition);
	}

	/**
	 * The three per-category switches are shown only while push is on. Hiding them does not change
	 * their checked state, so collectSettings still saves whatever they hold.
	 */
	private void setNotificationsEnabled(boolean enabled, boolean animate) {
		if (animate)
			animateLayout();
		lessonSwitch.setVisible(enabled);
		exerciseSwitch.setVisible(enabled);
		questionSwitch.setVisible(enabled);
	}
	
	/**
	 * Only the time row's enabled state changes; the stored from/to tags are kept even while the
	 * mode is off.
	 */
	private void setDisturbTimeEnabled(boolean enabled, boolean animate) {
		if (animate)
			animateLayout();
		doNotDisturbTimeView.setEnabled(enabled);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving runs on every pause, before the listeners are removed. onProfileReady is what
		// attaches the listeners again.
		saveSettings();
		removeListeners();
	}
	
	private void saveSettings() {
		ProfileUpdate profile = collectSettings();
		persistProfile(profile);
	}
	
	private void persistProfile(ProfileUpdate profile) {
		// An update with no changed fields is dropped, so pausing without edits sends nothing.
		if (profile.hasChanges())
			SessionManager.updateSession(profile);
	}
	
	/**
	 * Starts from a session built from the current profile state and calls a setter only where a
	 * control differs from the stored value, so hasChanges reflects real edits only. Switches map
	 * to 1 for checked and 0 otherwise. For example, stored vibration 1 with the switch off leads
	 * to setVibration(0), while stored 1 with the switch on sets nothing.
	 */
	private ProfileUpdate collectSettings() {
		ProfileUpdate profile = SessionManager.createSession(getProfileState());
		if (profile.getPushEnabled() != (pushSwitch.isChecked() ? 1 : 0))
			profile.setPushEnabled(pushSwitch.isChecked() ? 1 : 0);
		LessonProgress lessonProgress = profile.getLessonProgress();
		// The three lesson flags live in one LessonProgress object, which is written back through
		// setSettings only if at least one of them changed.
		boolean changed = false;

		if (lessonProgress.getLesson() != (lessonSwitch.isChecked() ? 1 : 0)) {
			lessonProgress.setLesson(lessonSwitch.isChecked() ? 1 : 0);
			changed = true;
		}
		if (lessonProgress.getQuestion() != (questionSwitch.isChecked() ? 1 : 0)) {
			lessonProgress.setQuestion(questionSwitch.isChecked() ? 1 : 0);
			changed = true;
		}
		if (lessonProgress.getExercise() != (exerciseSwitch.isChecked() ? 1 : 0)) {
			lessonProgress.setExercise(exerciseSwitch.isChecked() ? 1 : 0);
			changed = true;
		}
		
		if (changed)
			profile.setSettings(lessonProgress);
		
		if (profile.getVibration() != (vibrationSwitch.isChecked() ? 1 : 0))
			profile.setVibration(vibrationSwitch.isChecked() ? 1 : 0);
		
		if (profile.getPeriodicEmail() != (emailSwitch.isChecked() ? 1 : 0))
			profile.setPeriodicEmail(emailSwitch.isChecked() ? 1 : 0);
		if (profile.getNotifyEmailTips() != (tipsSwitch.isChecked() ? 1 : 0))
			profile.setNotifyEmailTips(tipsSwitch.isChecked() ? 1 : 0);
		if (profile.getNotDisturbMode() != (doNotDisturbSwitch.isChecked() ? 1 : 0))
			profile.setNotDisturbMode(doNotDisturbSwitch.isChecked() ? 1 : 0);
		// The tags must hold Integers, which populateFromProfile or a time picker sets before this
		// runs.
		if (profile.getNotDisturbDateFrom() != ((Integer)doNotDisturbTimeView.getPrimaryTag()).intValue())
			profile.setNotDisturbDateFrom(((Integer)doNotDisturbTimeView.getPrimaryTag()).intValue());
		if (profile.getNotDisturbDateTo() != ((Integer)doNotDisturbTimeView.getSecondaryTag()).intValue())
			profile.setNotDisturbDateTo(((Integer)doNotDisturbTimeView.getSecondaryTag()).intValue());
		// The check reads getNotifyEmailNews, but a change is written through setNewsletters.
		if (profile.getNotifyEmailNews() != (newsSwitch.isChecked() ? 1 : 0))
			profile.setNewsletters(newsSwitch.isChecked() ? 1 : 0);
		// Compared as strings against the row's displayed value, which is the sound title set by
		// populateFromProfile or by a list click.
		if (profile.getSoundMelody().compareTo((String)soundsView.getValue()) != 0) {
			profile.setSoundMelody((String)soundsView.getValue());
		}
		return profile;
	}
	
	/**
	 * Wraps each settings row of the inflated layout in its holder. The ids must exist in
	 * fragment_notificationssettings.
	 */
	private void findViews(View rootView) {
		backButton = rootView.findViewById(R.id.btnBack);
		scrollView = (ScrollView)rootView.findViewById(R.id.scroll);
		pushSwitch = new SwitchHolder(rootView.findViewById(R.id.viewPush));
		lessonSwitch = new SwitchHolder(rootView.findViewById(R.id.viewNotifyLesson));
		questionSwitch = new SwitchHolder(rootView.findViewById(R.id.viewNotifyQuestion));
		exerciseSwitch = new SwitchHolder(rootView.findViewById(R.id.viewNotifyExercise));
		soundsView = new ValueItemHolder(rootView.findViewById(R.id.viewPushSounds));
		vibrationSwitch = new SwitchHolder(rootView.findViewById(R.id.viewNotificationVibration));
		newsSwitch = new SwitchHolder(rootView.findViewById(R.id.viewNewsAndUpdates));
		emailSwitch = new SwitchHolder(rootView.findViewById(R.id.viewPeriodicEmail));
		tipsSwitch = new SwitchHolder(rootView.findViewById(R.id.viewUsefulTips));
		doNotDisturbSwitch = new SwitchHolder(rootView.findViewById(R.id.viewDoNotDisturb));
		emailHeader = new TextHeaderController(rootView.findViewById(R.id.viewHeaderEmailSubscriptions));
		notificationsHeader = new TextHeaderController(rootView.findViewById(R.id.viewHeaderNotifications));
		disturbHeader = new TextHeaderController(rootView.findViewById(R.id.viewHeaderDisturbMode));
		doNotDisturbTimeView = new DualTextHolder(rootView.findViewById(R.id.viewDoNotDisturbTime));
	}
	
	/**
	 * Sets the labels, hides the summary line on the push, email and do-not-disturb switches, and
	 * registers this fragment as click listener for the back button and alert-tone row.
	 */
	private void setupViews(View rootView) {
		((TextView)rootView.findViewById(R.id.txtHeader)).setText(ProgramAccess.getStringById(R.string.notifications));
		backButton.setOnClickListener(this);
		pushSwitch.getSummaryWidget().setVisible(false);
		pushSwitch.setTitle(ProgramAccess.getStringById(R.string.receive_push_notifications));
		lessonSwitch.setTitle(ProgramAccess.getStringById(R.string.lesson_invite_and_updates));
		questionSwitch.setTitle(ProgramAccess.getStringById(R.string.question_updates));
		exerciseSwitch.setTitle(ProgramAccess.getStringById(R.string.exercise_updates));
		soundsView.setTitle(ProgramAccess.getStringById(R.string.alert_tone));
		soundsView.setValueGravity(Gravity.END);
		soundsView.setIcon(R.drawable.ic_common_arrow_right);
		soundsView.setValueColor(ProgramAccess.getColorById(R.color.lrp_purple2));
		
		vibrationSwitch.setTitle(ProgramAccess.getStringById(R.string.vibrate));
		emailSwitch.getSummaryWidget().setVisible(false);
		emailSwitch.setTitle(ProgramAccess.getStringById(R.string.email_notifications));
		newsSwitch.setTitle(ProgramAccess.getStringById(R.string.update_newsletters));
		tipsSwitch.setTitle(ProgramAccess.getStringById(R.string.useful_tips));
		doNotDisturbSwitch.getSummaryWidget().setVisible(false);
		doNotDisturbSwitch.setTitle(ProgramAccess.getStringById(R.string.do_not_disturb_mode));
		doNotDisturbTimeView.setHeaderText(ProgramAccess.getStringById(R.string.from) + ":");
		doNotDisturbTimeView.setSecondaryHeaderText(ProgramAccess.getStringById(R.string.to) + ":");
		soundsView.setOnClickListener(this);
		notificationsHeader.setText(ProgramAccess.getStringById(R.string.new_messages_notifications));
		emailHeader.setText(ProgramAccess.getStringById(R.string.email_subscriptions));
		disturbHeader.setText(ProgramAccess.getStringById(R.string.do_not_disturb_settings));
		// For a guest, every switch, the time row and the sound row are disabled.
		// populateFromProfile also keeps the time row off for guests.
		setAllEnabled(!ProgramAccess.getController().isGuest());
	}
	
	private void setAllEnabled(boolean enabled) {
		pushSwitch.setEnabled(enabled);
		lessonSwitch.setEnabled(enabled);
		exerciseSwitch.setEnabled(enabled);
		questionSwitch.setEnabled(enabled);
		newsSwitch.setEnabled(enabled);
		tipsSwitch.setEnabled(enabled);
		emailSwitch.setEnabled(enabled);
		vibrationSwitch.setEnabled(enabled);
		doNotDisturbSwitch.setEnabled(enabled);
		doNotDisturbTimeView.setEnabled(enabled);
		soundsView.setEnabled(enabled);
	}
	
	/**
	 * Restores a locale captured by switchToEnglish. A null locale means there is nothing to
	 * restore, and a failure is logged without being rethrown.
	 */
	private void applyLocale(Locale locale) {
		if (locale != null) {
			try {
				Resources resources = getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Configuration conf = resources.getConfiguration();
				conf.setLocale(locale);
				resources.updateConfiguration(conf, dm);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
	}
	
	// Switches resources to English for the time picker; returns the previous locale to restore, or null.
	private Locale switchToEnglish() {
		Locale currentLocale = null;
		// When the resolved profile language is already "en", resources are left alone and null is
		// returned, so applyLocale does nothing afterwards.
		if (!LanguageHelper.resolveLanguage((ProfileContext)getProfileSession()).equals("en")) {
			try {
				Resources resources = getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Configuration conf = resources.getConfiguration();
				// The old locale is read before setLocale, because the Configuration object is
				// changed in place.
				currentLocale = conf.locale;
				conf.setLocale(Locale.ENGLISH);
				resources.updateConfiguration(conf, dm);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		return currentLocale;
	}
	
	/**
	 * A stored value of 1 means on, and any other value leaves the control off. An unknown melody
	 * falls back to SoundPlayer's default sound.
	 */
	private void populateFromProfile(ProfileInfo profile) {
		pushSwitch.setChecked(profile.getPushEnabled() == 1 ? true : false);
		LessonProgress lessonProgress = profile.getLessonProgress();
		lessonSwitch.setChecked(lessonProgress.getLesson() == 1 ? true : false);
		questionSwitch.setChecked(lessonProgress.getQuestion() == 1 ? true : false);
		exerciseSwitch.setChecked(lessonProgress.getExercise() == 1 ? true : false);
		vibrationSwitch.setChecked(profile.getVibration() == 1 ? true : false);
		emailSwitch.setChecked(profile.getPeriodicEmail() == 1 ? true : false);
		tipsSwitch.setChecked(profile.getNotifyEmailTips() == 1 ? true : false);
		newsSwitch.setChecked(profile.getNotifyEmailNews() == 1 ? true : false);
		doNotDisturbSwitch.setChecked(profile.getNotDisturbMode() == 1 ? true : false);
		SoundPlayer.Sound sound = SoundPlayer.instance.getSoundOrDefault(profile.getSoundMelody());
		soundsView.setValue(sound.getTitle());
		soundsView.setData((Object)sound.getId());
		// The raw minute values stay in the tags for saving and for seeding the pickers, while the
		// visible text is the same value turned into a calendar and formatted as UTC time.
		doNotDisturbTimeView.setPrimaryTag(Integer.valueOf(profile.getNotDisturbDateFrom()));
		doNotDisturbTimeView.setSecondaryTag(Integer.valueOf(profile.getNotDisturbDateTo()));
		doNotDisturbTimeView.setPrimaryColor(ProgramAccess.getColorById(R.color.lrp_purple2));
		doNotDisturbTimeView.setSecondaryColor(ProgramAccess.getColorById(R.color.lrp_purple2));
		doNotDisturbTimeView.setPrimaryText(DateUtils2.formatUtcTime(ProfileHelper.minutesToCalendar(profile.getNotDisturbDateFrom()).getTime()));
		doNotDisturbTimeView.setSecondaryText(DateUtils2.formatUtcTime(ProfileHelper.minutesToCalendar(profile.getNotDisturbDateTo()).getTime()));
		doNotDisturbTimeView.setPrimaryGravity(Gravity.CENTER);
		doNotDisturbTimeView.setSecondaryGravity(Gravity.CENTER);
		// No animation on first fill, so the rows simply appear in their final state.
		setNotificationsEnabled(profile.getPushEnabled() == 1, false);
		// The time row is enabled only if the mode is on and the user is not a guest.
		setDisturbTimeEnabled(profile.getNotDisturbMode() == 1 && !ProgramAccess.getController().isGuest(), false);
	}
	
	private void setupListeners() {
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setNotificationsEnabled(isChecked, true);
			}
		});

		doNotDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Enabling the time row is not animated. When the mode turns on, the view scrolls
				// to the bottom so the time row comes into view. The scroll is posted to run after
				// this callback rather than inside it.
				setDisturbTimeEnabled(isChecked, false);
				if (isChecked) {
					scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, scrollView.getBottom());
						}
					}, 1L);
				}
			}
		});
		
		doNotDisturbTimeView.setPrimaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while any dialog is open, so fast taps cannot stack pickers.
				if (currentDialog == null) {
					// The picker is created and shown while resources use English, and the
					// previous locale is restored right after show.
					Locale locale = switchToEnglish();
					// The picker opens at the time held in the "from" tag.
					Calendar calendar = ProfileHelper.minutesToCalendar(((Integer)doNotDisturbTimeView.getPrimaryTag()).intValue());
					TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.DialogPicker, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Updates only the tag and text of the row. The profile picks the new
							// value up in collectSettings on the next pause.
							int intTime = ProfileHelper.toMinutes(hourOfDay, minute);
							doNotDisturbTimeView.setPrimaryTag(Integer.valueOf(intTime));
							doNotDisturbTimeView.setPrimaryText(DateUtils2.formatUtcTime(ProfileHelper.minutesToCalendar(intTime).getTime()));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateUtils2.is24HourFormat());
					
					currentDialog = new DialogHolder(dialog);
					currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							currentDialog = null;
						}
					});
					currentDialog.show();
					applyLocale(locale);
				}
			}
		});
		
		// Same flow as the "from" picker, applied to the secondary tag and text of the "to" time.
		doNotDisturbTimeView.setSecondaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentDialog == null) {
					Locale locale = switchToEnglish();
					Calendar calendar = ProfileHelper.minutesToCalendar(((Integer)doNotDisturbTimeView.getSecondaryTag()).intValue());
					TimePickerDialog dialog = new TimePickerDialog(getActivity(), R.style.DialogPicker, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							int intTime = ProfileHelper.toMinutes(hourOfDay, minute);
							doNotDisturbTimeView.setSecondaryTag(Integer.valueOf(intTime));
							doNotDisturbTimeView.setSecondaryText(DateUtils2.formatUtcTime(ProfileHelper.minutesToCalendar(intTime).getTime()));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateUtils2.is24HourFormat());
					
					currentDialog = new DialogHolder(dialog);
					currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							currentDialog = null;
						}
					});
					currentDialog.show();
					applyLocale(locale);
				}
			}
		});
	}
	
	/**
	 * Detaches the listeners that onProfileReady attached. The back and sound click listeners
	 * stay, since setupViews set them once.
	 */
	private void removeListeners() {
		pushSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
		doNotDisturbSwitch.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
		doNotDisturbTimeView.setPrimaryClickListener((View.OnClickListener)null);
		doNotDisturbTimeView.setSecondaryClickListener((View.OnClickListener)null);
	}

	@Override
	public void onClick(View view) {
		// Rows are matched by view id. Only the back button and the alert-tone row are registered
		// with this listener.
		if (view.getId() == backButton.getId()) {
			goBack();
		}
		else if (view.getId() == soundsView.getId()) {
			showSoundDialog();
		}
	}
	
	private void goBack() {
		// If there is no callback target, the click does nothing.
		FragmentCallbacksTab callbacks = (FragmentCallbacksTab)getCallbackTarget();
		if (callbacks != null)
			callbacks.goBack(this);
	}

	private void showSoundDialog() {
		FragmentActivity activity = getActivity();
		// The dialog opens only if none is showing, the fragment is attached and findViews has
		// run.
		if (currentDialog == null && activity != null && soundsView != null) {
			Object val = soundsView.getValue();
			// The row's current value is preselected in the adapter when it is a String, such as a
			// title set by populateFromProfile.
			if (val instanceof String)
				getSoundsAdapter().setSelectedSound((String)val);
			dialogView = new DialogView(activity);
			dialogView.setContent(getListView());
			// The cancel button has no listener of its own and only closes the dialog.
			dialogView.setButton(1, ProgramAccess.getStringById(R.string.cancel), null);
			dialogView.setTitle(ProgramAccess.getStringById(R.string.push));
			// Shown with the controller's context rather than the fragment's activity. The
			// returned holder becomes currentDialog, which blocks the time pickers.
			currentDialog = DialogHelper.showDialogView((Context)ProgramAccess.getController().getContext(), dialogView);
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogView.release();
					dialogView = null;
					currentDialog = null;
					// Stops any sound still playing when the dialog closes.
					SoundPlayer.instance.stop();
				}
			});
		}
	}
}
