/*
 * EditText that reports every selection change to an optional SelectionListener and offers
 * Alt+Enter to an optional ShortcutHandler before normal key handling. It wraps the input method
 * connection so a one-character backspace from a soft keyboard arrives as DEL key events, and
 * deleteChar lets callers emit such a DEL press themselves.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class ControlInputText extends AppCompatEditText {

    public interface ShortcutHandler {
        boolean onShortcut(Shortcut shortcut);
    }

    public interface SelectionListener {
        void onSelectionChange(int selectionStart, int selectionEnd);
    }

    public enum Shortcut {
        ALT_ENTER
    }

    public ShortcutHandler keyListener;
    public SelectionListener selectionListener;

    public ControlInputText(Context context) {
        super(context);
    }

    public ControlInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setKeyboardListener(ShortcutHandler keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Some soft keyboards delete through deleteSurroundingText instead of key events, which
     * bypasses onKeyDown and key listeners; this wrapper turns that case into a DEL press and
     * release. The result is true only if both sends succeed, and the release is not sent when the
     * press fails; longer or forward deletions pass through unchanged.
     */
    private class BackspaceConnection extends InputConnectionWrapper {
        public BackspaceConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single backward delete is sent as DEL key events
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public void deleteChar(){
        // Only the ACTION_DOWN half is dispatched; it carries the soft-keyboard and
        // keep-touch-mode flags so it is handled like a keyboard press without leaving touch mode.
        KeyEvent pressDelete = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        dispatchKeyEvent(pressDelete);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // mutable true lets the wrapper's target be replaced later through setTarget.
        return new BackspaceConnection(conn, true);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The null check also covers selection changes raised while the field is still being set
        // up, before any listener can be assigned.
        if (selectionListener != null)
            selectionListener.onSelectionChange(selStart, selEnd);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Alt+Enter is consumed only when a handler exists and returns true; otherwise, and for
        // every other key, default handling runs.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.isAltPressed() && handleShortcut(Shortcut.ALT_ENTER)){
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean handleShortcut(Shortcut shortcut){
        return keyListener != null && keyListener.onShortcut(shortcut);
    }
}
