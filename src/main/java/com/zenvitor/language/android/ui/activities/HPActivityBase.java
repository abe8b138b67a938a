/*
 * Base activity that will not set itself up without a live profile session, and otherwise runs a
 * fixed startup sequence for subclasses. onCreate and onResume first check SessionManager; with no
 * session they start the splash screen and finish. With a session, onCreate calls onSessionReady,
 * installs Lollipop window transitions, then calls onWindowReady, and each onResume calls
 * onProfileReady. A one-shot onDeferredStart runs after the enter transition ends, or on fragment
 * resume when there is none. The class also hosts a reused bottom-sheet menu dialog, a snackbar, a
 * cached ProfileUpdate, and tab navigation through a FragmentSwitcher that the subclass creates
 * lazily and that is saved under "nestedFragments".
 */
package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDataAccess2;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.payload.PayloadManager;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.fragments.FragmentSwitcher;
import com.zenvitor.language.android.ui.fragments.FragmentTabsBase;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public abstract class HPActivityBase extends ActivityAppCompatBase implements HPFragment.FragmentCallbacks {
    /**
     * Cached session holder. getProfile12 overwrites it with SessionManager.current() on every
     * create and resume, while getSession fills it only when it is null.
     */
    private volatile ProfileHolder profileSession;
    private BottomSheetDialog menuDialog;
    private Snackbar snackbar;
    /**
     * Built lazily by loadProfileCache from the profile role. It is volatile so that reads made
     * outside the synchronized loader see the latest instance.
     */
    private volatile ProfileUpdate profileCache;
    private FragmentSwitcher tabsNavigator;
    /**
     * Set when a subclass supplies an enter transition; onResumeFragments then leaves the deferred
     * start to that transition's end listener.
     */
    private boolean hasEnterTransition;
    /**
     * True until reload has run onDeferredStart once; after that, later resumes and transition
     * ends do nothing.
     */
    private boolean pendingStart = true;

    /**
     * Falls back to SessionManager.current() only while the cached holder is null, so it still
     * returns null when no one is logged in.
     */
    public ProfileHolder getSession() {
        if (profileSession == null)
            profileSession = SessionManager.current();
        return profileSession;
    }

    protected final AppPreferences getProfileDetails() {
        return getProfileSession().getPreferences();
    }

    /**
     * Slides in from the right with no listener. The base transition hooks return null, so a
     * subclass opts in by returning this from one of them.
     */
    protected Transition createDefaultTransition() {
        return createSlideTransition(null);
    }

    protected Transition createSlideTransition(Transition.TransitionListener listener) {
        return applyTransitionListener(new Slide(Gravity.RIGHT), listener);
    }

    /**
     * Returns the same Transition instance for chaining; the listener is added only when it is
     * non-null.
     */
    protected Transition applyTransitionListener(Transition transition, Transition.TransitionListener listener) {
        if (listener != null)
            transition.addListener(listener);
        return transition
                // leave the system bars out of the transition
                .excludeTarget(android.R.id.statusBarBackground, true)
                .excludeTarget(android.R.id.navigationBarBackground, true);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because with no session it has already started the
        // splash screen and called finish.
        ProfileHolder profileSession = getProfile12();
        if (profileSession == null) {
            //clear logged out
            super.onCreate(null);
        } else {
            super.onCreate(savedInstanceState);
            Window win = getWindow();
            // The content-transitions feature has to be requested before any content is set, which
            // is why this comes before onSessionReady, where subclasses call setContentView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                win.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                win.setAllowEnterTransitionOverlap(true);
            }
            onSessionReady(savedInstanceState, profileSession.getProfileSession());
            // The transition hooks run after onSessionReady, so subclasses can use state they set
            // up there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                win.setReturnTransition(createReturnTransition());
                Transition transitionEnter = createEnterTransition();
                // A null enter transition leaves hasEnterTransition false, so onResumeFragments
                // starts the deferred work instead.
                if (transitionEnter != null) {
                    hasEnterTransition = true;
                    transitionEnter.addListener(new TransitionEndListener(this) {
                        @Override
                        public void onTransitionEnd() {
                            reload();
                        }
                    });
                }
                win.setEnterTransition(transitionEnter);
                win.setExitTransition(createExitTransition());
            }
            onWindowReady();
        }
    }

    @Override
    protected final void onResume() {
        // The session is checked again before super.onResume, so a logout that happened while
        // paused redirects to the splash screen. onProfileReady runs on every resume, after the
        // super call.
        ProfileHolder profileSession = getProfile12();
        super.onResume();
        if (profileSession != null)
            onProfileReady(profileSession.getProfileSession());
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !hasEnterTransition)
            reload(); // runs the deferred start right away if no enter transition is applied or pre-Lollipop
    }

    /**
     * One-shot gate: the first caller, either the transition end or a fragment resume, clears
     * pendingStart and hands onDeferredStart to runOnUiThread, which runs it at once when already
     * on the UI thread.
     */
    private void reload() {
        if (pendingStart) {
            pendingStart = false;
            runOnUiThread(this::onDeferredStart);
        }
    }

    /**
     * Refreshes the cached holder from SessionManager. When there is none, it starts the splash
     * activity as a new task, finishes this one and returns null, so the callers skip their setup.
     */
    private ProfileHolder getProfile12() {
        profileSession = SessionManager.current();
        if (profileSession == null) {
            Intent intent = new Intent(this, ActivitySplash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 0x00008000);
            startActivity(intent);
            finish();
        }
        return profileSession;
    }

    /**
     * Shows the view in the shared bottom-sheet dialog. Args may carry "State" (a
     * BottomSheetBehavior state, where 0 leaves the state alone), "Collapse" (cancelable, default
     * true) and "HoldState" (default true). With null args, the show listener and cancelable
     * setting left by an earlier call stay in place.
     */
    @Override
    public void onViewReady(View View, Bundle args) {
        if (View == null)
            return;

        BottomSheetDialog dialog = getMenuDialog();
        if (args != null) {
            final int resultState = args.getInt("State");
            boolean resultCollapse = args.getBoolean("Collapse", true);
            boolean resultHoldState = args.getBoolean("HoldState", true);
            if (resultState != 0) {
                dialog.setOnShowListener(dialogInterface -> setupBottomSheetState(resultState, resultHoldState, dialogInterface));
            }
            // Collapse false makes the sheet non-cancelable, which is what createCollapsedArgs
            // asks for.
            dialog.setCancelable(resultCollapse);
        }
        dialog.setContentView(View);
        dialog.show();
    }

    /**
     * Finds the sheet frame inside the shown dialog, makes its background transparent and forces
     * the requested state. With resultHoldState, any later state change is set back to that state,
     * so dragging cannot leave it.
     */
    private void setupBottomSheetState(
            final int resultState,
            final boolean resultHoldState,
            DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        // Returns quietly when the dialog has no sheet frame, leaving its state untouched.
        if (bottomSheet == null)
            return;
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheet.setBackgroundColor(ProgramAccess.getColor(android.R.color.transparent));
        behavior.setState(resultState);
        behavior.setSkipCollapsed(false);
        if (resultHoldState) {
            // keep the sheet in the requested state
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState != resultState)
                        behavior.setState(resultState);
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        }
    }

    protected final ProfileUpdate getProfileCache() {
        return loadProfileCache(false);
    }

    /**
     * Creates the ProfileUpdate from the current profile role on first use, or whenever reload is
     * true. getProfileCache is the path that never forces a rebuild.
     */
    protected synchronized ProfileUpdate loadProfileCache(boolean reload) {
        if (profileCache == null || reload)
            profileCache = SessionManager.createSession(getProfileRole());
        return profileCache;
    }

    protected final ProfileInfo getProfileRole() {
        return getSession().getProfileInfo();
    }

    protected final AppConfig getAppSettings() {
        return AppConfig.getInstance();
    }

    /**
     * Hands every attaching HPFragment the session holder, which may be null. An exception from
     * setSession is logged instead of breaking the attachment.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            if (fragment instanceof HPFragment)
                ((HPFragment) fragment).setSession(getSession());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Null when there is no holder. The getters below chain off this value and return null in
     * turn.
     */
    protected final ProfileSession getProfileSession() {
        ProfileHolder session = getSession();
        return session == null ? null : session.getProfileSession();
    }

    protected final ProfileDataAccess2 getProfileRelations() {
        ProfileSession p2 = getProfileSession();
        return p2 == null ? null : p2.getDataAccess();
    }

    protected final String getProfileKey() {
        ProfileSession p2 = getProfileSession();
        return p2 == null ? null : p2.getKey();
    }

    protected final PayloadManager getProfileExtras() {
        return getProfileSession() == null ? null : getProfileSession().getPayloadManager();
    }

    protected static BeProvider getServerConnection() {
        return ServerRegistry.getProvider();
    }

    @Override
    protected void attachAnalytics() {
        Analytics.init(getSession(), this);
    }

    /**
     * A null session passes through the ProfileContext cast as null.
     */
    protected String serializeProfile() {
        return LanguageHelper.resolveLanguage((ProfileContext) getProfileSession());
    }

    /**
     * Reads SessionManager directly rather than the cached holder, and requires both the holder
     * and its inner session to exist.
     */
    @Override
    protected boolean requiresSession() {
        ProfileHolder session = SessionManager.current();
        return session != null && session.getProfileSession() != null;
    }


    /**
     * One dialog is created per activity and reused for every menu, so settings from earlier calls
     * carry over.
     */
    private BottomSheetDialog getMenuDialog() {
        if (menuDialog == null)
            menuDialog = new BottomSheetDialog(this);
        return menuDialog;
    }

    /**
     * Shows a snackbar over the content view and keeps it so that onFinish can dismiss it; each
     * call replaces the kept reference.
     */
    @Override
    public void saveFlags(String message, int duration) {
        snackbar = Snackbar.make(findViewById(android.R.id.content), message, duration);
        snackbar.show();
    }

    /**
     * Indefinite length: the error stays on screen until onFinish dismisses it.
     */
    public void showError(String message) {
        saveFlags(message, Snackbar.LENGTH_INDEFINITE);
    }

    public void onFinish() {
        if (snackbar != null)
            snackbar.dismiss();
    }

    @Override
    public void showMenuDialog(View content) {
        // Null args leave the dialog's state handling and cancelable setting as earlier calls left
        // them.
        onViewReady(content, null);
    }


    @Override
    public void onMenuClosed() {
        if (menuDialog != null)
            menuDialog.cancel();
    }

    /**
     * Asks the subclass through ensureInitialized on every call while the result is null. The base
     * hook returns null, so an activity without tabs gets null here.
     */
    private FragmentSwitcher getTabsNavigator() {
        if (tabsNavigator == null)
            tabsNavigator = ensureInitialized();
        return tabsNavigator;
    }

    /**
     * Unchecked cast to the caller's type. It reads the field directly, so it returns null before
     * the navigator is first created.
     */
    protected <T extends FragmentTabsBase> T getCurrentTabs() {
        return tabsNavigator == null ? null : (T) tabsNavigator.getPrimaryFragment();
    }

    protected boolean navigateToTag(String tag) {
        return navigateWithArgs(tag, null);
    }

    protected boolean navigateWithArgs(String tag, Bundle bundle) {
        return navigateTo(tag, bundle, false);
    }

    /**
     * Switches through the navigator and, only when the switch succeeds, reports the new tab
     * through onFragmentSelected.
     */
    protected boolean navigateTo(String tag, Bundle bundle, boolean resetToRoot) {
        boolean result = getTabsNavigator().switchTo(tag, bundle, resetToRoot);
        if (result)
            onFragmentSelected(getCurrentTabs());
        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the navigator exists or is created now. It restores the
        // nested fragments saved by onSaveInstanceState and then reports the primary fragment
        // through onFragmentRestored.
        FragmentSwitcher navigator = getTabsNavigator();
        if (navigator != null) {
            navigator.restoreState(savedInstanceState.getBundle("nestedFragments"));
            FragmentTabsBase fragment = navigator.getPrimaryFragment();
            if (fragment != null)
                onFragmentRestored(fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Skipped when there is no navigator, which leaves "nestedFragments" absent; getBundle
        // then passes null to restoreState.
        if (tabsNavigator != null) {
            outState.putBundle("nestedFragments", tabsNavigator.saveState(outState.getClassLoader()));
        }
        super.onSaveInstanceState(outState);
    }

    public void broadcastToFragments(int event, Bundle data) {
        // Only the tab fragments take events; a dialog fragment shown in the same manager (a report
        // dialog) is passed over.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabsBase)
                ((FragmentTabsBase) f).dispatchEvent(event, data);
        }
    }

    //region abstract methods
    protected abstract void onSessionReady(Bundle savedInstanceState, ProfileSession session);

    /**
     * Runs on every resume after super.onResume, and only when the session check passed.
     */
    protected void onProfileReady(ProfileSession session) {
    }

    protected void onWindowReady() {
    }

    /**
     * Runs at most once per activity instance, after the enter transition ends or after the first
     * fragment resume.
     */
    protected void onDeferredStart() {
    }

    /**
     * Null means no enter transition, in which case the deferred start moves to onResumeFragments.
     */
    protected Transition createEnterTransition() {
        return null;
    }

    protected void onFragmentSelected(FragmentTabsBase fragment) {
    }

    protected Transition createReturnTransition() {
        return null;
    }

    protected void onFragmentRestored(FragmentTabsBase fragment) {
    }

    /**
     * Supplies the tab navigator. It may be called repeatedly until it returns a non-null value.
     */
    protected FragmentSwitcher ensureInitialized() {
        return null;
    }

    protected Transition createExitTransition() {
        return null;
    }
    //endregion

    //region helpers

    protected boolean handleFragmentIntent(Intent intent) {
        // Reads the Bundle built by FragmentArgs. The extra is removed so that handling the same
        // Intent object again finds nothing.
        Bundle args = intent.getBundleExtra("Fragment");
        if (args != null) {
            intent.removeExtra("Fragment");
            String fragmentTag = args.getString("FragmentTag");
            int mode = args.getInt("FragmentFlags", 0);
            if (!StringUtils.isEmpty(fragmentTag)) {
                // Bit 0x01 of FragmentFlags requests a reset to the tab's root, and the whole args
                // Bundle goes to the tab. For example, flags 3 gives 3 & 1 = 1, so the tab is
                // reset.
                return navigateTo(fragmentTag, args, (mode & 0x01) != 0);
            }
        }
        // Returns false when there is no extra or the tag is empty, so callers can choose a
        // default tab.
        return false;
    }

    /**
     * Args for onViewReady that make the sheet non-cancelable. State stays 0, so the sheet's state
     * is not changed.
     */
    protected Bundle createCollapsedArgs() {
        Bundle ret = new Bundle();
        ret.putBoolean("Collapse", false);
        return ret;
    }
    //endregion
}
