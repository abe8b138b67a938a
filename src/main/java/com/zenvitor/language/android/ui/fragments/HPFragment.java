/*
 * Base fragment that gives subclasses access to the current profile session and forwards UI events
 * to a host callbacks object. The session holder is resolved lazily and then kept: it comes from
 * setSession, from the HPActivityBase seen in onAttach, from the fragment's activity, or finally
 * from SessionManager.current(). onAttach records the host as callbacks when it implements
 * FragmentCallbacks, and onResume hands the session to onProfileReady, the hook subclasses
 * override. Calls such as setLoading, onHide and saveFlags are dropped when no callbacks host is
 * attached.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDataAccess2;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.HPActivityBase;

import java.lang.ref.WeakReference;

public class HPFragment extends FragmentTabsBase {
    /**
     * Cached holder; once non-null it is never replaced, since setSession, onAttach and getSession
     * assign it only while it is null.
     */
    private ProfileHolder profile;
    /**
     * Deprecated profile data, built lazily by loadProfileData and kept until it is reloaded or
     * replaced by setProfileData.
     */
    private ProfileUpdate profileData;
    private FragmentCallbacks callbacks;
    /**
     * Held weakly so the fragment does not keep its activity alive; it starts empty, so get()
     * returns null before attach.
     */
    private WeakReference<HPActivityBase> activityRef = new WeakReference<>(null);

    public interface FragmentCallbacks{
        void saveFlags(String sName, int iValue);
        void setLoading(boolean value);
        void onViewReady(View view, Bundle savedInstanceState);
        void onHide();
        void onMenuClosed();
        void showMenuDialog(View view);
    }
    public interface ActivityFragmentCallbacks extends FragmentCallbacks {}

    public void setSession(ProfileHolder profile) {
        // Ignored when a holder is already known, so an earlier session is kept.
        if (this.profile == null)
            this.profile = profile;
    }

    /**
     * Example: with no session set and the fragment attached to an activity that is not an
     * HPActivityBase, the holder comes from SessionManager.current().
     */
    public ProfileHolder getSession() {
        if (profile == null) {
            HPActivityBase activity = activityRef.get();
            if (activity != null) {
                profile = activity.getSession();
            } else {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null && fragmentActivity instanceof HPActivityBase) {
                    profile = ((HPActivityBase) fragmentActivity).getSession();
                } else {
                    profile = SessionManager.current();
                }
            }
        }
        return profile;
    }

    @SuppressWarnings("unchecked")
    public <T extends FragmentCallbacks> T getCallbacks(){
        // Unchecked cast: the caller's requested type is not verified, so a mismatch shows up as a
        // ClassCastException where the result is used.
        return (T)callbacks;
    }

    /**
     * A nested fragment reports to its parent fragment; a top-level one reports to the host
     * callbacks.
     */
    @SuppressWarnings("unchecked")
    public <T>T getCallbackTarget(){
        Fragment fragmentParent = getParentFragment();
        if (fragmentParent == null)
            return (T) getCallbacks();
        return (T) fragmentParent;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            if (context instanceof FragmentCallbacks)
                callbacks = (FragmentCallbacks)context;
            // The activity is remembered only if no session was known yet, so a session given
            // through setSession before attach wins.
            if (profile == null && context instanceof HPActivityBase) {
                HPActivityBase activity = (HPActivityBase) context;
                activityRef = new WeakReference<>(activity);
                profile = activity.getSession();
            }
        }catch(Exception e){}
    }

    /**
     * Final, so subclasses react through onProfileReady. It runs on every resume, but only when a
     * session exists.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ProfileSession profile = getProfileSession();
        // A null session skips the hook, so subclasses receive a non-null profile in
        // onProfileReady.
        if (profile != null)
            onProfileReady(profile);
    }

    protected void onProfileReady(ProfileSession profile) {}

    /**
     * Requires a session; unlike getProfileSettings, it does not check for null.
     */
    protected final AppPreferences getProfileRepository(){
        return getProfileSession().getPreferences();
    }

    @Deprecated
    protected final ProfileUpdate getLegacyProfile() {
        return loadProfileData(false);
    }

    @Deprecated
    private ProfileUpdate loadProfileData(boolean reload){
        // Builds a new instance from the current profile info on first use or when reload is true.
        if (profileData == null || reload)
            profileData = SessionManager.createSession(getProfileState());
        return profileData;
    }

    @Deprecated
    protected final void setProfileData(ProfileUpdate profileData) {
        this.profileData = profileData;
    }

    protected final ProfileInfo getProfileState() {
        return getSession().getProfileInfo();
    }

    protected final AppConfig getSettingsManager() {
        return AppConfig.getInstance();
    }

    public final ProfileSession getProfileSession() {
        ProfileHolder holder = getSession();
        // Null when none of getSession's sources yields a holder.
        return holder == null ? null : holder.getProfileSession();
    }

    protected String getProfileTitle() {
        // Casts the session to ProfileContext, so the session object must implement that
        // interface.
        return LanguageHelper.resolveLanguage((ProfileContext) getProfileSession());
    }

    protected final ProfileDataAccess2 getProfileSettings() {
        ProfileSession profile = getProfileSession();
        return profile == null ? null : profile.getDataAccess();
    }

    protected final String getProfileId(){
        ProfileSession profile = getProfileSession();
        return profile == null ? null : profile.getUserId();
    }

    protected BeProvider getServerApi() {
        return ServerRegistry.getProvider();
    }

    public void setLoading(boolean value) {
        FragmentCallbacks fragmentCallbacks = getCallbacks();
        if (fragmentCallbacks != null)
            fragmentCallbacks.setLoading(value);
    }

    /**
     * Does nothing when the fragment is detached or the factory returns no intent; on Lollipop and
     * later the launch uses a scene transition animation bundle.
     */
    protected void startActivityFromFactory(final CollectionUtils.Mapper<Intent, Activity> activityFactory) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return ;
        }

        Intent intent = activityFactory.call(activity);
        if (intent == null)
            return ;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public void onHide() {
        if (callbacks != null)
            callbacks.onHide();
    }

    public void onViewReady(View view, Bundle savedInstanceState) {
        if (callbacks != null)
            callbacks.onViewReady(view, savedInstanceState);
    }

    public void saveFlags(String sName, int iValue) {
        if (callbacks != null)
            callbacks.saveFlags(sName, iValue);
    }

    public void showMessage(String sMsg) {
        // Passes the message to the host's saveFlags as a flag name with value 0.
        saveFlags(sMsg, 0);
    }

    public void showMenuDialog(View view) {
        // Forwards to onViewReady with a null saved state rather than to the host's
        // showMenuDialog.
        onViewReady(view, null);
    }

    public void onMenuClosed(){
        if (callbacks != null)
            callbacks.onMenuClosed();
    }

    /**
     * A tab shown again by the switcher takes the arguments it was opened with.
     */
    @Override
    protected void onRestoreTabState(Bundle savedInstanceState) {
        super.onRestoreTabState(savedInstanceState);
        // A null bundle leaves the arguments untouched.
        if (savedInstanceState != null)
            updateArguments(savedInstanceState);
    }

    /**
     * Hook for fragments that rebuild themselves from new arguments.
     */
    protected void updateArguments(Bundle arguments) {
    }

    /**
     * True for a fragment that covers the whole screen, without its host's header.
     */
    public boolean isFullScreen() {
        return false;
    }

    protected Bundle createArgs() {
        Bundle args = new Bundle();
        args.putBoolean("Collapse", false);
        return args;
    }
}
