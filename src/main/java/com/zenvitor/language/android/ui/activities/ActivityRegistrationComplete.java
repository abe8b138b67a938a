/*
 * Drives the screen shown once registration finishes, hosting one step fragment at a time in the
 * content frame. onSessionReady restores the saved step and pending action and sets the layout;
 * once the profile arrives, onProfileReady hides the progress overlay, starts a timed analytics
 * event and shows the current step. Listeners bound to each fragment route user choices either to
 * another step or to enterZenviTor, which launches the deep-link stack and finishes the activity.
 * The step code and pending action survive recreation through the "f" and "st" bundle keys.
 */
package com.zenvitor.language.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ServerRegions;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.notifications.DeepLinkHandler;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.fragments.FragmentPreviewProfile;
import com.zenvitor.language.android.ui.fragments.FragmentRegistrationComplete;
import com.zenvitor.language.android.ui.fragments.FragmentRegistrationCompleteLowTs;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegistrationComplete extends HPActivityBase implements EventListener {

    /**
     * Each step carries an int code so it can be written to and read back from the saved-state
     * bundle.
     */
    public enum Step
    {
        RegistrationCompleteLowTs(1);

        private final int code;

        public int getCode() {
            return code;
        }

        Step(int code)
        {
            this.code = code;
        }

        /**
         * Scans values() for a matching code, so fromCode(1) yields RegistrationCompleteLowTs; any
         * other code throws IllegalArgumentException, and the Integer argument is unboxed for the
         * comparison.
         */
        public static Step fromCode(Integer code)
        {
            Step value = null;
            for (Step item : values())
                if (item.getCode() == code){
                    value = item;
                    break;
                }
            if (value == null)
                throw new IllegalArgumentException("EFragment - fromInt");
            return value;
        }
    }

    /**
     * Default step used when there is no saved state; it is also the step the back key returns to.
     */
    private Step currentStep = Step.RegistrationCompleteLowTs;
    /**
     * Last action passed to handleAction (0 or 1), saved under "st".
     */
    private int pendingAction = 0;
    /**
     * Inflated lazily by reload, at most once, after which progressView holds the inflated
     * overlay.
     */
    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * never exits.
     */
    public long lastBackPressTime;

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession profile) {
        // Returns before the layout is set when the activity is already closing.
        if (isFinishing())
            return;
        if (savedInstanceState != null) {
            pendingAction = savedInstanceState.getInt("st");
            // Reads back the code written by onSaveInstanceState under "f".
            currentStep = Step.fromCode(savedInstanceState.getInt("f"));
        }
        setContentView(R.layout.activity_registration_complete);
        progressStub = (ViewStub)findViewById(R.id.viewStubProgressInProcess);
    }

    private void setProgressVisible(boolean value){
        if (value)
            reload();
        else
            getProfile12();
    }

    /**
     * Hides the content frame and shows the animated progress overlay, inflating the stub and
     * styling its animator on first use only.
     */
    private void reload()
    {
        findViewById(R.id.content_frame).setVisibility(View.INVISIBLE);
        if (progressView == null)
        {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    /**
     * Shows the content frame again and hides the overlay if it was ever inflated.
     */
    private void getProfile12()
    {
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }


    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        setProgressVisible(false);
        // Timed event ended in onPause.
        Analytics.logTimedEvent("Show Reg Complete", true);
        showStep(currentStep);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endTimedEvent("Show Reg Complete");
    }

    /**
     * enterZenviTor has already called finish() by the time the action 1 check runs, but finish()
     * only schedules closing, so the profile-completion deep link is still added.
     */
    private void handleAction(int action) {
        pendingAction = action;
        enterZenviTor();
        if (pendingAction == 1)
            new DeepLinkHandler(getProfileSession()).addProfileCompletion(this);
    }

    private void showStep(Step step) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Tags are the enum names, so a fragment the manager restored after recreation is reused
        // instead of rebuilt.
        Fragment fragment = fragmentManager.findFragmentByTag(step.toString());
        if (fragment == null)
            fragment = createFragment(step);

        // Listeners are rebound on every show, including for reused fragments, so callbacks reach
        // this instance.
        bindFragment(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment, step.toString());
        transaction.show(fragment);
        transaction.commit();
        // Recorded only after commit, so onSaveInstanceState and the back key see the step
        // actually shown.
        currentStep = step;
    }

    /**
     * The header image is shown for the full completion fragment and hidden for the low-score one;
     * other fragment types leave it unchanged.
     */
    private void bindFragment(Fragment fragment) {
        if (fragment instanceof FragmentRegistrationComplete) {
            bindCompleteListener((FragmentRegistrationComplete)fragment);
            setImageVisible(true);
        }
        else if (fragment instanceof FragmentRegistrationCompleteLowTs) {
            bindLowTsListener((FragmentRegistrationCompleteLowTs)fragment);
            setImageVisible(false);
        }

    }

    private void setImageVisible(boolean value){
        int visible = value ? View.VISIBLE : View.GONE;
        findViewById(R.id.imageView).setVisibility(visible);
    }

    private void bindCompleteListener(FragmentRegistrationComplete fragment) {
        fragment.setListener(new FragmentRegistrationComplete.RegistrationCompleteListener() {
            @Override
            public void onEnterClicked() {
                // Compares the profile score with the server threshold: with a threshold of 50, a
                // score of 30 shows the low-score step, while 50 or more enters the app directly.
                int minPoints = ServerRegistry.getProvider().getBeLevel();
                if (ProfileHelper.computeScore((HasCounter)getProfileRole()) < minPoints)
                    showStep(Step.RegistrationCompleteLowTs);
                else
                    handleAction(0);
            }

            @Override
            public void onWatchClicked() {
                // In CHINA this is the YouTube link, elsewhere the Tudou link, and the logged
                // label names the same site; nothing is shared when the link is null.
                String url = getVideoUrl();
                if (url != null) {
                    Map<String, String> dic = new HashMap<String, String>();
                    if (ServerRegions.getServerRegion() == ServerRegions.ServerRegion.CHINA)
                        dic.put("Action", "Tutorial Play YouTube");
                    else
                        dic.put("Action", "Tutorial Play Tudou");
                    Analytics.logEventWithParams("Action Reg Complete", dic);
                    AppInfo.ShareHelper.share(ActivityRegistrationComplete.this, url);
                }
            }

            @Override
            public void onVideoClicked() {
                Map<String, String> dic = new HashMap<String, String>();
                if (ServerRegions.getServerRegion() == ServerRegions.ServerRegion.CHINA)
                    dic.put("Action", "Tutorial Play Tudou");
                else
                    dic.put("Action", "Tutorial Play YouTube");
                Analytics.logEventWithParams("Action Reg Complete", dic);
                // Uses the opposite site to onWatchClicked, with matching analytics labels, and
                // has no null check on the URL.
                AppInfo.ShareHelper.share(ActivityRegistrationComplete.this, getAltVideoUrl());
            }

            @Override
            public void onTutorialClicked() {
                enterZenviTor();
            }
        });
    }

    private void bindLowTsListener(FragmentRegistrationCompleteLowTs fragment) {
        fragment.setListener(new FragmentRegistrationCompleteLowTs.LowTsListener() {
            @Override
            public void onSkip() {
                handleAction(0);
            }

            @Override
            public void onNext() {
                handleAction(1);
            }
        });
    }

    /**
     * Returns the YouTube link for the resolved language, picking the CN variant only when the
     * language equals "zh-CN" exactly.
     */
    private String onSettings()
    {
        LinkVariablesManager.LinkVariables.LinkUrls values = ServerRegistry.getProvider().getBeSettings().getLinks();
        if (LanguageHelper.resolveLanguage((ProfileContext)getProfileSession()).compareTo("zh-CN") == 0)
            return values.getYoutubeCnVideoUrl();
        else
            return values.getYoutubeVideoUrl();
    }

    /**
     * Same language rule as onSettings, applied to the Tudou links.
     */
    private String getTabsNavigator()
    {
        LinkVariablesManager.LinkVariables.LinkUrls values = ServerRegistry.getProvider().getBeSettings().getLinks();
        if (LanguageHelper.resolveLanguage((ProfileContext)getProfileSession()).compareTo("zh-CN") == 0)
            return values.getTudouCnVideoUrl();
        else
            return values.getTudouVideoUrl();
    }


    /**
     * Region-based choice: CHINA gets the YouTube link, every other region the Tudou link;
     * getAltVideoUrl inverts it.
     */
    private String getVideoUrl() {
        if (ServerRegions.getServerRegion() == ServerRegions.ServerRegion.CHINA) {
            return onSettings();
        } else {
            return getTabsNavigator();
        }
    }

    private String getAltVideoUrl() {
        if (ServerRegions.getServerRegion() == ServerRegions.ServerRegion.CHINA) {
            return getTabsNavigator();
        } else {
            return onSettings();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("f", currentStep.getCode());
        outState.putInt("st", pendingAction);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here; other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentStep == Step.RegistrationCompleteLowTs){
                // Double press to exit: a first press at 10000 ms sets the window, and a second at
                // 12500 finishes because 13000 > 12500, while one at 13500 only restarts the
                // window and toasts again.
                if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
                    finish();
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, ProgramAccess.getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                }
            } else
                showStep(Step.RegistrationCompleteLowTs);
            return true;
        }
        return false;
    }

    /**
     * Deactivates the program controller before logging the entry action, launching the deep-link
     * stack and closing this screen.
     */
    private void enterZenviTor()
    {
        getProgramController().setActive(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "Enter Hello Pal");
        Analytics.logEventWithParams("Action Reg Complete", params);
        new DeepLinkHandler(getProfileSession()).launchStack(this);
        finish();
    }

    /**
     * Only the low-score step has a fragment class; null is returned for any step not listed in
     * the switch.
     */
    private Fragment createFragment(Step step) {
        switch (step) {
            case RegistrationCompleteLowTs:
                return new FragmentRegistrationCompleteLowTs();
        }
        return null;
    }

    @Override
    public void onEvent(Object sender, int event, Object data) {
        if (sender instanceof FragmentPreviewProfile)
        {
            // Event 1 from a profile preview fragment closes the activity; all other senders and
            // events are ignored.
            if (event == 1)
                finish();
        }
    }

    @Override
    protected Timer2 createDataSource() {
        // Combines an elapsed-time timer and a server timer, each built from the same profile
        // session.
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()),
                new ServerTimer(getProfileSession()));
    }

}
