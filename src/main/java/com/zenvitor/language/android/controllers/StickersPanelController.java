/*
 * Connects a stickers keyboard library to a chat screen. The constructor reuses or adds a
 * StickersFragment in the given frame, sets the default tab from the profile, and builds a
 * StickersKeyboardController around the host's edit field and button. Visibility callbacks from
 * the library update two flags, one for the text keyboard and one for the stickers keyboard. The
 * KeyboardListener methods report SHOWN while either flag is set, and KeyboardNotifier calls its
 * registered listeners only when that combined state changes. Back presses and onHide both go
 * through hideStickersKeyboard.
 */
package com.zenvitor.language.android.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;

import vc908.stickerfactory.StickersKeyboardController;
import vc908.stickerfactory.StickersManager;
import vc908.stickerfactory.ui.OnShopButtonClickedListener;
import vc908.stickerfactory.ui.OnStickerSelectedListener;
import vc908.stickerfactory.ui.fragment.StickersFragment;
import vc908.stickerfactory.ui.view.BadgedStickersButton;
import vc908.stickerfactory.ui.view.StickersKeyboardLayout;

public class StickersPanelController implements KeyboardListener {
    private final ProfileSession profile;
    private final StickersKeyboardController stickersController;
    private final KeyboardNotifier keyboardNotifier;
    /**
     * The two visibility flags change only inside the library's visibility callbacks registered in
     * the constructor.
     */
    private boolean stickersShown;
    private boolean textKeyboardShown;

    public static interface StickersHost {
        public EditText getChatEdit();

        public BadgedStickersButton getStickersButton();
    }

    public static interface ShopButtonListener {
        public void onShopButtonClicked2();
    }

    public StickersPanelController(ProfileSession profile,
                                   Fragment fragment,
                                   ControlKeyboardDetector keyboardDetector,
                                   StickersKeyboardLayout stickersKeyboardLayout,
                                   FrameLayout stickersFrame,
                                   View contentContainer,
                                   final ShopButtonListener shopListener,
                                   final StickersHost stickersHost,
                                   OnStickerSelectedListener onStickerSelectedListener,
                                   RecyclerView rvSuggestions) {
        this.profile = profile;
        // defaultTab is a static field, so it is set before the fragment and controller are built.
        // A sticker tab setting of 2 gives recent_tab; any other value gives emoji_tab.
        StickersManager.defaultTab = defaultTabFor(profile);
        this.keyboardNotifier = new KeyboardNotifier(keyboardDetector);
        FragmentManager fm = fragment.getFragmentManager();
        // A fragment already in the frame, for example after the screen is recreated, is reused so
        // a second one is not added.
        StickersFragment stickersFragment = (StickersFragment) fm.findFragmentById(stickersFrame.getId());
        if (stickersFragment == null) {
            stickersFragment = new StickersFragment();
            fm.beginTransaction().add(stickersFrame.getId(), stickersFragment).commit();
        }
        stickersFragment.setOnStickerSelectedListener(onStickerSelectedListener);
        stickersFragment.addOnShopButtonCickedListener(new OnShopButtonClickedListener() {
            @Override
            public void onShopButtonClicked() {
                // A null shop listener means shop clicks are ignored.
                if (shopListener != null) {
                    shopListener.onShopButtonClicked2();
                }
            }
        });
        BadgedStickersButton sb = stickersHost.getStickersButton();
        sb.setImageResource(R.drawable.ic_post_expression_nor);

        stickersController = new StickersKeyboardController.Builder(ProgramAccess.getProgramController())
                .setStickersKeyboardLayout(stickersKeyboardLayout)
                .setStickersFragment(stickersFragment)
                .setStickersFrame(stickersFrame)
                .setContentContainer(contentContainer)
                .setStickersButton(sb)
                .setChatEdit(stickersHost.getChatEdit())
                .setKeyboardIcon(R.drawable.ic_chat_keyboard_nor)
                .setStickersIcon(R.drawable.ic_post_expression_nor)
                .setSuggestContainer(rvSuggestions)
                .build();
        stickersController.setKeyboardVisibilityChangeListener(new StickersKeyboardController.KeyboardVisibilityChangeListener() {

            @Override
            public void onTextKeyboardVisibilityChanged(boolean isVisible) {
                // Only real changes reach the notifier, and it filters again on the combined
                // state. For example, the text keyboard closing while the stickers are open keeps
                // the state SHOWN and calls no listeners.
                if (textKeyboardShown != isVisible) {
                    textKeyboardShown = isVisible;
                    keyboardNotifier.notifyListeners();
                }
            }

            @Override
            public void onStickersKeyboardVisibilityChanged(boolean isVisible) {
                if (stickersShown != isVisible) {
                    stickersShown = isVisible;
                    keyboardNotifier.notifyListeners();

                    // The cursor is turned on when the stickers panel opens.
                    if (stickersShown) {
                        stickersHost.getChatEdit().setCursorVisible(true);
                    }
                }
            }
        });
    }

