/*
 * Runs a four-step profile completion wizard. Each step is a fragment shown in content_frame and
 * tagged with its step name, and all steps share one RegistrationProfile held by the activity. The
 * back key and the step listeners move between FULL1, FULL2 and FULL3. Finishing step three, or
 * confirming cancel, calls saveProfile, which applies the data to the cached profile, uploads a
 * new local avatar if there is one, then saves on a background executor. After a full save,
 * uploadProfileImage reports to profileCallback, which shows FULL4 or opens the main screen. The
 * step and data survive recreation through the saved instance state.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.authorize.AuthorizationState;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.NavigationHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.json.RegistrationProfile;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.central.CentralCallback;
import com.zenvitor.language.android.servers.central.ReceivedListener;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.FragmentCompleteProfileGenderStep;
import com.zenvitor.language.android.ui.fragments.FragmentCompleteProfileLanguagesStep;
import com.zenvitor.language.android.ui.fragments.FragmentCompleteProfileNationalityStep;
import com.zenvitor.language.android.ui.fragments.FragmentRegistrationFull1;
import com.zenvitor.language.android.ui.fragments.FragmentRegistrationFull2;
import com.zenvitor.language.android.ui.fragments.FragmentRegistrationFull3;
import com.zenvitor.language.android.ui.fragments.FragmentRegistrationFull4;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class ActivityRegistrationFull extends HPActivityBase {

    /**
     * Created lazily by getLoadingController and reused for every setLoading call afterwards.
     */
    private ProgressDialogHelper headerHelper;
    /**
     * Wizard state shared by all steps; bindStep replaces it whenever a step hands back a non-null
     * profile, and saveProfile reads it rather than any callback argument.
     */
    private RegistrationProfile registrationData;
    /**
     * Shared by the cancel dialog and the avatar-retry dialog, so while either is open the other
     * is not shown; each dismiss listener sets it back to null.
     */
    private DialogHolder dialog;
    /**
     * Also serves as the fragment tag, through toString, so getCurrentFragment can find the
     * fragment showStep added.
     */
    private ActivityRegistrationFull.RegistrationStep currentStep;
    /**
     * Bundle key for the step, stored as its ordinal.
     */
    private final String fragmentKey = "Fragment";
    /**
     * Bundle key for the registration data, stored as JSON.
     */
    private final String dataKey = "Data";
    /**
     * Receives the result of uploadProfileImage after a successful full save, and decides between
     * FULL4 and the main screen.
     */
    private CentralCallback profileCallback;


    /**
     * The callback is built here so saveProfileAsync can hand the same instance to SessionManager
     * each time.
     */
    public ActivityRegistrationFull(){
        profileCallback = new CentralCallback() {
            @Override
            public void onAuthorize(AuthorizationState authState) {
                super.onAuthorize(authState);
                try {
                    // A failed result turns off loading and shows the server message, if there is
                    // one, before the authorization check below.
                    if (!authState.getResult().isSuccess()) {
                        setLoading(false);
                        if (!TextUtils.isEmpty(authState.getResult().getMessage()))
                            Toast.makeText(ActivityRegistrationFull.this, authState.getResult().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    // Only an authorized profile in state 1 continues; anything else ends with the
                    // connection toast.
                    if (authState.isAuthorized() && getProfileRole().getProfileState() == 1) {
                        setLoading(false);
                        // Score below the provider's level shows FULL4, the final step; otherwise
                        // the wizard is skipped straight to the main screen. The cast to
                        // HasCounter assumes the profile implements it; a failure lands in the
                        // catch below.
                        if (ProfileHelper.computeScore((HasCounter) getProfileRole()) < ServerRegistry.getProvider().getBeLevel())
                            showStep(ActivityRegistrationFull.RegistrationStep.FULL4, registrationData);
                        else
                            goToMainScreen();
                    } else {
                        setLoading(false);
                        Toast.makeText(ActivityRegistrationFull.this,
                                ProgramAccess.getString(R.string.check_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e){
                    // Any exception here, such as a null profile or a failed cast, turns off
                    // loading, is logged and shows the generic error toast.
                    setLoading(false);
                    AppLogger.logThrowable(e);
                    Toast.makeText(ActivityRegistrationFull.this, ProgramAccess.getString(R.string.oops_something_broke_contact_support),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public RegistrationProfile getRegistrationData() {
        return registrationData;
    }

    @Override
    protected void onSessionReady(android.os.Bundle savedInstanceState, ProfileSession session) {
        // Stops before inflating the layout when the activity is already closing.
        if (isFinishing())
            return;
        setContentView(R.layout.activity_registration_full);
        reload();
        getProfile12();
        // Data already set is kept, and a fresh copy is built from the profile only when none
        // exists; without a profile the activity cannot run the wizard and closes.
        if (registrationData == null) {
            registrationData = createRegistrationData();
            if (registrationData == null) {
                finish();
                return;
            }
        }

        // Sets the starting step; onProfileReady later shows it.
        currentStep = registrationData.getRegistrationStep();
    }

    private RegistrationProfile createRegistrationData() {
        // Returns null when there is no profile, which makes onSessionReady finish the activity.
        ProfileInfo profile = getProfileRole();
        if (profile == null)
            return null;

        RegistrationProfile replacement = new RegistrationProfile();
        replacement.loadFromProfile(profile);
        return replacement;
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        // Shows whichever step onSessionReady or the restored state selected, reusing a fragment
        // the manager already holds.
        showStep(currentStep, registrationData);
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ordinal is written here and read back through RegistrationStep.fromValue, which
        // works because each value equals its ordinal, for example FULL3 is written as 2 and read
        // as FULL3.
        outState.putInt(fragmentKey, currentStep.ordinal());
        if (registrationData != null)
            outState.putString(dataKey, RegistrationProfile.toJson(registrationData));
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // fromValue throws if the stored number matches no step.
        currentStep = ActivityRegistrationFull.RegistrationStep.fromValue(savedInstanceState.getInt(fragmentKey));
        if (savedInstanceState.containsKey(dataKey))
            registrationData = RegistrationProfile.fromJson(savedInstanceState.getString(dataKey));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The current fragment gets the key first; only keys it does not consume are handled here.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof KeyEventListener) {
            KeyEventListener keyFragment = (KeyEventListener) fragment;
            consumed = keyFragment.onKey(keyCode, event);
        }

        // Back on FULL1 asks to cancel, and on FULL2 or FULL3 returns one step. FULL4 is not in
        // the switch, so back there falls through to the default handling.
        if (!consumed && keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentStep) {
                case FULL1:
                    consumed = true;
                    showCancelDialog();
                    break;

                case FULL2:
                    consumed = true;
                    showStep(ActivityRegistrationFull.RegistrationStep.FULL1, registrationData);
                    break;

                case FULL3:
                    consumed = true;
                    showStep(ActivityRegistrationFull.RegistrationStep.FULL2, registrationData);
                    break;
            }
        }

        // Returns true without calling super when the fragment or the back handling took the key.
        return consumed || super.onKeyDown(keyCode, event);
    }

    private void showCancelDialog() {
        // The null check keeps a second dialog from opening while one is already showing.
        if (dialog == null) {
            dialog = DialogHelper.showAlert(this, null,
                    ProgramAccess.getString(R.string.cancel_changes), ProgramAccess.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes logs the cancel event with the step number, then saves the data
                            // with isProcessQR false. That save finishes the activity instead of
                            // completing registration.
                            Map<String, String> attr = new HashMap<>();
                            attr.put("Action", "Yes");
                            String currentStep = getCurrentStepName();
                            if (!TextUtils.isEmpty(currentStep))
                                attr.put("Step", currentStep);
                            Analytics.logEventWithParams("Full Profile Cancel", attr);

                            checkCurrentFragment();
                            saveProfile(false);
                        }
                    }, null, null, ProgramAccess.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No only logs the choice; the wizard stays on the current step.
                            Map<String, String> attr = new HashMap<>();
                            attr.put("Action", "No");
                            String currentStep = getCurrentStepName();
                            if (!TextUtils.isEmpty(currentStep))
                                attr.put("Step", currentStep);
                            Analytics.logEventWithParams("Full Profile Cancel", attr);
                        }
                    });
            // Touching outside also dismisses the dialog, which runs the dismiss listener below.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the shared field so the next request can open a new dialog.
                    ActivityRegistrationFull.this.dialog = null;
                }
            });
        }
    }

    private void checkCurrentFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof FragmentCompleteProfileGenderStep) {
        } else if (fragment instanceof FragmentCompleteProfileLanguagesStep) {
        }
    }

    private Fragment getCurrentFragment() {
        // Looks the fragment up by the same tag showStep used; returns null before any step is
        // set.
        if (currentStep != null)
            return getSupportFragmentManager().findFragmentByTag(currentStep.toString());
        return null;
    }

    private String getCurrentStepName() {
        if (currentStep == null)
            return null;

        // Gives the analytics label for steps one to three. FULL4 and any other step yield null,
        // so no Step attribute is logged.
        switch (currentStep) {
            case FULL1:
                return "1";

            case FULL2:
                return "2";

            case FULL3:
                return "3";

            default:
                return null;
        }
    }

    @Override
    protected ViewSelectorCallback getLoadingController() {
        // Built once on first use and returned on every later call.
        if (headerHelper == null)
            headerHelper = new ProgressDialogHelper(this);
        return headerHelper;
    }

    private void goToMainScreen() {
        NavigationHelper.openMain(this);
    }

    private void showStep(ActivityRegistrationFull.RegistrationStep fragment, RegistrationProfile data) {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment the manager already holds under this tag, so state restored by the
        // system is not thrown away; a new one is created only when none exists.
        Fragment fg = fm.findFragmentByTag(fragment.toString());
        if (fg == null)
            fg = createStepFragment(fragment);
        // Session is set before binding so the fragment has it when its listener fires.
        if (fg instanceof HPFragment)
            ((HPFragment) fg).setSession(getSession());

        // Binding comes before the transaction so listeners and data are in place when the
        // fragment is attached.
        bindStep(fg, data);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fg, fragment.toString());
        ft.attach(fg);
        ft.commit();
        // The step is updated only after committing, so getCurrentFragment and the back key follow
        // the step just shown.
        currentStep = fragment;
    }

    @Override
    protected Timer2 createDataSource() {
        // Combines an elapsed timer and a server timer, both on the profile session.
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    private Fragment createStepFragment(ActivityRegistrationFull.RegistrationStep step) {
        // Each of the four steps has its own fragment class; the trailing null is reached only for
        // a step not listed.
        switch (step) {
            case FULL1:
                return new FragmentRegistrationFull1();

            case FULL2:
                return new FragmentRegistrationFull2();

            case FULL3:
                return new FragmentRegistrationFull3();

            case FULL4:
                return new FragmentRegistrationFull4();
        }

        return null;
    }

    private void bindStep(Fragment fgm, RegistrationProfile data) {
        // A null argument keeps the existing data, so FULL2 and FULL3, which get the field, fall
        // back to what was stored earlier.
        if (data != null)
            registrationData = data;

        if (fgm instanceof FragmentRegistrationFull1) {
            // FULL1 gets the argument as passed, not the field.
            bindGenderStep((FragmentRegistrationFull1) fgm, data);
        } else if (fgm instanceof FragmentRegistrationFull2) {
            bindNationalityStep((FragmentRegistrationFull2) fgm, registrationData);
        } else if (fgm instanceof FragmentRegistrationFull3) {
            bindLanguagesStep((FragmentRegistrationFull3) fgm, registrationData);
        } else if (fgm instanceof FragmentRegistrationFull4) {
            // The final step gets no data, only the listener.
            bindFinalStep((FragmentRegistrationFull4) fgm);
        }
    }

    private void bindFinalStep(final FragmentRegistrationFull4 step) {
        step.setListener(new FragmentRegistrationFull4.RegistrationListener() {
            @Override
            public void onProvideNow() {
                // Opening settings on the trust tab clears the task and closes this activity, so
                // back does not return to the wizard.
                Intent intent = new Intent(ActivityRegistrationFull.this, ActivityNavigationSettings.class);
                intent.putExtra("currentTab", ActivityNavigationSettings.SettingsTab.TRUST_AND_CONFIRMATION.getTabId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onProvideLater() {
                // Choosing later goes to the main screen instead.
                goToMainScreen();
            }
        });
    }

    private void bindGenderStep(final FragmentRegistrationFull1 step, final RegistrationProfile data) {
        step.setListener(new FragmentRegistrationFull1.StepListener() {
            @Override
            public void onNext(RegistrationProfile state) {
                // Next carries the fragment's own profile forward; showStep stores it through
                // bindStep before FULL2 is shown.
                showStep(ActivityRegistrationFull.RegistrationStep.FULL2, state);
            }

            @Override
            public void onCancel(RegistrationProfile state) {
                showCancelDialog();
            }

            @Override
            public void setLoading(boolean isLoading) {
                // Forwards the fragment's loading state to the activity's indicator.
                ActivityRegistrationFull.this.setLoading(isLoading);
            }
        });
    }

    private void bindNationalityStep(final FragmentRegistrationFull2 step, final RegistrationProfile data) {
        // Data is handed over before the listener so the fragment can fill its fields from it.
        step.setRegistrationData(data);
        step.setListener(new FragmentRegistrationFull2.NavigationListener() {
            @Override
            public void onCancel(RegistrationProfile regData) {
                showCancelDialog();
            }

            @Override
            public void onNext(RegistrationProfile regData) {
                showStep(ActivityRegistrationFull.RegistrationStep.FULL3, regData);
            }

            @Override
            public void onBack(RegistrationProfile regData) {
                showStep(ActivityRegistrationFull.RegistrationStep.FULL1, regData);
            }
        });
    }

    private void bindLanguagesStep(final FragmentRegistrationFull3 step, final RegistrationProfile data) {
        // As with FULL2, data is set before the listener.
        step.setRegistrationData(data);
        step.setListener(new FragmentRegistrationFull3.NavigationListener() {
            @Override
            public void onCancel(RegistrationProfile regData) {
                showCancelDialog();
            }

            @Override
            public void onBack(RegistrationProfile regData) {
                showStep(ActivityRegistrationFull.RegistrationStep.FULL2, regData);
            }

            @Override
            public void onUpdateAccount(RegistrationProfile regData) {
                // Finishing step three runs the full save; regData is not used, since saveProfile
                // reads the field stored when FULL3 was shown.
                saveProfile(true);
            }
        });
    }

    private void saveProfile(final boolean isProcessQR) {
        try {
            // Loading stays on through the avatar upload and the background save; every failure
            // branch below turns it off again.
            setLoading(true);
            final ProfileUpdate profile = getProfileCache();
            // Without a cached profile there is nothing to apply changes to, so the save stops
            // with the generic error.
            if (profile == null) {
                setLoading(false);
                Toast.makeText(this, ProgramAccess.getString(R.string.oops_something_broke_contact_support),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            final ProfileSession session = getProfileSession();
            // Merges the wizard data into the cached profile; a null result means nothing can be
            // saved.
            final ProfileUpdate newState = registrationData.applyToProfile(profile, session);
            if (newState == null) {
                setLoading(false);
                Toast.makeText(this, ProgramAccess.getString(R.string.oops_something_broke_contact_support),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            uploadAvatar(newState, isProcessQR, session);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            setLoading(false);
            Toast.makeText(this, ProgramAccess.getString(R.string.oops_something_broke_contact_support),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadAvatar(final ProfileUpdate profile, final boolean isProcessQR, final ProfileSession session) {
        final File file = registrationData.getPhotoLocal();
        // No upload is needed when there is no local file or an uploaded photo URL already exists,
        // so saving goes straight on.
        if (file == null || !TextUtils.isEmpty(registrationData.getPhotoUrl())) {
            saveProfileAsync(profile, isProcessQR);
            return;
        }

        // The upload is named with a unique id made from the user id; the listener goes on with
        // the save once the upload reports back.
        SessionManager.uploadAvatar(file, MediaIdGenerator.instance.generateUniqueId(profile.getUserId()), new ReceivedListener() {

            @Override
            public void onReceived(String url) {
                // An empty URL means the upload failed.
                if (TextUtils.isEmpty(url)) {
                    AppLogger.logInfoMessage("Can't upload avatar");
                    // In the full flow the save is not sent without the avatar; a retry dialog
                    // runs saveProfile again from the start, and OK just closes it with loading
                    // already off.
                    if (isProcessQR) {
                        setLoading(false);
                        if (dialog == null) {
                            dialog = DialogHelper.showAlert(ActivityRegistrationFull.this, null,
                                    ProgramAccess.getString(R.string.cant_upload_avatar), ProgramAccess.getString(R.string.retry),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveProfile(isProcessQR);
                                        }
                                    }, null, null, ProgramAccess.getString(R.string.ok), null);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ActivityRegistrationFull.this.dialog = null;
                                }
                            });
                        }

                    } else {
                        // Continue without the avatar
                        profile.setChangedFields(registrationData.getRegFields() & ~4);
                        saveProfileAsync(profile, isProcessQR);
                    }

                } else {
                    try {
                        // A good URL is set on the profile before saving, so the server gets the
                        // uploaded avatar.
                        profile.setAvatarUrl(url);
                        saveProfileAsync(profile, isProcessQR);
                    } catch (Exception e) {
                        // A failure while setting the URL or starting the save is shown and
                        // logged, and loading ends.
                        Toast.makeText(ActivityRegistrationFull.this, ProgramAccess.getString(R.string.oops_something_broke_contact_support),
                                Toast.LENGTH_SHORT).show();
                        setLoading(false);
                        AppLogger.logThrowable(e);
                    }
                }
            }
        }, session);
    }


    private void saveProfileAsync(final ProfileUpdate profile, final boolean isProcessQR) {
        // The network save runs on the shared background pool; onPostExecute handles the result on
        // the UI thread.
        new io.fabric.sdk.android.services.concurrency.PriorityAsyncTask<ProfileUpdate, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(ProfileUpdate... params) {
                try {
                    ProfileUpdate upd = params[0];
                    // Only the full flow clears the registration URL, sets profile state 2 and
                    // fills missing languages; a cancel save sends the data as it is.
                    if (isProcessQR) {
                        AppConfig.getInstance().setRegUrl("");
                        upd.setProfileState(2);

                        ensureDefaultFields(upd);
                    }
                    // The changes are saved to the server; the result is whether that worked.
                    return SessionManager.updateSession(upd);
                } catch (Exception e) {
                    // Exceptions are logged and counted as a failed save, so the UI still gets a
                    // result.
                    AppLogger.logThrowable(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
                if (res) {
                    // After a full save loading goes back on while the profile image request runs;
                    // profileCallback.onAuthorize ends it.
                    if (isProcessQR) {
                        try {
                            setLoading(true);
                            SessionManager.uploadProfileImage(getProfileRole(), profileCallback);
                        } catch (Exception e) {
                            AppLogger.logThrowable(e);
                            setLoading(false);
                            Toast.makeText(ActivityRegistrationFull.this, ProgramAccess.getString(R.string.oops_something_broke_contact_support),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // After a cancel save the wizard simply closes.
                        setLoading(false);
                        finish();
                    }
                } else {
                    setLoading(false);
                    Toast.makeText(ActivityRegistrationFull.this,
                            ProgramAccess.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    // On failure the full flow stays open so the user can retry, while the cancel
                    // flow closes anyway after the toast.
                    if (!isProcessQR) {
                        finish();
                    }
                }
            }
        }.executeOnExecutor(BackgroundExecutors.pool, new ProfileUpdate[]{profile});
    }

    private void ensureDefaultFields(ProfileUpdate profile) {
        if (profile == null)
            return;

        // Copies are edited so new records can be appended before the setters store them.
        List<LocaleRecord> language = new ArrayList<LocaleRecord>(profile.getLangsNative());
        List<LocaleRecord> learnLanguage = new ArrayList<LocaleRecord>(profile.getLangsLearn());

        LocaleRecord recExpat = profile.getExpatLanguage();
        LocaleRecord recForeigner = profile.getForeignerLanguage();
        // Missing records or empty lists give an empty code, which the checks below treat as
        // absent.
        String expatLanguage = recExpat == null ? "" : recExpat.getCode();
        String foreignerLanguage = recForeigner == null ? "" : recForeigner.getCode();
        // Only the first native and learning entries decide whether a default is needed.
        String nativeLanguage = language.size() == 0 ? "" : language.get(0).getCode();
        String foreignLanguage = learnLanguage.size() == 0 ? "" : learnLanguage.get(0).getCode();

        String defaultLanguage = LanguageHelper.getSystemLanguage();
        // An empty native language gets the system language, for example an empty list becomes a
        // one-entry list with that code; if the first entry had an empty code, the new record is
        // added after it.
        if (TextUtils.isEmpty(nativeLanguage)) {
            nativeLanguage = defaultLanguage;
            LocaleRecord rec = new LocaleRecord();
            rec.setCode(nativeLanguage);
            rec.setType(5);
            rec.setCategory(1);
            language.add(rec);
            profile.setLangNative(language);
        } else {
            // Otherwise duplicates by code are removed, keeping the first of each, for example en,
            // de, en becomes en, de; the profile is written only when a duplicate was found.
            Set<String> alreadyAdded = new HashSet<String>();
            List<LocaleRecord> results = new ArrayList<LocaleRecord>();
            boolean isDirty = false;
            for (LocaleRecord r : language) {
                if (alreadyAdded.add(r.getCode()))
                    results.add(r);
                else
                    isDirty = true;
            }

            if (isDirty)
                profile.setLangNative(new ArrayList<LocaleRecord>(results));
        }


        // Uses the native language, possibly just filled from the system one, when the session
        // enables it, and otherwise the default language.
        if (TextUtils.isEmpty(foreignerLanguage)) {
            String newLang = LanguageHelper.isEnabledFor(nativeLanguage, getProfileSession()) ? nativeLanguage
                    : LanguageHelper.getDefaultLanguage();
            LocaleRecord rec = new LocaleRecord();
            rec.setCode(newLang);
            rec.setCategory(4);
            profile.setForeignerLanguage(rec);
        }

        // An empty learning language gets the default language; otherwise duplicates are removed
        // the same way as for the native list.
        if (TextUtils.isEmpty(foreignLanguage)) {
            String newLang = LanguageHelper.getDefaultLanguage();
            LocaleRecord rec = new LocaleRecord();
            rec.setCode(newLang);
            rec.setType(5);
            rec.setCategory(2);
            learnLanguage.add(rec);
            profile.setLangLearn(learnLanguage);
        } else {
            Set<String> alreadyAdded = new HashSet<String>();
            List<LocaleRecord> results = new ArrayList<LocaleRecord>();
            boolean isDirty = false;
            for (LocaleRecord r : learnLanguage) {
                if (alreadyAdded.add(r.getCode()))
                    results.add(r);
                else
                    isDirty = true;
            }

            if (isDirty)
                profile.setLangLearn(new ArrayList<LocaleRecord>(results));
        }


        // An empty expat language is filled from the language resolved for the profile session.
        if (TextUtils.isEmpty(expatLanguage)) {
            LocaleRecord rec = new LocaleRecord();
            rec.setCode(LanguageHelper.resolveProfileLanguage(getProfileSession()));
            rec.setType(5);
            rec.setCategory(3);
            profile.setExpatLanguage(rec);
        }
    }

    private void reload() {
    }

    private void getProfile12() {
    }

    /**
     * Steps in wizard order; each value matches its ordinal, which onSaveInstanceState and
     * onRestoreInstanceState rely on.
     */
    public enum RegistrationStep {
        FULL1(0),
        FULL2(1),
        FULL3(2),
        FULL4(3);

        public final int value;

        RegistrationStep(int value) {
            this.value = value;
        }

        public static RegistrationStep fromValue(int value) {
            // Scans the steps in order and returns the first with a matching value; an unknown
            // number, such as 7, throws IllegalArgumentException.
            RegistrationStep result = null;
            for (RegistrationStep en : RegistrationStep.values()) {
                if (en.value == value) {
                    result = en;
                    break;
                }
            }
            if (result == null)
                throw new IllegalArgumentException("EFragment - fromInt");
            return result;
        }
    }
}
