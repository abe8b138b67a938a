/*
 * Shows the phrasebook panel: onViewCreated builds a PhrasebookController and places its view in
 * the content frame. Keyboard changes from the ControlKeyboardDetector are relayed to the panel.
 * The panel is shown once the profile is ready and deactivated in onPause, which also stops and
 * releases the loader's audio player. Picked phrases and the close button are reported to the
 * PhrasebooksHost, and the panel's done action opens the audio packs settings screen.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvitor.android.common.audio.Player;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.PhrasebookController;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ChatTranslationSource;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.ui.activities.ActivitySettings;

import java.io.File;

public class FragmentPhrasebooks extends HPFragment implements View.OnClickListener, KeyEventListener,
        KeyboardListener, ControlKeyboardDetector.KeyboardListener, PhrasebookController.PhrasebookListener {
    private TextView headerView;
    private ControlKeyboardDetector keyboardDetector;
    private View closeButton;
    private FrameLayout contentFrame;
    private HudRootView hudRoot;
    private PhrasebookController phrasebookPanel;
    private SearchSettings phrasebookLoader;

    @Override
    public Object getCallbackTarget(){
        return getPhrasebooksHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_phrasebooks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loader must exist before setupPanel, which passes it to the controller; onPause
        // later takes its player from it.
        phrasebookLoader = new ChatTranslationSource(getProfileSession(),true, null).withCount(0);

        bindViews(view);
        // bindViews runs first because setupPanel uses the header, frame, HUD root and detector
        // that bindViews assigns.
        setupPanel(view);
    }

    private void bindViews(View v) {
        headerView = (TextView) v.findViewById(R.id.txtHeader);
        closeButton = v.findViewById(R.id.btnClose);
        contentFrame = (FrameLayout) v.findViewById(R.id.pnlContent);
        hudRoot = (HudRootView) v.findViewById(R.id.pnlHudRoot);
        keyboardDetector = (ControlKeyboardDetector) v.findViewById(R.id.keyboardDetector);
    }

    private void setupPanel(View v) {
        headerView.setText(ProgramAccess.getString(R.string.phrase_books));
        phrasebookPanel = new PhrasebookController(v.getContext(), getProfileSession(), phrasebookLoader,
                hudRoot, this, false, true);
        phrasebookPanel.setListener(this);
        View view = phrasebookPanel.getView();
        view.setVisibility(View.VISIBLE);
        contentFrame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        // Keyboard shown and hidden events then reach the panel as resume and pause.
        keyboardDetector.addListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onProfileReady(ProfileSession profileServer) {
        super.onProfileReady(profileServer);
        // Runs before onShown, so the next keyboard toggle is suppressed while the panel appears.
        keyboardDetector.suppressToggleNext();
        phrasebookPanel.onShown(false, null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The player is stopped and released on every pause, so audio started from the panel ends
        // when the fragment is paused.
        Player player = phrasebookLoader.getPlayer();
        player.stop();
        player.release();

        keyboardDetector.toggleOnTouch();

        phrasebookPanel.onDeactivate();
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // Back is consumed only when the panel handles it; otherwise false leaves the key to the
        // host.
        return keyCode == KeyEvent.KEYCODE_BACK && phrasebookPanel.handleBackPressed();
    }

    @Override
    public void onKeyboardShown() {
        phrasebookPanel.onResume();
    }

    @Override
    public void onKeyboardHidden() {
        phrasebookPanel.onPause();
    }

    @Override
    public ControlKeyboardDetector.KeyboardState getKeyboardMode() {
        return keyboardDetector.getCurrentKeyboardState();
    }

    @Override
    public void onShow() {
        keyboardDetector.showKeyboard();
    }

    @Override
    public void onHide() {
        keyboardDetector.hideKeyboard();
    }

    @Override
    public int getKeyboardHeight() {
        return keyboardDetector.getKeyboardHeight();
    }

    @Override
    public void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener listener) {
        // Other listeners requested by the panel are registered on the same detector.
        keyboardDetector.addListener(listener);
    }

    public PhrasebooksHost getPhrasebooksHost() {
        // The base callback target is cast here and may be null, which callers check.
        return (PhrasebooksHost) super.getCallbackTarget();
    }

    @Override
    public void onClick(View view) {
        PhrasebooksHost host = getPhrasebooksHost();
        if (host == null)
            return;
        // The close button is the only view wired to this listener; the host is told which
        // fragment closed.
        if (view.getId() == R.id.btnClose)
            host.onPanelClosed(FragmentPhrasebooks.this);
    }

    @Override
    public void onPhraseSelected(TextMessage textMessage) {
        PhrasebooksHost host = getPhrasebooksHost();
        if (host == null)
            return;
        // The host receives the phrase's file and the numeric value of its type.
        host.onFileSelected(textMessage.getFile(), textMessage.getType().value);

    }

    @Override
    public void onDone() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so the done action is dropped.
        if (activity == null)
            return;
        startActivity(ActivitySettings.getPhrasebooksAudioPacksIntent(activity));
    }

    /**
     * The remaining panel callbacks are unused here: the list size reports 0, onPanelsReady
     * returns false and the others do nothing.
     */
    @Override
    public int getListSize() {
        return 0;
    }

    @Override
    public void onHeightChanged(int newHeight) {
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    @Override
    public boolean onPanelsReady(View hudPanel, View pnlCategories, View pnlPhrasebooks) {
        return false;
    }

    @Override
    public void onProgressChanged(int filteredRecords) {
    }

    public interface PhrasebooksHost {
        void onPanelClosed(FragmentTabsBase fragment);
        void onFileSelected(File file, int type);
    }
}
