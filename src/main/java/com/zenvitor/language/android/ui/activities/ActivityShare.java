/*
 * Forwards content shared into the app to a chat partner. The launch extras must hold a nonzero
 * "ShareType" and a "ShareData" entry; otherwise, or when the data is missing or empty, the main
 * screen opens instead. Two tab fragments, one for the chat list and one for favorites, are tagged
 * with the ForwardTarget name stored in the static currentTarget and switched by the header
 * buttons. A SearchBoxController passes its query string to the visible tab. When a tab reports a
 * pick through onEvent, the user is checked for profile completion and chat restrictions, then
 * confirmed in a dialog before a conversation intent carrying the original share extras starts and
 * this activity finishes.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.events.TextSink;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AvatarItem;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.controllers.SearchBoxController;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.NavigationHelper;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.servers.chat.ChatConversation;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.servers.timing.Timer2;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.FragmentForwardMessageChat;
import com.zenvitor.language.android.ui.fragments.FragmentForwardMessageFavorites;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;

import java.util.ArrayList;

/**
 * Implements EventListener so that the tab fragments can report the chosen chat or favorite back
 * through onEvent.
 */
@Deprecated
public class ActivityShare extends HPActivityBase implements View.OnClickListener, EventListener {
    public enum ForwardTarget {
        FORWARD_FREE_CHATS,
        FORWARD_FAVORITES
    }

    private final static ForwardTarget defaultTarget = ForwardTarget.FORWARD_FREE_CHATS;
    /**
     * Static, so the last selected tab carries over to the next instance, and onProfileReady
     * reopens it.
     */
    public static ForwardTarget currentTarget = defaultTarget;
    /**
     * Time in milliseconds of the last back press on the default tab, used for the
     * press-twice-to-exit window.
     */
    public long lastBackPressTime;

