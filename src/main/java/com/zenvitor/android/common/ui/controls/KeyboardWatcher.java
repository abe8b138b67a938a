/*
 * Estimates the soft keyboard state on every global layout of the watched view's root, by
 * subtracting the bottom of the window's visible frame from the display height. The difference is
 * stored as keyboardHeight and compared with a dimension threshold to set keyboardState, then
 * every registered listener receives the state callback followed by the height callback. The view
 * is held through a weak reference, and the layout listener is removed on detach and added again
 * on attach. onShow and onHide request or dismiss soft input for that view through
 * InputMethodManager.
 */
package com.zenvitor.android.common.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.logging.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KeyboardWatcher implements KeyboardListener {

    //region CONSTRUCTOR
    public KeyboardWatcher(View view) {
        // The layout callback reaches the view only through this reference and returns early once
        // it is cleared.
        viewRef = new WeakReference<>(view);

        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final View mView = viewRef.get();
                if (mView == null) return;
                try {
                    Point size = new Point();
                    Activity activity = findActivity(mView.getContext());
                    // Display size comes from the Activity's window manager, so a context chain
                    // without an Activity stops the update.
                    if (activity == null) return;

                    activity.getWindowManager().getDefaultDisplay().getSize(size);
                    final int screenHeight = size.y;

                    // The part of the screen below the visible frame is taken by the keyboard
                    final Rect r = new Rect();
                    mView.getRootView().getWindowVisibleDisplayFrame(r);

                    // Example: display height 1920 and visible bottom 1100 give 820.
                    final int keyboardHeight = screenHeight - r.bottom;
                    // A negative difference is stored as 0, but the raw value is what is compared
                    // with the threshold.
                    KeyboardWatcher.this.keyboardHeight = keyboardHeight > 0 ? keyboardHeight : 0;

                    final int keyboardHeightThreshold = AppUtils.getResources().getDimensionPixelSize(R.dimen.keyboard_step_visibility);

                    // Listeners are notified on every layout pass, even when the state did not
                    // change.
                    if (keyboardHeight > keyboardHeightThreshold) {
                        keyboardState = ControlKeyboardDetector.KeyboardState.SHOWN;
                        notifyStateChanged();
                    } else {
                        keyboardState = ControlKeyboardDetector.KeyboardState.HIDDEN;
                        notifyStateChanged();
                    }
                    notifyHeightChanged();
                } catch (Exception e) {
                    // Any failure is logged and leaves the previous state and height in place.
                    AppLog.logError(e);
                }
            }
        };
        view.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The layout listener lives only while the view is attached to a window.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = v.getRootView().getViewTreeObserver();
                // Removing first keeps the listener from being registered twice on the same
                // observer, for example after the registration made in the constructor.
                observer.removeOnGlobalLayoutListener(layoutListener);
                observer.addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }
    //endregion

    //region DATA
    private WeakReference<View> viewRef;
    private int keyboardHeight;
    private ControlKeyboardDetector.KeyboardState keyboardState = ControlKeyboardDetector.KeyboardState.HIDDEN;
    private List<ControlKeyboardDetector.KeyboardListener> listeners = new ArrayList<>();
    //endregion

    //region HELPERS
    private Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; returns null when the chain
        // ends at a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
    //endregion

    //region IKEYBOARDDETECTOR
    @Override
    public ControlKeyboardDetector.KeyboardState getKeyboardMode() {
        return keyboardState;
    }

    @Override
    public void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener listener) {
        // Duplicates are ignored; a null listener can be added once and is removed by
        // notifyStateChanged.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    @Override
    public void onShow() {
        View mView = viewRef.get();
        if (mView == null) return;
        // Focus is requested first so the soft input is shown for this view.
        mView.requestFocus();
        InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mView, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onHide() {
        View mView = viewRef.get();
        if (mView == null) return;
        InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token identifies the window whose soft input is hidden; flags 0 add no
            // conditions.
            imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }
    //endregion

    //region GENERATE EVENTS
    private void notifyHeightChanged() {
        synchronized (this) {
            // Null entries are skipped here but only removed in notifyStateChanged.
            for (int i = 0; i < listeners.size(); ++i) {
                ControlKeyboardDetector.KeyboardListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onHeightChanged(keyboardHeight);
                }
            }
        }
    }

    private void notifyStateChanged() {
        synchronized (this) {
            // Walking backwards lets remove(i) drop null entries without shifting unvisited ones,
            // so state callbacks run in reverse registration order while height callbacks run in
            // registration order.
            for (int i = listeners.size() - 1; i >= 0; --i) {
                ControlKeyboardDetector.KeyboardListener listener = listeners.get(i);
                if (listener == null) {
                    listeners.remove(i);
                    continue;
                }
                switch (keyboardState) {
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
    //endregion

}
