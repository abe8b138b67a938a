/*
 * Shows the current profile's notification preferences and lets the user edit them: push and its
 * three category switches, vibration, alert tone, email subscriptions and a do-not-disturb time
 * range. findViews wraps layout views in holder objects, and setupViews gives them titles and
 * listeners. When the profile becomes ready (onProfileReady) or is replaced (onItemChanged),
 * loadSettings copies profile values into the holders while updatingUi is raised. Edits stay in
 * the holders until onPause writes back each value that differs from the profile. The sound picker
 * and both time pickers share the single dialog field, which is non-null while one is open, so
 * only one dialog can be shown at a time.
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
import android.view.KeyEvent;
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
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterNotificationSounds;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.controllers.DualTextHolder;
import com.zenvitor.language.android.controllers.SwitchHolder;
import com.zenvitor.language.android.controllers.ValueItemHolder;
import com.zenvitor.language.android.controllers.TextHeaderController;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.LessonProgress;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.SoundPlayer;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.DateUtils2;
import com.zenvitor.language.android.ui.activities.ActivityNavigationSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class FragmentSettingsNotifications extends HPFragment implements View.OnClickListener, EventListener, ItemListener {

	/**
	 * Inflated layout, also used as the scene root so visibility changes can be animated.
	 */
	private ViewGroup rootView;
	private LayoutInflater inflater;
	/**
	 * Set through onItemSelected; notified with event id 0 when the back button is tapped.
	 */
	private EventListener listener;
	/**
	 * Also supplies the context for the sounds adapter, so getSoundsAdapter depends on findViews
	 * having run.
	 */
	private View backButton;
	private SwitchHolder pushSwitch,
			lessonSwitch,
			questionSwitch,
			exerciseSwitch,
			vibrationSwitch,
			newsSwitch,
			usefulTipsSwitch,
			periodicEmailSwitch,
			doNotDisturbSwitch;
	private DualTextHolder doNotDisturbTime;
	private TextHeaderController emailHeader, notificationsHeader, disturbHeader;
	private ScrollView scrollView;
	private ListView listView;
	private AdapterNotificationSounds soundsAdapter;
	private ValueItemHolder soundRow;
	/**
	 * The one open dialog, either the sound picker or a time picker; each dismiss listener resets
	 * it to null, and every opener checks it first.
	 */
	private DialogHolder dialog;
	/**
	 * Content of the sound picker; released and set to null when that dialog is dismissed.
	 */
	private DialogView dialogView;
	// Suppresses switch listeners while the UI is filled from the profile
	private boolean updatingUi;
	
	/**
	 * Built once and reused on every later opening of the sound picker, so its adapter and click
	 * listener are set up only on the first call.
	 */
	private ListView getListView() {
		if (listView == null) {
			listView = new ListView(getActivity());
			listView.setDivider(ProgramAccess.getDrawable(R.drawable.divider3));
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setAdapter(getSoundsAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
					// Dismissing first runs the picker's dismiss listener, which clears the dialog
					// field, releases the dialog view and stops playback.
					if (dialog != null)
						dialog.dismiss();

					getSoundsAdapter().setSelectedSound(getSoundsAdapter().getSoundAt(pos));
					// If the player has no sound for this entry, the row keeps its previous title
					// and tag, so onPause saves the earlier choice.
					SoundPlayer.Sound sound = SoundPlayer.instance.getSound(getSoundsAdapter().getSoundAt(pos));
					if (sound != null) {
						// The analytics event is sent only for sounds with a non-empty label and
						// carries the title as its Action.
						if (!TextUtils.isEmpty(sound.getLabel())) {
							Map<String, String> params = new HashMap<>();
							params.put("Action", sound.getTitle());
							Analytics.logEventWithParams("Notification Sound", params);
						}
						soundRow.setValue(sound.getTitle());
						// The id in the tag is what onPause saves as the melody; the title is only
						// what the row displays.
						soundRow.setValueTag(sound.getId());
					}
				}
			});
		}
		return listView;
	}

	/**
	 * Created lazily from the back button's context, so this must not run before findViews.
	 */
	public AdapterNotificationSounds getSoundsAdapter() {
		if (soundsAdapter == null)
			soundsAdapter = new AdapterNotificationSounds(backButton.getContext());
		return soundsAdapter;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent; the views inside it are looked up in onViewCreated.
		rootView = (ViewGroup)this.inflater.inflate(R.layout.fragment_notificationssettings, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews has to come first because setupViews uses the holders it creates.
		findViews();
		setupViews();
	}

	@Override
	protected void onProfileReady(ProfileSession currentProfile) {
		super.onProfileReady(currentProfile);
		Analytics.logEvent("Show Notifications");
		loadSettings();
	}

	/**
	 * Starts a 200 ms ChangeBounds transition on rootView, so the visibility changes made right
	 * after it are animated.
	 */
	private void animateLayout() {
		TransitionSet transition = new TransitionSet();
		transition.addTransition(new ChangeBounds());
		transition.setDuration(200L);
		TransitionManager.beginDelayedTransition(rootView, transition);
	}

	/**
	 * The lesson, exercise and question switches only apply when push is on, so they are shown or
	 * hidden together with it.
	 */
	private void setNotificationSwitches(boolean on, boolean animated) {
		if (animated)
			animateLayout();

		lessonSwitch.setVisible(on);
		exerciseSwitch.setVisible(on);
		questionSwitch.setVisible(on);
	}

	/**
	 * Shows or hides the from/to time row that belongs to do-not-disturb mode.
	 */
	private void setDoNotDisturbMode(boolean on, boolean animated) {
		if (animated)
			animateLayout();

		doNotDisturbTime.setVisible(on);
	}
	
	@Override
	public void onPause() {
        super.onPause();

		// Each switch is turned into 1 or 0 and written only when it differs from the stored
		// value, so unchanged settings are left untouched.
		ProfileUpdate pu = getLegacyProfile();
		if (pu.getNotifyChatPush() != (pushSwitch.isChecked() ? 1 : 0))
			pu.setNotifyChatPush(pushSwitch.isChecked() ? 1 : 0);
		
		LessonProgress lp = pu.getNotifySettings();
		// Lesson, question and exercise live in a separate LessonProgress object, which is stored
		// back only if one of them changed. For example, lesson checked with a stored 0 calls
		// setLesson(1), sets lpDirty, and then calls setSettings.
		boolean lpDirty = false;
		if (lp.getLesson() != (lessonSwitch.isChecked() ? 1 : 0)) {
			lp.setLesson(lessonSwitch.isChecked() ? 1 : 0);
			lpDirty = true;
		}
		if (lp.getQuestion() != (questionSwitch.isChecked() ? 1 : 0)) {
			lp.setQuestion(questionSwitch.isChecked() ? 1 : 0);
			lpDirty = true;
		}
		if (lp.getExercise() != (exerciseSwitch.isChecked() ? 1 : 0)) {
			lp.setExercise(exerciseSwitch.isChecked() ? 1 : 0);
			lpDirty = true;
		}

		if (lpDirty)
			pu.setSettings(lp);

		if (pu.getVibration() != (vibrationSwitch.isChecked() ? 1 : 0))
			pu.setVibration(vibrationSwitch.isChecked() ? 1 : 0);

		if (pu.getPeriodicEmail() != (periodicEmailSwitch.isChecked() ? 1 : 0))
			pu.setPeriodicEmail(periodicEmailSwitch.isChecked() ? 1 : 0);
		
		if (pu.getNotifyEmailTips() != (usefulTipsSwitch.isChecked() ? 1 : 0))
			pu.setNotifyEmailTips(usefulTipsSwitch.isChecked() ? 1 : 0);

		if (pu.getNotDisturbMode() != (doNotDisturbSwitch.isChecked() ? 1 : 0))
			pu.setNotDisturbMode(doNotDisturbSwitch.isChecked() ? 1 : 0);
		
		// The tags hold minute values set by loadSettings or by the time pickers; the int casts
		// require them to be Integers.
		if (pu.getNotDisturbDateFrom() != (int)doNotDisturbTime.getPrimaryTag())
			pu.setNotDisturbDateFrom((int)doNotDisturbTime.getPrimaryTag());
		
		if (pu.getNotDisturbDateTo() != (int)doNotDisturbTime.getSecondaryTag())
			pu.setNotDisturbDateTo((int)doNotDisturbTime.getSecondaryTag());
		
		if (pu.getNewsAndUpdates() != (newsSwitch.isChecked() ? 1 : 0))
			pu.setNewsAndUpdates(newsSwitch.isChecked() ? 1 : 0);

		// The tag holds the sound id set by loadSettings or by the picker.
		if (pu.getSoundMelody().compareTo((String)soundRow.getValueTag()) != 0)
			pu.setSoundMelody((String)soundRow.getValueTag());
		
	}

	@Override
	public void onItemSelected(EventListener listener) {
		// Stores the listener that the back button notifies.
		this.listener = listener;
	}

	@Override
	public void onEvent(Object sender, int eventId, Object object) { }
	
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Returns false so no key event is consumed here.
		return false;
	}

	/**
	 * Each holder wraps a subview found by id; getView() must already exist, so this runs only
	 * after onCreateView.
	 */
	private void findViews() {
		backButton = getView().findViewById(R.id.btnBack);
		scrollView = (ScrollView) getView().findViewById(R.id.scroll);
		pushSwitch = new SwitchHolder(getView().findViewById(R.id.viewPush));
		lessonSwitch = new SwitchHolder(getView().findViewById(R.id.viewNotifyLesson));
		questionSwitch = new SwitchHolder(getView().findViewById(R.id.viewNotifyQuestion));
		exerciseSwitch = new SwitchHolder(getView().findViewById(R.id.viewNotifyExercise));
		soundRow = new ValueItemHolder(getView().findViewById(R.id.viewPushSounds));
		vibrationSwitch = new SwitchHolder(getView().findViewById(R.id.viewNotificationVibration));
		newsSwitch = new SwitchHolder(getView().findViewById(R.id.viewNewsAndUpdates));
		periodicEmailSwitch = new SwitchHolder(getView().findViewById(R.id.viewPeriodicEmail));
		usefulTipsSwitch = new SwitchHolder(getView().findViewById(R.id.viewUsefulTips));
		doNotDisturbSwitch = new SwitchHolder(getView().findViewById(R.id.viewDoNotDisturb));
		emailHeader = new TextHeaderController(getView().findViewById(R.id.viewHeaderEmailSubscriptions));
		notificationsHeader = new TextHeaderController(getView().findViewById(R.id.viewHeaderNotifications));
		disturbHeader = new TextHeaderController(getView().findViewById(R.id.viewHeaderDisturbMode));
		doNotDisturbTime = new DualTextHolder(getView().findViewById(R.id.viewDoNotDisturbTime));
		doNotDisturbTime = new DualTextHolder(getView().findViewById(R.id.viewDoNotDisturbTime));
	}
	
	/**
	 * Sets texts and listeners, then the enabled state; both switch listeners ignore changes made
	 * while updatingUi is set.
	 */
	private void setupViews() {
		((TextView)getView().findViewById(R.id.txtHeader)).setText(ProgramAccess.getString(R.string.notifications));
		backButton.setOnClickListener(this);
		
		
		pushSwitch.getSummaryWidget().setVisible(false);
		pushSwitch.setTitle(ProgramAccess.getString(R.string.receive_push_notifications));
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// During loadSettings the rows are shown or hidden explicitly without animation,
				// so the listener does nothing then.
				if (updatingUi)
					return;
				// A user toggle animates the three category switches in or out.
				setNotificationSwitches(isChecked, true);
			}
		});
		
		lessonSwitch.setTitle(ProgramAccess.getString(R.string.lesson_invite_and_updates));
		questionSwitch.setTitle(ProgramAccess.getString(R.string.question_updates));
		exerciseSwitch.setTitle(ProgramAccess.getString(R.string.exercise_updates));

		soundRow.setTitle(ProgramAccess.getString(R.string.alert_tone));
		soundRow.setValueGravity(5);
		soundRow.setIcon(R.drawable.ic_common_arrow_right);
		soundRow.setValueColor(ProgramAccess.getColor(R.color.lrp_purple2));
		
		vibrationSwitch.setTitle(ProgramAccess.getString(R.string.vibrate));
		
		periodicEmailSwitch.getSummaryWidget().setVisible(false);
		periodicEmailSwitch.setTitle(ProgramAccess.getString(R.string.email_notifications));
		
		newsSwitch.setTitle(ProgramAccess.getString(R.string.update_newsletters));
		usefulTipsSwitch.setTitle(ProgramAccess.getString(R.string.useful_tips));

		doNotDisturbSwitch.getSummaryWidget().setVisible(false);
		doNotDisturbSwitch.setTitle(ProgramAccess.getString(R.string.do_not_disturb_mode));
		doNotDisturbTime.setHeaderText(ProgramAccess.getString(R.string.from) + ":");
		doNotDisturbTime.setSecondaryHeaderText(ProgramAccess.getString(R.string.to) + ":");
		doNotDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (updatingUi)
					return;
				// No animation here; after a 1 ms delay the view scrolls to the bottom so the
				// newly shown time row comes into view.
				setDoNotDisturbMode(isChecked, false);
				if (isChecked)
					scrollView.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, scrollView.getBottom());
						}
					}, 1);
			}
		});
		soundRow.setOnClickListener(this);

		doNotDisturbTime.setPrimaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while any dialog is open are ignored.
				if (dialog != null)
					return;

				// Resources are switched to English while the picker is built and shown, then
				// restored. switchToEnglish returns null when the language is already English, and
				// applyLocale ignores null.
				Locale activeLocale = FragmentSettingsNotifications.this.switchToEnglish();
				// The picker starts at the hour and minute of the stored start value.
				Calendar calendar = ProfileHelper.minutesToCalendar((int)doNotDisturbTime.getPrimaryTag());
				TimePickerDialog timePickerDialog =
						new TimePickerDialog(FragmentSettingsNotifications.this.getActivity(), R.style.DialogPicker, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int hour, int minute) {
								// The chosen time is turned into minutes, kept in the tag for
								// onPause, and displayed as formatted UTC time.
								int timeInMinutes = ProfileHelper.toMinutes(hour, minute);
								doNotDisturbTime.setPrimaryTag(timeInMinutes);
								doNotDisturbTime.setPrimaryText(DateUtils2.formatUtcTime(ProfileHelper.minutesToCalendar(timeInMinutes).getTime()));
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateUtils2.is24HourFormat());
				dialog = new DialogHolder(timePickerDialog);
				// Clearing the field on dismiss lets the next picker open.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialog = null;
					}
				});
				dialog.show();
				FragmentSettingsNotifications.this.applyLocale(activeLocale);
			}
		});
		
		// Same flow as the start picker, but it reads and writes the end tag and text.
		doNotDisturbTime.setSecondaryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					return;

				Locale activeLocale = FragmentSettingsNotifications.this.switchToEnglish();
				Calendar calendar = ProfileHelper.minutesToCalendar((int)doNotDisturbTime.getSecondaryTag());
				TimePickerDialog timePickerDialog =
						new TimePickerDialog(FragmentSettingsNotifications.this.getActivity(), R.style.DialogPicker, new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker, int hour, int minute) {
								int timeInMinutes = ProfileHelper.toMinutes(hour, minute);
								doNotDisturbTime.setSecondaryTag(timeInMinutes);
								doNotDisturbTime.setSecondaryText(DateUtils2.formatUtcTime(ProfileHelper.minutesToCalendar(timeInMinutes).getTime()));
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateUtils2.is24HourFormat());
				dialog = new DialogHolder(timePickerDialog);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialog = null;
					}
				});
				dialog.show();
				FragmentSettingsNotifications.this.applyLocale(activeLocale);
			}
		});

		notificationsHeader.setText(ProgramAccess.getString(R.string.new_messages_notifications));
		emailHeader.setText(ProgramAccess.getString(R.string.email_subscriptions));
		disturbHeader.setText(ProgramAccess.getString(R.string.do_not_disturb_settings));
		
		// Every editable row is disabled while the program controller reports an active session.
		enableControls(!ProgramAccess.getProgramController().isSessionActive());
	}

	/**
	 * Covers all editable rows; headers and the back button are not affected.
	 */
	private void enableControls(boolean enable) {
		pushSwitch.setEnabled(enable);
		lessonSwitch.setEnabled(enable);
		exerciseSwitch.setEnabled(enable);
		questionSwitch.setEnabled(enable);
		newsSwitch.setEnabled(enable);
		usefulTipsSwitch.setEnabled(enable);
		periodicEmailSwitch.setEnabled(enable);
		vibrationSwitch.setEnabled(enable);
		doNotDisturbSwitch.setEnabled(enable);
		doNotDisturbTime.setEnabled(enable);
		soundRow.setEnabled(enable);
	}

	/**
	 * Restores a locale captured by switchToEnglish. Null means nothing was changed, and failures
	 * are logged rather than thrown.
	 */
	private void applyLocale(Locale locale) {
		try {
			if (locale != null) {
				Resources resources = getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Configuration conf = resources.getConfiguration();
				conf.setLocale(locale);
				resources.updateConfiguration(conf, dm);
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	// Switches resources to English and returns the previous locale, or null if nothing was changed
	private Locale switchToEnglish() {
		// The language is resolved from the profile; "en" means no switch is needed and null is
		// returned.
		ProfileContext profile = (ProfileContext) getProfileSession();
		String language = LanguageHelper.resolveLanguage(profile);
		boolean isEnglish = language.equals("en");
		Locale resultLocale = null;
		if (!isEnglish) {
			try {
				Resources resources = getResources();
				DisplayMetrics dm = resources.getDisplayMetrics();
				Configuration conf = resources.getConfiguration();
				// The current locale is captured before it is overwritten. If updateConfiguration
				// then throws, the captured locale is still returned, so the caller restores it.
				resultLocale = conf.locale;
				conf.setLocale(Locale.ENGLISH);
				resources.updateConfiguration(conf, dm);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		return resultLocale;
	}

	private void loadSettings() {
		// A null pushSwitch means the views are not created yet; onProfileReady can arrive before
		// that.
		if (pushSwitch == null)
			return;

		// Raised so the setChecked calls below do not trigger the switch listeners; visibility is
		// set explicitly at the end.
		updatingUi = true;
		ProfileUpdate pu = getLegacyProfile();
		pushSwitch.setChecked(pu.getNotifyChatPush() == 1);
		
		LessonProgress lp = pu.getNotifySettings();
		lessonSwitch.setChecked(lp.getLesson() == 1);
		questionSwitch.setChecked(lp.getQuestion() == 1);
		exerciseSwitch.setChecked(lp.getExercise() == 1);

		vibrationSwitch.setChecked(pu.getVibration() == 1);
		periodicEmailSwitch.setChecked(pu.getPeriodicEmail() == 1);
		usefulTipsSwitch.setChecked(pu.getNotifyEmailTips() == 1);
		newsSwitch.setChecked(pu.getNewsAndUpdates() == 1);
		doNotDisturbSwitch.setChecked(pu.getNotDisturbMode() == 1);

        // getSoundOrDefault gives the row a title and id even when the stored melody is not
        // recognised.
        SoundPlayer.Sound sound = SoundPlayer.instance.getSoundOrDefault(pu.getSoundMelody());
        soundRow.setValue(sound.getTitle());
        soundRow.setValueTag(sound.getId());

		// Tags carry minute values for the pickers and onPause, while the texts are formatted from
		// the profile's from/to times.
		doNotDisturbTime.setPrimaryTag(pu.getNotDisturbDateFrom());
		doNotDisturbTime.setSecondaryTag(pu.getNotDisturbDateTo());
		doNotDisturbTime.setPrimaryColor(ProgramAccess.getColor(R.color.lrp_purple2));
		doNotDisturbTime.setSecondaryColor(ProgramAccess.getColor(R.color.lrp_purple2));
		doNotDisturbTime.setPrimaryText(DateUtils2.formatUtcTime(pu.getNotDisturbFromTime().getTime()));
		doNotDisturbTime.setSecondaryText(DateUtils2.formatUtcTime(pu.getNotDisturbToTime().getTime()));
		doNotDisturbTime.setPrimaryGravity(17);
		doNotDisturbTime.setSecondaryGravity(17);
		
		// Visibility follows the stored values without animation, just as the suppressed listeners
		// would set it.
		setNotificationSwitches(pu.getNotifyChatPush() == 1, false);
		setDoNotDisturbMode(pu.getNotDisturbMode() == 1, false);

		updatingUi = false;
	}

	@Override
	public int getListSize() {
		// Reports the notifications tab id from the settings tab list.
		return ActivityNavigationSettings.SettingsTab.NOTIFICATIONS.getTabId();
	}

	@Override
	public void onItemChanged(Object entity) {
		// The new profile is stored and shown, and any open dialog is dismissed.
		setProfileData((ProfileUpdate) entity);
		loadSettings();
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id: the back button sends event 0 with no data to the listener if
		// one is set, and the sound row opens the picker.
		if (v.getId() == backButton.getId()) {
			if (listener != null)
				listener.onEvent(this, 0, null);
		}else if (v.getId() == soundRow.getViewId())
            showSoundPicker();
    }
	
	private void showSoundPicker() {
		FragmentActivity fragmentActivity = getActivity();
		// Opens only when no dialog is showing and the fragment is attached to an activity.
		if (dialog == null && fragmentActivity != null && soundRow != null) {

			Object sound = soundRow.getValueTag();
			// The current tag is preselected in the list when it is a String.
			if (sound instanceof String)
				getSoundsAdapter().setSelectedSound((String)sound);

			dialogView = new DialogView(fragmentActivity);
			dialogView.setContent(getListView());
			// Button id 1 is a Cancel button with no listener of its own.
			dialogView.addButton(1, ProgramAccess.getString(R.string.cancel), null);
			dialogView.setTitle(ProgramAccess.getString(R.string.push));

            // The dialog is shown on the program controller's current activity, not on this
            // fragment's activity.
            Context dialogContext = (Context) ProgramAccess.getProgramController().getCurrentActivity();
            dialog = DialogHelper.showDialogView(dialogContext, dialogView);

            // On dismiss, the view is released, both dialog fields are cleared so the picker can
            // open again, and sound playback is stopped.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogView.release();
                    dialogView = null;
                    FragmentSettingsNotifications.this.dialog = null;
                    SoundPlayer.instance.stop();
                }
            });
        }
    }
	
}
