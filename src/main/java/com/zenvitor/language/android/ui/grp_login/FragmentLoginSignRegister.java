/*
 * Holds the sign-in and registration screen, which switches between a phone tab and an email tab
 * hosted as child fragments. onViewCreated takes LoginState, LoginController and a back listener
 * from ActivityLogin. The child tabs read these back through getLoginState, getLoginData and
 * getTabCallback. Selecting a tab, on resume or by tapping it, stores the mode in LoginState,
 * recolors both tab buttons with a short transition and swaps in the child fragment tagged with
 * that tab's name. Repeated taps on the logo open a numeric password dialog, which opens the
 * preferences screen when the input matches the session's server URL.
 */
package com.zenvitor.language.android.ui.grp_login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.zenvitor.android.common.help_classes.RepeatClickHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.login.LoginController;
import com.zenvitor.language.android.help_classes.login.SignMethod;
import com.zenvitor.language.android.intents.PreferenceRootIntent;

import java.util.HashMap;
import java.util.Map;

public class FragmentLoginSignRegister extends Fragment implements View.OnClickListener, KeyHandler {

    /**
     * Created with the fragment so that getTabCallback works before any view exists.
     */
    private TabController tabController = new TabController();
    private LoginState host;
    private LoginController loginData;
    private View backButton;
    private TextView phoneTabButton;
    private TextView emailTabButton;
    private TextView serverButton;
    private TextView headerText;
    private View logoView;
    private ViewGroup tabPanel;
    private RegisterBackListener backListener;

    /**
     * Child tab fragments reach the shared state through these two getters; both stay null until
     * this fragment's onViewCreated has run.
     */
    public LoginState getLoginState() {
        return host;
    }

    public LoginController getLoginData() {
        return loginData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loginsignregister, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActivityLogin host = (ActivityLogin) getActivity();
        this.host = host.getLoginState();
        this.loginData = host.ensureInitialized();
        // The helper registered for SignRegister must implement RegisterBackListener, or this cast
        // fails.
        backListener = (RegisterBackListener) host.getScreenHelper(ActivityLogin.LoginScreen.SignRegister);

        logoView = view.findViewById(R.id.iVLogo);
        // Repeated taps on the logo open the password prompt
        new RepeatClickHelper(logoView, new RepeatClickHelper.RepeatClickListener() {
            @Override
            public void onRepeatClick(View v) {
                promptPassword(getActivity());
            }
        }, 5000, 5);

        bindViews(view);
    }

    public void promptPassword(Activity activity) {

        // The repeat-click listener passes getActivity(), which is null while the fragment is
        // detached; in that case no dialog is shown.
        if (null == activity) {
            return;
        }

        final EditText input = new EditText(ProgramAccess.getContext());
        // A number class with the password variation gives a digit keypad with masked input.
        input.setInputType(EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_NUMBER);
        input.setBackgroundResource(R.drawable.skin_back_input_text);
        input.setTextColor(ProgramAccess.getColorById(R.color.lrp_black1));

        int padding = ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.input_text_padding);
        input.setPadding(padding, padding, padding, padding);