    private View headerPanel, searchButton, backButton;
    private TextView headerText, chatsButton, favoritesButton;
    private ViewSelectorCallback actionBarHelper;
    /**
     * 2 means a single Uri and 3 means a Uri list. Any other nonzero value passes reload without a
     * data check.
     */
    private int shareType;
    private SearchBoxController searchController;
    private String searchQuery;
    /**
     * Holds both the trimming warning and the forward confirmation. It is non-null while either is
     * open and cleared on dismiss, so only one of the two is shown at a time.
     */
    private DialogHolder sizeWarningDialog;
    /**
     * Non-null while a chat-restriction dialog is open. showQuestionIfNeeded uses it to avoid
     * stacking a second one.
     */
    private DialogHolder questionDialog;

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        if (isFinishing())
            return;
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            shareType = extras.getInt("ShareType", 0);
            if (shareType != 0 && extras.containsKey("ShareData")) {
                // The layout must be set first because getProfile12 looks up its views, and
                // onSettings then wires the views it found.
                setContentView(R.layout.activity_share);
                getProfile12();
                onSettings();
                reload();
                return;
            }
        }
        exitToMain();
    }

    private void reload() {
        try {
            final Intent intent = getIntent();
            boolean bData = true;
            boolean bSizeCut = false;
            switch (shareType) {
                case 2:
                    final Uri fileUri = intent.getParcelableExtra("ShareData");
                    // A missing single Uri counts as no data and sends the user back to the main
                    // screen.
                    bData = fileUri != null;
                    break;
                case 3:
                    ArrayList<Uri> uriList = intent.getParcelableArrayListExtra("ShareData");
                    if (uriList != null) {
                        // only the first images are shared, the rest is dropped
                        final int MAX_COUNT = 10;
                        if (uriList.size() > MAX_COUNT) {
                            // Keeps the first ten entries in order. For example, 15 URIs become
                            // 10, the last 5 are dropped, and bSizeCut becomes true.
                            ArrayList<Uri> newList = new ArrayList<Uri>(MAX_COUNT);
                            for (int i = 0; i < MAX_COUNT; ++i)
                                newList.add(uriList.get(i));
                            uriList = newList;
                            bSizeCut = true;
                        }
                        // An empty list counts the same as a missing one.
                        bData = uriList.size() > 0;
                        if (bData)
                            intent.putParcelableArrayListExtra("ShareData", uriList);
                    } else
                        bData = false;
                    break;
            }
            if (!bData)
                exitToMain();
            else if (bSizeCut && this.sizeWarningDialog == null) {
                // The literal 10 in the message matches MAX_COUNT above.
                this.sizeWarningDialog = DialogHelper.showAlert(this, ProgramAccess.getStringById(R.string.share), String.format(ProgramAccess.getStringById(R.string.you_cant_share_more_then_mask_images), 10), ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                this.sizeWarningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActivityShare.this.sizeWarningDialog = null;
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure while reading the share data is logged, and the user is sent to the main
            // screen.
            AppLogger.logThrowable(ex);
            exitToMain();
        }
    }

    private void getProfile12() {
        backButton = findViewById(R.id.btnBack);
        favoritesButton = (TextView)findViewById(R.id.btnFavorites);
        chatsButton = (TextView)findViewById(R.id.btnChats);
        actionBarHelper = new ProgressDialogHelper(this);
        headerText = (TextView)findViewById(R.id.txtHeader);
        searchButton = findViewById(R.id.btnSearch);
        headerPanel = findViewById(R.id.pnlHeader);

        // The header views and the tab buttons are passed to the controller as two separate view
        // groups.
        searchController = new SearchBoxController(
                getProfileSession(),
                ProgramAccess.getContext(),
                findViewById(R.id.pnlSearchRoot),
                searchButton,
                new View[]{headerPanel, headerText, searchButton, backButton},
                new View[]{chatsButton, favoritesButton},
                2
        );
    }

    private void onSettings() {
        headerText.setText(R.string.forward);
        backButton.setOnClickListener(this);
        favoritesButton.setOnClickListener(this);
        chatsButton.setOnClickListener(this);
        searchController.setListener(new SearchBoxController.SearchListener() {
            @Override
            public void onQuery(String s) {
                String currentQuery = getSearchQuery();
                // The query is skipped only when both strings are non-empty and equal. For
                // example, "ab" then "ab" notifies nothing, while "" then "" still notifies.
                if (TextUtils.isEmpty(currentQuery) || TextUtils.isEmpty(s) || currentQuery.compareTo(s) != 0) {
                    setSearchQuery(s);
                    notifyFragmentQuery();
                }
            }

            @Override
            public void onClosed() {
                // The tab is notified only when a query was active, so closing an empty search
                // sends nothing.
                if (!TextUtils.isEmpty(getSearchQuery())) {
                    setSearchQuery("");
                    notifyFragmentQuery();
                }
            }

            private void notifyFragmentQuery() {
                Fragment tabs = getCurrentFragment();
                // Only tabs that implement TextSink receive the query.
                if (tabs instanceof TextSink)
                    ((TextSink) tabs).applySearchQuery(getSearchQuery());
            }
        });
    }

    @Override
    protected void onProfileReady(ProfileSession session) {
        super.onProfileReady(session);
        showTab(currentTarget);
    }

    public boolean getDataSource() {
        // Returns true after resetting an active search. Returns false when no search is open or
        // the controller has not been built yet.
        if (searchController != null && searchController.isSearching()) {
            searchController.reset();
            return true;
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final Fragment fragment = getCurrentFragment();
            // The visible fragment gets the first chance to consume the back key.
            if (fragment != null && fragment instanceof KeyEventListener && ((KeyEventListener) fragment).onKey(keyCode, event))
                return true;
            if (getTabsNavigator())
                return true;
        }
        return false;
    }

    private boolean getTabsNavigator() {
        if (getDataSource())
            return true;
        // On the default tab, a second press within 3000 ms exits. For example, presses at t and
        // t+2000 exit, while a press at t+4000 only shows the toast again and resets the
        // timestamp.
        if (currentTarget == defaultTarget) {
            if (this.lastBackPressTime + 3000 > System.currentTimeMillis())
                exitToMain();
            else {
                this.lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, ProgramAccess.getStringById(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // On the other tab, back switches to the default tab and returns false.
        showTab(defaultTarget);
        return false;
    }

    private Fragment getCurrentFragment() {
        // Finds the visible tab by its enum name, which is also the tag used by showTab.
        return currentTarget != null ? getSupportFragmentManager().findFragmentByTag(currentTarget.toString()) : null;
    }

    @Override
    public void onClick(View v) {
        // The view is matched by comparing its id with the ids of the three header buttons.
        if (v.getId() == backButton.getId())
            exitToMain();
        else if (v.getId() == chatsButton.getId())
            showTab(ForwardTarget.FORWARD_FREE_CHATS);
        else if (v.getId() == favoritesButton.getId())
            showTab(ForwardTarget.FORWARD_FAVORITES);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (searchController != null) {
            if (searchController.isSearching())
                searchController.saveToHistory();
            searchController.showKeyboard(false);
        }
        // The query is cleared on every pause.
        setSearchQuery("");
    }

    @Override
    protected Timer2 createDataSource() {
        // Combines an ElapsedTimer and a ServerTimer, both built on the same profile session, into
        // one CompositeTimer.
        return new CompositeTimer(getProfileSession(), new ElapsedTimer(getProfileSession()), new ServerTimer(getProfileSession()));
    }

    protected String getSearchQuery() {
        return searchQuery;
    }

    protected void setSearchQuery(String s) {
        searchQuery = s;
    }

    private void showTab(ForwardTarget forwardTarget) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment newFragment =  fm.findFragmentByTag(forwardTarget.toString());
        Fragment currentFragment = currentTarget != null ? fm.findFragmentByTag(currentTarget.toString()) : null;
        // A new fragment is created only when none with this tag exists yet, so a tab that was
        // shown before is reused.
        if (newFragment == null)
            newFragment = createTabFragment(forwardTarget);
        if (newFragment instanceof HPFragment)
            ((HPFragment)newFragment).setSession(getSession());
        // The previous tab's listener is cleared to null and the new tab receives this activity,
        // so only the visible tab reports picks.
        if (currentFragment != null && currentFragment instanceof ItemListener)
            ((ItemListener)currentFragment).onItemSelected(null);
        if (newFragment instanceof ItemListener)
            ((ItemListener)newFragment).onItemSelected(this);
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps in the chosen tab under its enum tag, which getCurrentFragment and later
        // showTab calls use to find it again.
        ft.replace(R.id.content_frame, newFragment, forwardTarget.toString());
        ft.attach(newFragment);
        ft.commit();
        // currentTarget is updated before updateTabButtons runs, because that method styles the
        // buttons from it.
        currentTarget = forwardTarget;
        updateTabButtons();
    }

    private void updateTabButtons() {
        // The selected tab gets the filled background and white text, and the other tab gets the
        // thin background and purple text.
        switch (currentTarget) {
            case FORWARD_FREE_CHATS:
                chatsButton.setBackgroundResource(R.drawable.btn_tab_violet_right_normal);
                chatsButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
                favoritesButton.setBackgroundResource(R.drawable.btn_tab_violet_thin_left_normal);
                favoritesButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_purple2));
                break;
            case FORWARD_FAVORITES:
                chatsButton.setBackgroundResource(R.drawable.btn_tab_violet_thin_right_normal);
                chatsButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_purple2));
                favoritesButton.setBackgroundResource(R.drawable.btn_tab_violet_left_normal);
                favoritesButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_white));
                break;
        }
    }

    private Fragment createTabFragment(ForwardTarget forwardTarget) {
        switch (forwardTarget) {
            case FORWARD_FREE_CHATS:
                return new FragmentForwardMessageChat();
            case FORWARD_FAVORITES:
                return new FragmentForwardMessageFavorites();
        }
        return null;
    }

    @Override
    public void onEvent(Object sender, int nCode, Object params) {
        // Each fragment type has its own request code. Events with any other code are ignored.
        if (sender instanceof FragmentForwardMessageChat) {
            if (nCode == FragmentForwardMessageChat.forwardRequestCode)
                forwardSharedItem(params);
        } else if (sender instanceof FragmentForwardMessageFavorites) {
            if (nCode == FragmentForwardMessageFavorites.REQUEST_CODE)
                forwardSharedItem(params);
        }
    }

    private void forwardSharedItem(Object params) {
        ProfileDetails user = null;
        String name = "";
        final ConversationIntent intent = new ConversationIntent(this);
        // The original share extras travel with the conversation intent.
        intent.setExtra(getIntent().getExtras());
        // Only ChatConversation and AvatarItem picks carry a user. For any other parameter, user
        // stays null and the method returns.
        if (params instanceof ChatConversation) {
            user = ((ChatConversation) params).getUser();
            intent.setUser(user);
            name = ProfileNameResolver.resolveDisplayName(user, getProfileSession());
        } else if (params instanceof AvatarItem) {
            intent.setUser(((AvatarItem) params).getDetails());
            user = ((AvatarItem) params).getDetails();
            name = ProfileNameResolver.resolveDisplayName(user, getProfileSession());
        }
        if (user == null)
            return;
        // Forwarding continues only when showCompleteProfileFromSource returns false.
        if (!ProfileCompletionDialogs.showCompleteProfileFromSource(ProgramAccess.getProgramController().getCurrentActivity(), getProfileSession(), 1)) {
            ProfileInfo info = getProfileSession().getProfileInfo();
            // The confirmation appears only when completion level is exactly 1, no restriction
            // dialog was raised, and no other alert is open.
            if (info != null && info.getCompletionLevel() == 1)
                if (showQuestionIfNeeded(user, 0) && this.sizeWarningDialog == null) {
                    this.sizeWarningDialog = DialogHelper.showAlert(this, ProgramAccess.getStringById(R.string.forward_message), String.format(ProgramAccess.getStringById(R.string.share_with_mask), name), ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes opens the conversation and closes this activity. The No button
                            // has no listener, so it only dismisses the dialog.
                            startActivity(intent.getIntent());
                            ActivityShare.this.finish();
                        }
                    }, null, null, ProgramAccess.getStringById(R.string.no), null);
                    // Turns off dismissal by a touch outside the dialog.
                    this.sizeWarningDialog.setCanceledOnTouchOutside(false);
                    this.sizeWarningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ActivityShare.this.sizeWarningDialog = null;
                        }
                    });
                }
        }
    }

    private boolean showQuestionIfNeeded(ProfileDetails user, int nCode) {
        // While a restriction dialog is open, this returns false without building another.
        if (this.questionDialog != null)
            return false;
        this.questionDialog = ChatRestrictions.buildChatRestrictionDialog(this, getProfileSession(), user, nCode);
        // A non-null dialog means forwarding is held back and false is returned. A null dialog
        // means nothing blocks the forward, so true is returned.
        if (this.questionDialog != null) {
            this.questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityShare.this.questionDialog = null;
                }
            });
            return false;
        }
        return true;
    }

    private void exitToMain() {
        // Sends the user to the main screen for the current profile role.
        NavigationHelper.openMain(this, getProfileRole());
    }

    @Override
    protected ViewSelectorCallback getLoadingController() {
        // Built in getProfile12, so it stays null until the layout has been set.
        return actionBarHelper;
    }
}
