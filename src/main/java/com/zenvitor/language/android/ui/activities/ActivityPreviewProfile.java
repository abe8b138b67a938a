/*
 * Shows one user's profile in a single fragment page and acts on that fragment's events:
 * favourites, loading state, moments pages and closing. onSessionReady parses the profile from the
 * "User" extra, reads the "Tag" extra and prefers a profile already known to the batch loader.
 * onProfileReady then shows the fragment, connects the connection-state panel and runs any start
 * action. Fragments are found by the page enum's name. Each time a page is shown, the previous
 * fragment's listener is cleared before the new one is attached. Closing returns the user id and
 * the store's dynamic data as the activity result.
 */
package com.zenvitor.language.android.ui.activities;

import android.support.v4.app.FragmentManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.relations.ChatRecord;
import com.zenvitor.language.android.entities.relations.RelationsListener;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.listeners.DynamicDataListener;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.language.android.ui.fragments.FragmentChatGame;
import com.zenvitor.language.android.ui.fragments.FragmentPreviewProfile;
import com.zenvitor.language.android.ui.fragments.FragmentProfileRemote;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.moment.UserRole;

@Deprecated
public class ActivityPreviewProfile extends HPActivityBase implements EventListener, ControlConnectionState.ConnectionListener {

	/**
	 * Each page's toString() is used as its fragment tag, for example "PREVIEW_PROFILE".
	 */
	public enum PreviewPage {
		PREVIEW_PROFILE (0);
		
		private final int _value;
		public int getValue(){
			return _value;
		}

		private PreviewPage(int value){
			_value = value;
		}
	}
	
    private ProfileDetails previewProfile;
    private boolean showAsSelf;
    private boolean isSelfProfile;
    private String sourceTag;
    /**
     * Defaults to the only page. getCurrentFragment looks the fragment up by this page's tag.
     */
    private PreviewPage currentFragment = PreviewPage.PREVIEW_PROFILE;
    private ProgressDialogHelper loadingView;
    private DialogHolder favoriteDialog;
    private ControlConnectionState connectionStateView;
    private String dynamicData = "";
    private final RelationsListener relationsListener = new RelationsListener() {};
    /**
     * On a dynamic-data change the new data is stored and the fragment is refreshed with fresh
     * preview arguments.
     */
    private final DynamicDataListener dynamicDataListener = new DynamicDataListener() {
        @Override
        public void onDynamicDataChanged(String userId, String data) {
            dynamicData = data;
            onSettings();
        }
    };

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		// Parsing and the cache lookup run only while the activity is not finishing. Any exception
		// during them closes the screen before a layout is set.
		if (isFinishing())
			return;
		
		try {
			previewProfile = ProfileFactory.parseProfile(getIntent().getExtras().getString("User"));
            sourceTag = getIntent().getExtras().getString("Tag", "");
            dynamicData = getProfileSession().getProfileStore().getUserData(previewProfile.getBasics().getUserId());
            // If the batch loader already holds this user, its copy replaces the one parsed from
            // the extra.
            ProfileDetails prfl = getProfileRelations().getBatchLoader().findProfile(previewProfile.getUserId());
            if(prfl != null)
                previewProfile = prfl;
            // The profile is the user's own when its id exactly matches the profile key.
            // showAsSelf follows that result.
            isSelfProfile = previewProfile.getUserId().compareTo(getProfileKey()) == 0;
			showAsSelf = isSelfProfile;
		}catch (Exception exc){
			AppLogger.logThrowable(exc);
			finish();
			return;
		}

        // The layout must be set before the connection view is looked up, because findViewById
        // returns null without it.
        setContentView(R.layout.activity_previewprofile);