        DialogHelper.showViewDialog(activity, input, ProgramAccess.getStringById(R.string.input_password), ProgramAccess.getStringById(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String serverUrl= SessionManager.getServerUrl();
                // Preferences open only when a non-empty server URL exists and the typed text
                // equals it exactly; any other input just closes the dialog. Cancel has no
                // listener, and setCancelable(false) stops the back key or an outside touch from
                // dismissing the dialog.
                if(!TextUtils.isEmpty(serverUrl)&&input.getText().toString().equals(serverUrl)){
                    Intent intent = new PreferenceRootIntent(activity).getIntent();
                    activity.startActivity(intent);
                }
            }
        }, ProgramAccess.getStringById(R.string.cancel), null).setCancelable(false);
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        headerText = (TextView) view.findViewById(R.id.txtSignRegister);
        tabPanel = (ViewGroup) view.findViewById(R.id.pnlTabs);
        phoneTabButton = (TextView) view.findViewById(R.id.btnTabPhone);
        emailTabButton = (TextView) view.findViewById(R.id.btnTabEmail);
        serverButton = (TextView) view.findViewById(R.id.btnChangeServer);

        backButton.setOnClickListener(this);
        phoneTabButton.setOnClickListener(this);
        emailTabButton.setOnClickListener(this);
        serverButton.setOnClickListener(this);
    }

    /**
     * Only Login and Register change the header; any other sign method leaves the previous text in
     * place.
     */
    private void updateHeaderText() {
        if (host.getSignMethod() == SignMethod.Login)
            headerText.setText(ProgramAccess.getStringById(R.string.sign_in_by));
        else if (host.getSignMethod() == SignMethod.Register)
            headerText.setText(ProgramAccess.getStringById(R.string.register_using));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selecting the stored mode again on each resume reruns the tab transaction, so the shown
        // child matches LoginState. The mode must be non-null here, because selectTab switches on
        // it and uses its name as a tag.
        refreshTabs();
        // The server button is set to GONE on every resume, whatever the layout declares.
        hideServerButton();
    }

    private void hideServerButton() {
        serverButton.setVisibility(View.GONE);
    }

    private void refreshTabs() {
        tabController.selectTab(host.getSignRegisterMode());
        updateHeaderText();
    }

    @Override
    public void onClick(View v)
    {
        // Compares the clicked id with the ids of the bound views rather than with resource
        // constants.
        if (v.getId() == backButton.getId())
            handleBack();
        else if (v.getId() == emailTabButton.getId())
            tabController.selectTab(RegisterTab.Email);
        else if (v.getId() == phoneTabButton.getId())
            tabController.selectTab(RegisterTab.Phone);
        else if (v.getId() == serverButton.getId())
            changeServer();
    }

    public void changeServer() {
    }

    private void handleBack() {
        if (backListener != null)
            backListener.onBack();
    }

    /**
     * Phone has code 0 and Email has code 1. fromCode maps an int back to its tab and throws
     * IllegalArgumentException for any other value, such as fromCode(2).
     */
    public enum RegisterTab {
        Phone(0),
        Email(1);
        public final int code;

        private RegisterTab(int code) {
            this.code = code;
        }

        public static RegisterTab fromCode(int iTab) {
            RegisterTab tab = null;
            for (RegisterTab iTabValue : RegisterTab.values()) {
                if (iTabValue.code == iTab) {
                    tab = iTabValue;
                    break;
                }
            }
            if (tab == null) throw new IllegalArgumentException("ETab - fromInt");
            return tab;
        }
    }

    /**
     * Returns the same callback instance for a tab on every call, created on first request.
     */
    public Item getTabCallback(RegisterTab tab) {
        return tabController.getTabCallback(tab);
    }

    /**
     * Both the on-screen back button and the hardware back key end here. handleBack does nothing
     * when the activity gave no listener.
     */
    public interface RegisterBackListener extends Item {
        public void onBack();
    }

    @Override
    public boolean onKey(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * An inner class, so it can use the fragment's views, the host state and
     * getChildFragmentManager directly.
     */
    private class TabController {
        Map<RegisterTab, Item> tabCallbacks;

        /**
         * Empty holders whose only job is to satisfy each tab's callback interface type.
         */
        private class PhoneTabHolder implements FragmentLoginSignRegisterPhone.PhoneRegisterCallback {
        }

        private class EmailTabHolder implements FragmentLoginSignRegisterEmail.EmailPageCallback {
        }

        /**
         * The mode is stored before the swap, so LoginState already names the new tab when the
         * child fragment starts.
         */
        private void selectTab(RegisterTab tab) {
            host.setSignRegisterMode(tab);
            animateTabColors(tab);
            showTabFragment(tab);
        }

        private void animateTabColors(RegisterTab tab) {
            TransitionSet set = new TransitionSet();
            Recolor transition = new Recolor();
            set.addTransition(transition);
            set.setDuration(200L);
            // beginDelayedTransition must run before the color and background changes, so that
            // Recolor animates from the old values to the new ones over 200 ms.
            TransitionManager.beginDelayedTransition(tabPanel, set);

            switch (tab) {
                case Phone: {
                    phoneTabButton.setTextColor(ProgramAccess.getColorById(R.color.white));
                    phoneTabButton.setBackgroundResource(R.drawable.btn_tab_left_oval_violet_normal);
                    emailTabButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_violet5));
                    emailTabButton.setBackgroundResource(R.drawable.btn_tab_right_oval_white_normal);
                    break;
                }
                case Email: {
                    phoneTabButton.setTextColor(ProgramAccess.getColorById(R.color.lrp_violet5));
                    phoneTabButton.setBackgroundResource(R.drawable.btn_tab_left_oval_white_normal);
                    emailTabButton.setTextColor(ProgramAccess.getColorById(R.color.white));
                    emailTabButton.setBackgroundResource(R.drawable.btn_tab_right_oval_violet_normal);
                    break;
                }
            }
        }

        public Fragment currentFragment() {
            RegisterTab tab = host.getSignRegisterMode();
            // Looks up the child fragment by the tab name used as its tag. It returns null when no
            // mode is set, or when the last commit has not run yet, because commit is
            // asynchronous.
            Fragment fragment = tab != null ? getChildFragmentManager().findFragmentByTag(tab.toString()) : null;
            return fragment;
        }

        private void showTabFragment(RegisterTab tab) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // A fragment is found here only while it is still added under this tag, as when the
            // shown tab is selected again; a tab that was replaced away gets a new instance.
            Fragment fragment = fragmentManager.findFragmentByTag(tab.toString());

            if (fragment == null) {
                fragment = createTabFragment(tab);
                if (fragment == null)
                    throw new IllegalArgumentException(String.format("%s => Fragment with type %s is unsupported", getClass().getSimpleName(), tab.name()));
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Custom animations must be set before replace for the fade to apply to it.
            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
            transaction.replace(R.id.pnlTabFragment, fragment, tab.toString());
            transaction.attach(fragment);
            transaction.commit();
        }

        private Fragment createTabFragment(RegisterTab tab) {
            Fragment fragment = null;
            switch (tab) {
                case Phone:
                    fragment = new FragmentLoginSignRegisterPhone();
                    break;
                case Email:
                    fragment = new FragmentLoginSignRegisterEmail();
                    break;
                default:
                    return null;
            }

            return fragment;
        }

        Item getTabCallback(RegisterTab tab) {
            // The map is created on first use, and each tab's callback is cached after it is
            // created.
            if (tabCallbacks == null)
                tabCallbacks = new HashMap<>();

            Item callback = tabCallbacks.get(tab);
            if (callback == null) {
                callback = createTabCallback(tab);
                tabCallbacks.put(tab, callback);
            }
            return callback;
        }

        private Item createTabCallback(RegisterTab tab) {
            Item callback = null;
            switch (tab) {
                case Phone:
                    callback = new PhoneTabHolder();
                    break;
                case Email:
                    callback = new EmailTabHolder();
                    break;
                default:
                    return null;
            }

            return callback;
        }
    }

    /**
     * The email reaches the email tab only when that tab's fragment is the current child;
     * otherwise it is dropped.
     */
    public void forwardEmail(String email) {
        Fragment fragment = tabController.currentFragment();
        if (fragment instanceof FragmentLoginSignRegisterEmail) {
            FragmentLoginSignRegisterEmail fragmentLoginSignRegisterEmail = (FragmentLoginSignRegisterEmail) fragment;
            fragmentLoginSignRegisterEmail.setEmail(email);
        }
    }
}