    public String defaultTabFor(ProfileSession profile) {
        String defaultTab;
        if (profile.getSettings().getStickerTab() != 2) {
            defaultTab = "emoji_tab";
        } else {
            defaultTab = "recent_tab";
        }
        return defaultTab;
    }

    public boolean isAnyKeyboardShown() {
        return stickersShown || textKeyboardShown;
    }

    public void resumeKeyboardDetection() {
        keyboardNotifier.pauseDetector();
    }

    public void pauseKeyboardDetection() {
        keyboardNotifier.resumeDetector();
    }

    @Override
    public ControlKeyboardDetector.KeyboardState getKeyboardMode() {
        return isAnyKeyboardShown() ? ControlKeyboardDetector.KeyboardState.SHOWN : ControlKeyboardDetector.KeyboardState.HIDDEN;
    }

    @Override
    public void onShow() {
        // Acts only when neither keyboard is flagged as shown.
        if (!textKeyboardShown && !stickersShown) {
            keyboardNotifier.hideKeyboard();
        }
    }

    public boolean handleBackPressed() {
        return this.hideStickersKeyboard();
    }

    @Override
    public void onHide() {
        this.hideStickersKeyboard();
    }

    /**
     * Returns true when the library hid the stickers keyboard, or when the text keyboard is
     * flagged as shown and the notifier has been called. Otherwise it returns false, so the caller
     * can handle the back press itself.
     */
    private boolean hideStickersKeyboard() {
        boolean isConsumed = stickersController.hideStickersKeyboard();
        if (!isConsumed) {
            if (textKeyboardShown) {
                keyboardNotifier.showKeyboard();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int getKeyboardHeight() {
        return keyboardNotifier.getKeyboardHeight();
    }

    @Override
    public void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener listener) {
        // A listener that is already registered is not added again.
        keyboardNotifier.addListener(listener);
    }

    /**
     * Every detector call is skipped when no detector was given, and the height is then 0.
     */
    private class KeyboardNotifier {
        final private ControlKeyboardDetector detector;
        private final ArrayList<ControlKeyboardDetector.KeyboardListener> listeners = new ArrayList<ControlKeyboardDetector.KeyboardListener>();
        /**
         * The last state sent to listeners. It starts as null, so the first notification always
         * goes out.
         */
        private ControlKeyboardDetector.KeyboardState keyboardState;

        public KeyboardNotifier(ControlKeyboardDetector controlKeyboardDetector) {
            this.detector = controlKeyboardDetector;
        }

        public void addListener(ControlKeyboardDetector.KeyboardListener listener) {
            // Uses the same lock as notifyListeners, so a listener can't be added in the middle of
            // a delivery.
            synchronized (this) {
                if (!listeners.contains(listener))
                    listeners.add(listener);
            }
        }

        private void showKeyboard() {
            if (detector != null)
                detector.hideKeyboard();
        }

        private void hideKeyboard() {
            if (detector != null)
                detector.showKeyboard();
        }

        private void pauseDetector() {
            if (detector != null)
                detector.suppressToggleNext();
        }

        private void resumeDetector() {
            if (detector != null)
                detector.toggleOnTouch();
        }

        private int getKeyboardHeight() {
            if (detector != null)
                return detector.getKeyboardHeight();
            return 0;
        }

        private void notifyListeners() {
            ControlKeyboardDetector.KeyboardState state = getKeyboardMode();
            if (keyboardState == state)
                return;
            keyboardState = state;
            synchronized (KeyboardNotifier.this) {
                // The loop runs backwards, so removing a null entry does not skip the entry after
                // it.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    ControlKeyboardDetector.KeyboardListener listener = listeners.get(i);
                    if (listener == null) {
                        listeners.remove(i);
                        continue;
                    }
                    switch (state) {
                        case HIDDEN:
                            listener.onKeyboardHidden();
                            break;
                        case SHOWN:
                            listener.onKeyboardShown();
                            break;
                    }
                }
            }
        }
    }
}