        getTabsNavigator();
        setConnectionListener();
    }

    private void reload(){
        if(previewProfile != null)
            CodeSets.isKnownCode(previewProfile.getUserId());
    }

	private void checkSourceTag(){
		sourceTag.equals(FragmentProfileRemote.class.getSimpleName());
	}

    private void onSettings(){
        Fragment fragment = getCurrentFragment();
        if(fragment != null && fragment instanceof FragmentPreviewProfile)
            ((FragmentPreviewProfile)fragment).onItemChanged(new FragmentPreviewProfile.PreviewArgs(previewProfile, dynamicData, showAsSelf));
    }

    private void getTabsNavigator(){
        connectionStateView = (ControlConnectionState)findViewById(R.id.pnlStates);
    }

    private void setConnectionListener(){
        connectionStateView.setListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                handle = true;
                break;
        }

        return handle || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onProfileReady(ProfileSession profileSession){
        super.onProfileReady(profileSession);
        checkSourceTag();
        reload();
        // The fragment is shown only once the profile session is ready, with the profile, dynamic
        // data and self flag loaded in onSessionReady.
        showFragment(currentFragment, new FragmentPreviewProfile.PreviewArgs(previewProfile, dynamicData, showAsSelf));
        connectionStateView.connect(getProfileSession());
        handleStartAction();
    }

    private void handleStartAction(){
        Intent intent = getIntent();
        // An action of 1 opens the moments page. Other non-zero values are only cleared. Removing
        // the extra keeps the action from running again when onProfileReady repeats with the same
        // intent.
        int action = intent.getIntExtra("sAction", 0);
        if(action != 0){
            if(action == 1){
                openMomentsUser(ActivityMomentsUser.MomentsUserPage.MOMENTS);
            }
            intent.removeExtra("sAction");
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The connection view is detached on pause, and onProfileReady connects it again.
        connectionStateView.detach();
    }
    
    private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag(currentFragment.toString());
	}

    private void showFragment(PreviewPage page, Object args) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(page.toString());
        Fragment currFragment = currentFragment == null
                ? null
                : fm.findFragmentByTag(currentFragment.toString());

        // A fragment that already exists under the page tag is reused. Otherwise a new one is
        // created.
        if (fragment == null) {
            fragment = createFragment(page);
        }

        if (fragment instanceof HPFragment) {
            ((HPFragment) fragment).setSession(getSession());
        }

        // detach the previously shown fragment from this listener
        if (currFragment != null) {
            // The listener is cleared before it is set on the new fragment. With a single page the
            // two are often the same fragment, and the reverse order would leave it with a null
            // listener.
            if (currFragment instanceof ItemListener)
                ((ItemListener) currFragment).onItemSelected(null);
        }

        if (fragment instanceof ItemListener) {
            ((ItemListener) fragment).onItemSelected(this);
            ((ItemListener) fragment).onItemChanged(args);
        }

        FragmentTransaction ft = fm.beginTransaction();
        // replace puts the fragment into content_frame under the page tag, which
        // getCurrentFragment later uses to find it.
        ft.replace(R.id.content_frame, fragment, page.toString());
        ft.attach(fragment);
        ft.commit();
        currentFragment = page;
    }

    private Fragment createFragment(PreviewPage fragmentPage) {
        Fragment fragment = null;
        switch (fragmentPage) {
            case PREVIEW_PROFILE:
                fragment = new FragmentPreviewProfile();
                break;
        }

        return fragment;
    }

    @Override
    public void onEvent(Object sender, int action, Object data) {
        // Events from any other sender are ignored. Action 0 carries a Boolean loading flag, 1
        // closes with a result, 2 carries a favourite result, 3 and 4 open the follows and fans
        // pages, and 5 and 6 open the EQ page for the student questions or teacher exercises view.
        if (sender instanceof FragmentPreviewProfile) {
            if (action == 1) {
                finishWithResult();
            } else if (action == 2) {
                handleFavoriteResult(data);
            } else if (action == 0) {
                setLoading((Boolean) data);
            } else if (action == 6) {
                startActivity(ActivityMomentsUser.createIntent(this, previewProfile.getUserId(), previewProfile, ActivityMomentsUser.MomentsUserPage.EQ, UserRole.TEACHER, ContentType.Exercise));
                overridePendingTransition(-1, -1);
            }  else if (action == 5) {
                startActivity(ActivityMomentsUser.createIntent(this, previewProfile.getUserId(), previewProfile, ActivityMomentsUser.MomentsUserPage.EQ, UserRole.STUDENT, ContentType.Question));
                overridePendingTransition(-1, -1);
            } else if (action == 4) {
                openMomentsUser(ActivityMomentsUser.MomentsUserPage.FANS);
            } else if (action == 3) {
                openMomentsUser(ActivityMomentsUser.MomentsUserPage.FOLLOWS);
            }
        }
    }

    private void openMomentsUser(ActivityMomentsUser.MomentsUserPage page){
        startActivity(ActivityMomentsUser.createIntent(this, previewProfile.getUserId(), previewProfile, page));
        overridePendingTransition(-1, -1);
    }

    private void handleFavoriteResult(Object data){
        // Nothing happens without a profile role, without a profile, or when CodeSets knows the
        // user's id.
        if(getProfileRole() == null)
            return;

        if(previewProfile == null || CodeSets.isKnownCode(previewProfile.getUserId()))
            return;

        // Null data leads to getProfileDetails instead of a favourite state update.
        if (data == null) {
            getProfileDetails();
        } else {
            final ChatRecord chatRecord = (ChatRecord) data;
            // A record count of 0 first asks for confirmation, but only if no alert is already
            // open. While one is open, the state is set at once.
            if (chatRecord.getCount() == 0) {
                if (favoriteDialog == null) {
                    favoriteDialog = DialogHelper.showAlert(this, null, String.format(ProgramAccess.getStringById(R.string.ask_remove_from_favorites), ProfileNameResolver.resolveDisplayName(previewProfile, getProfileSession())), ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tag marks that Yes was chosen, so the dismiss listener leaves
                            // the favourite state untouched.
                            favoriteDialog.setTag(true);
                            getProfileDetails();
                        }
                    }, null, null, ProgramAccess.getStringById(R.string.no), null);
                    favoriteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // If the dialog closes without Yes having tagged it, the record's
                            // state is applied. The reference is cleared so the next count of 0
                            // can show a new alert.
                            if(favoriteDialog.getTag() == null)
                                setFavoriteState(chatRecord);

                            favoriteDialog = null;
                        }
                    });
                } else {
                    setFavoriteState(chatRecord);
                }
            } else {
                setFavoriteState(chatRecord);
            }
        }
    }

    private void setFavoriteState(ChatRecord chatRecord){
        if(previewProfile != null){
            // Only the preview fragment can take a favourite state. A missing fragment or any
            // other fragment is skipped.
            Fragment fragment = getCurrentFragment();
            if(fragment != null && fragment instanceof FragmentPreviewProfile){
                ((FragmentPreviewProfile) fragment).setFavoriteState(chatRecord);
            }
        }
    }

    private void finishWithResult() {
		if (sourceTag != null) {
            boolean isChatRoomTag = sourceTag.equals(ActivityChatRoomNew.class.getSimpleName());
            boolean isGameTag = sourceTag.equals(FragmentChatGame.class.getSimpleName());
            // When the screen was opened from ActivitySplash, the chat navigation screen is
            // started as a fresh task before this one closes.
            if (!isChatRoomTag && !isGameTag && sourceTag.equals(ActivitySplash.class.getSimpleName())) {
                Intent intent = new Intent(this, ActivityNavigationChat.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        Intent intent = new Intent();
        // The caller receives the store's current dynamic data for this user and the user id.
        intent.putExtra("DynamicData", getProfileSession().getProfileStore().getDynamicData(previewProfile.getUserId()));
        intent.putExtra("UserId", previewProfile.getUserId());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
    
    @Override
    protected ViewSelectorCallback getLoadingController(){
        // The progress dialog helper is created once, on first request, and reused afterwards.
        if(loadingView == null)
            loadingView = new ProgressDialogHelper(this);

        return loadingView;
    }

    @Override
    public void onRetryClick() {
        startDataSource();
    }
    
    @Override
    public void onReconnect() {
        startDataSource();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // When loading ends, the page is shown again with fresh arguments. Any exception is only
        // logged.
        if(!isLoading){
            try{
                showFragment(currentFragment, new FragmentPreviewProfile.PreviewArgs(previewProfile, dynamicData, showAsSelf));
            }
            catch (Exception ex){
                AppLogger.logThrowable(ex);
            }
        }
    }

    @Override
    protected Timer2 createDataSource() {
        // The data source combines an elapsed timer and a server timer, all built on the same
        // profile session.
        return new CompositeTimer(
                getProfileSession(),
                new ElapsedTimer(getProfileSession()),
                new ServerTimer(getProfileSession()));
    }


}
