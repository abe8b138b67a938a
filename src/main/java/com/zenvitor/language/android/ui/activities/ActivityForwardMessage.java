/*
 * Lets the user pick a chat or a favorite contact to forward the text passed in the "Message"
 * extra, and finishes at once when that extra is missing or empty. Two tab fragments share
 * R.id.content_frame; showTab switches between them and the static currentTab tracks the
 * selection. A search box pushes its query into whichever tab fragment accepts text. A tab
 * fragment reports a choice through onEvent, and forwardMessage then runs the profile-completion
 * and chat-restriction checks before a yes/no dialog starts the conversation with the message and
 * closes this screen.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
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
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.ItemListener;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.events.TextSink;
import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AvatarItem;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.controllers.SearchBoxController;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.ConversationIntent;
import com.zenvitor.language.android.servers.chat.ChatConversation;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;
import com.zenvitor.language.android.ui.fragments.FragmentForwardMessageChat;
import com.zenvitor.language.android.ui.fragments.FragmentForwardMessageFavorites;
import com.zenvitor.language.android.ui.fragments.HPFragment;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;

@Deprecated
public class ActivityForwardMessage extends HPActivityBase
        implements View.OnClickListener, EventListener {

    //region Forward
    public enum ForwardTab {
        FORWARD_FREE_CHATS,
        FORWARD_FAVORITES
    }

    /**
     * Back presses on the other tab return to this one, and only on this tab does a double press
     * exit.
     */
    private static final ForwardTab defaultTab = ForwardTab.FORWARD_FREE_CHATS;
    /**
     * Static, so the selected tab outlives this instance, and onProfileReady reopens it the next
     * time the activity is shown in the same process.
     */
    public static ForwardTab currentTab = defaultTab;
    //endregion

    private SearchBoxController searchBar;
    private ViewSelectorCallback toolbar;
    private View backButton;
    private View headerPanel;
    private TextView headerText;
    private TextView chatsButton;
    private TextView favoritesButton;
    private View tabsPanel;
    private View searchButton;
    private String query;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is zero until the
     * first such press.
     */
    public long lastBackPress;

    @Override
    protected void onSessionReady(Bundle bundle, ProfileSession profile) {
        if (isFinishing())
            return;

        Bundle args = getIntent().getExtras();
        // With no message there is nothing to forward, so the activity closes before any views are
        // set up.
        if (args == null || TextUtils.isEmpty(args.getString("Message"))) {
            finish();
            return;
        }

        setContentView(R.layout.activity_forward_message);
        initViews();
        setupListeners();
    }

    //region Methods
    private void initViews() {
        favoritesButton = (TextView) findViewById(R.id.btnFavorites);
        chatsButton = (TextView) findViewById(R.id.btnChats);
        toolbar = new ProgressDialogHelper(this);
        tabsPanel = findViewById(R.id.pnlTabs);

        headerPanel = findViewById(R.id.pnlHeader);
        searchButton = findViewById(R.id.btnSearch);
        headerText = (TextView) findViewById(R.id.txtHeader);
        backButton = findViewById(R.id.btnBack);

        searchBar = new SearchBoxController(
                getProfileSession(),
                ProgramAccess.getAppContext(),
                findViewById(R.id.pnlSearchRoot),
                searchButton,
                new View[] { searchButton, headerText,backButton },
                new View[] { chatsButton, headerPanel, favoritesButton},
                2);
    }

    private void setupListeners() {
        headerText.setText(R.string.forward_message);

        backButton.setOnClickListener(this);
        favoritesButton.setOnClickListener(this);
        chatsButton.setOnClickListener(this);

        searchBar.setListener(new SearchBoxController.SearchListener(){
            @Override
            public void onQuery(String query) {
                String oldQuery = getQuery();
                // Pushes the query to the fragment unless old and new are the same non-empty text.
                // For example, old "ab" and new "ab" is skipped, while old "" and new "" is still
                // pushed.
                if (TextUtils.isEmpty(oldQuery) || TextUtils.isEmpty(query) || oldQuery.compareTo(query) != 0) {
                    setQuery(query);
                    updateFragmentQuery();
                }
            }

            @Override
            public void onClosed() {
                // Closing the search clears the fragment's filter only when a query was active,
                // which avoids sending a needless empty query.
                if (!TextUtils.isEmpty(getQuery())) {
                    setQuery("");
                    updateFragmentQuery();
                }
            }

            private void updateFragmentQuery(){
                Fragment f = getCurrentFragment();
                if (f instanceof TextSink){
                    ((TextSink)f).applySearchQuery(getQuery());
                }
            }
        });
    }
    //endregion

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        // Shows the tab held in the static currentTab, which is the free-chats tab on the first
        // launch.
        showTab(currentTab);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // searchBar is null when onSessionReady finished early before initViews, hence the null
        // check. Search text is saved to history only while a search is active, and the keyboard
        // is hidden as the activity loses focus.
        if (searchBar != null) {
            if (searchBar.isSearching()) {
                searchBar.saveToHistory();
            }
            searchBar.showKeyboard(false);
        }

        setQuery("");
    }

    //region Search
    protected String getQuery() {
        return query;
    }

    protected void setQuery(String query) {
        this.query = query;
    }

    /**
     * Returns true when an active search was reset, which lets a back press close the search
     * instead of acting on the tab.
     */
    public boolean closeSearch() {
        if (searchBar != null && searchBar.isSearching()) {
            searchBar.reset();
            return true;
        }
        return false;
    }
    //endregion

    //region Key Events
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; every other key returns false and skips the default
        // activity handling. The current fragment gets the back key first, then onSettings.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment f = getCurrentFragment();
            if (f != null && f instanceof KeyEventListener)
                handled = ((KeyEventListener) f).onKey(keyCode, event);

            if (!handled)
                handled = onSettings();
        }

        return handled;
    }

    /**
     * An open search is closed first. On the default tab, a second press within 3000 ms finishes
     * the activity: a press at 10000 ms followed by one at 12500 ms exits, while a second press at
     * 13500 ms only shows the toast again. On the other tab the method switches back to the
     * default tab and returns false.
     */
    private boolean onSettings() {
        if (closeSearch())
            return true;

        if (currentTab == defaultTab) {
            if (lastBackPress + 3000L > System.currentTimeMillis())
                finish();
            else {
                lastBackPress = System.currentTimeMillis();
                Toast.makeText(ActivityForwardMessage.this, ProgramAccess.getStringById(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }

            return true;
        } else {
            showTab(defaultTab);
            return false;
        }
    }
    //endregion

    //region Click Handler
    @Override
    public void onClick(View view) {
        // Views are told apart by id, so the back, chats and favorites buttons need distinct ids
        // in the layout.
        if (view.getId() == backButton.getId())
            finish();
        else if (view.getId() == chatsButton.getId())
            showTab(ForwardTab.FORWARD_FREE_CHATS);
        else if (view.getId() == favoritesButton.getId())
            showTab(ForwardTab.FORWARD_FAVORITES);
    }
    //endregion

    //region Tabs Control
    private void showTab(ForwardTab tab) {
        // Finds both the requested tab's fragment and the one currently shown, reusing a fragment
        // already registered under the tab name or creating a new one.
        FragmentManager fm = getSupportFragmentManager();

        Fragment old = fm.findFragmentByTag(tab.toString());
        Fragment current = currentTab == null ? null : fm.findFragmentByTag(currentTab.toString());

        if (old == null)
            old = createTabFragment(tab);

        if (old instanceof HPFragment)
            ((HPFragment) old).setSession(getSession());

        // The leaving fragment's ItemListener is given null and the arriving one is given this
        // activity, so only the arriving tab holds this activity as its listener.
        if (current != null && current instanceof ItemListener)
            ((ItemListener) current).onItemChanged(null);
        if (old instanceof ItemListener)
            ((ItemListener) old).onItemChanged(this);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, old, tab.toString());
        ft.attach(old);
        ft.commit();
        // currentTab is set after the commit so that updateTabStyles highlights the new tab; the
        // transaction itself runs asynchronously.
        currentTab = tab;

        updateTabStyles();
    }

    private void updateTabStyles() {
        // The selected tab gets the solid background with white text, and the other gets the thin
        // background with purple text.
        switch (currentTab) {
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

    private Fragment createTabFragment(ForwardTab tab) {
        switch (tab) {
            case FORWARD_FREE_CHATS:
                return new FragmentForwardMessageChat();
            case FORWARD_FAVORITES:
                return new FragmentForwardMessageFavorites();
            default:
                return null;
        }
    }

    @Override
    public void onEvent(Object sender, int event, Object data) {
        // A selection counts only when the event code matches the sending fragment's own constant;
        // all other events are ignored.
        if (sender instanceof FragmentForwardMessageChat) {
            if (event == FragmentForwardMessageChat.forwardRequestCode)
                forwardMessage(data);
        } else if (sender instanceof FragmentForwardMessageFavorites) {
            if (event == FragmentForwardMessageFavorites.REQUEST_CODE)
                forwardMessage(data);
        }
    }

    private Fragment getCurrentFragment() {
        Fragment f = null;
        if (currentTab != null) {
            FragmentManager fm = getSupportFragmentManager();
            f = fm.findFragmentByTag(currentTab.toString());
        }

        return f;
    }
    //endregion

    @Override
    protected ViewSelectorCallback getLoadingController() {
        return toolbar;
    }

    //region Forward Message
    private void forwardMessage(Object source) {
        // Both source types supply ProfileDetails. Any other source leaves profile null, and the
        // method returns without forwarding.
        ProfileDetails profile = null;
        String name = "";
        final ConversationIntent builder = new ConversationIntent(this);
        if (source instanceof ChatConversation) {
            ChatConversation conversation = (ChatConversation) source;
            profile = conversation.getDetails();
            builder.setUser(profile);
            name = ProfileNameResolver.resolveDisplayName(profile, getProfileSession());
        } else if (source instanceof AvatarItem) {
            AvatarItem avatar = (AvatarItem) source;
            builder.setUser(avatar.getDetails());
            profile = avatar.getDetails();
            name = ProfileNameResolver.resolveDisplayName(profile, getProfileSession());
        }

        if (profile == null)
            return;

        // Returns here when the profile-completion dialog was shown; whether it is shown depends
        // on the current activity and the session.
        if (ProfileCompletionDialogs.showCompleteProfileFromSource(ProgramAccess.getProgramController().getCurrentActivity(), getProfileSession(), 1))
            return;
        ProfileInfo profileInfo = getProfileSession().getProfileInfo();
        // The confirmation appears only when the profile info level is 1, no restriction dialog
        // was built or already open, and no confirmation is showing. Because of the && order,
        // showExerciseQuestion runs only when the level check passes.
        if (profileInfo != null && profileInfo.getLevel() == 1 && showExerciseQuestion(profile, 0) && forwardDialog == null) {
            forwardDialog = DialogHelper.showAlert(
                    this,
                    ProgramAccess.getStringById(R.string.forward_message),
                    String.format(ProgramAccess.getStringById(R.string.share_with_mask), name),
                    ProgramAccess.getStringById(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The message is read from the intent only on confirmation. finish
                            // follows startActivity, so this picker is not left on the back stack.
                            builder.setMessage(getIntent().getStringExtra("Message"));
                            startActivity(builder.getIntent());
                            finish();
                        }
                    },
                    null,
                    null,
                    ProgramAccess.getStringById(R.string.no),
                    null);
            forwardDialog.setCanceledOnTouchOutside(false);
            forwardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismiss lets the next selection open a new dialog.
                    forwardDialog = null;
                }
            });
        }
    }

    /**
     * Returns true only when no restriction dialog applies; a dialog that is already open or one
     * newly built both give false. A built dialog clears questionDialog when dismissed, so later
     * checks can build it again.
     */
    private boolean showExerciseQuestion(ProfileDetails profile, final int level) {
        //	Exercise questions
        if (questionDialog != null)
            return false;
        questionDialog = ChatRestrictions.buildChatRestrictionDialog(this, getProfileSession(), profile, level);
        if (questionDialog != null) {
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    questionDialog = null;
                }
            });
            return false;
        }
        return true;
    }

    private com.zenvitor.android.common.ui.dialogs.DialogHolder forwardDialog;
    private com.zenvitor.android.common.ui.dialogs.DialogHolder questionDialog;
    //endregion
}
