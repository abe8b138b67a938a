/*
 * Infers soft-keyboard visibility from layout measurement. Each onMeasure compares the newly
 * measured height with the current height. A change larger than the keyboard_step_visibility
 * dimension flips keyboardState between SHOWN and HIDDEN and notifies listeners. The keyboard
 * height is the tallest height seen minus the measured height. showKeyboard and hideKeyboard only
 * toggle the input method while suppressToggle is set by suppressToggleNext, and toggleOnTouch
 * clears that flag, so each show or hide has to be armed again.
 */
package com.zenvitor.android.common.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.R;

import java.util.ArrayList;

public class ControlKeyboardDetector extends RelativeLayout {

	public interface KeyboardListener{
		void onHeightChanged(int keyboardHeight);
		void onKeyboardShown();
		void onKeyboardHidden();
	}
	
	public enum KeyboardState {HIDDEN, SHOWN}
	private KeyboardState keyboardState = KeyboardState.HIDDEN;
	public KeyboardState getCurrentKeyboardState() {
		return keyboardState;
	}

	private ArrayList<KeyboardListener> listeners = new ArrayList<>();

    public ControlKeyboardDetector(Context context) {
        this(context, null);
    }

    public ControlKeyboardDetector(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ControlKeyboardDetector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		// Starts from a default dimension so that getKeyboardHeight has a value before any
		// keyboard has been measured.
		keyboardHeight = getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_height_default);
    }

    /**
     * pendingShow means a forced show was requested but no SHOWN state has been measured yet.
     * suppressToggle arms showKeyboard and hideKeyboard, and it cancels the delayed hide in
     * toggleOnTouch.
     */
    private boolean pendingShow;
    private boolean suppressToggle;
    private boolean tracking = true;

    /** Keyboard changes are reported again (the default). */
    public void startTracking() {
    	tracking = true;
    }

    /** Keyboard changes are no longer measured nor reported until startTracking. */
    public void stopTracking() {
    	tracking = false;
    }

    /** Forgets what was measured: the keyboard counts as hidden and nothing is pending. */
    public void resetState() {
    	keyboardState = KeyboardState.HIDDEN;
    	pendingShow = false;
    	suppressToggle = false;
    	maxHeight = 0;
    }
	public void toggleOnTouch(){
    	// When the keyboard is shown, hideKeyboard acts only if suppressToggle is still set. When
    	// a show is pending, a hide is scheduled 250 ms later; suppressToggle is cleared right
    	// after posting, so only a suppressToggleNext call within that delay cancels the hide.
    	if (getCurrentKeyboardState() == KeyboardState.SHOWN)
    		hideKeyboard();
    	else if (pendingShow) {
			// Hide the keyboard after a short delay unless a new toggle was requested meanwhile
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!suppressToggle) {
						InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
					}
				}
			}, 250);
		}
		suppressToggle = false;
    }
    
    public void suppressToggleNext() {
    	suppressToggle = true;
    	// Clearing pendingShow here means a following toggleOnTouch schedules no delayed hide
    	// until showKeyboard sets the flag again.
    	pendingShow = false;
    }
    
    public void addListener(KeyboardListener listener) {
    	// Duplicates are ignored. A null listener can be added once and is removed at the next
    	// notification.
    	if (!listeners.contains(listener))
    		listeners.add(listener);
    }
    
    private int maxHeight;
    private int keyboardHeight;
    public int getKeyboardHeight(){
    	return keyboardHeight;
    }
    
    public boolean showKeyboard(){
    	if ((getCurrentKeyboardState() != KeyboardState.SHOWN) && suppressToggle) {
    		pendingShow = true;
    		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
            return true;
    	}
    	
    	return false;
    }
    
    public boolean hideKeyboard(){
    	if ((getCurrentKeyboardState() != KeyboardState.HIDDEN) && suppressToggle) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            return true;
    	}
    	return false;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!tracking)
        	return;
        int proposedheight = getMeasuredHeight();
        int actualHeight = getHeight();
        // getHeight is the size from the last layout and getMeasuredHeight the size just proposed.
        // Example: tallest height 1800 and proposed 1000 give keyboardHeight 800. If that
        // difference of 800 exceeds the step dimension and actual > proposed, the state becomes
        // SHOWN. When the view grows back to 1800, height is 0, so keyboardHeight keeps 800 and
        // actual < proposed marks HIDDEN.
        maxHeight = Math.max(actualHeight, maxHeight);
        int height = maxHeight - proposedheight;
        keyboardHeight = height > 0 ? height : keyboardHeight;
        int heightDifference = Math.abs(proposedheight - actualHeight);
        // Height listeners hear every change, even one below the step; state listeners hear only
        // transitions.
        if (heightDifference != 0) {
            boolean heightVisibilityChanged = heightDifference > getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_step_visibility); 
            if (heightVisibilityChanged) {
            	if (actualHeight > proposedheight) {
            		if (keyboardState != KeyboardState.SHOWN) {
            			keyboardState = KeyboardState.SHOWN;
            			notifyStateChanged();
            			pendingShow = false;
            		}
            	} else if (actualHeight < proposedheight) {
            		if (keyboardState != KeyboardState.HIDDEN) {
            			keyboardState = KeyboardState.HIDDEN;
            			notifyStateChanged();
            			pendingShow = false;
            		}
            	}
            }
            notifyHeightChanged();
        }
    }

    private void notifyHeightChanged() {
		synchronized(this) {
			// In this forward loop, i-- after removing a null keeps the next listener from being
			// skipped.
			for(int i=0; i<listeners.size(); i++) {
				KeyboardListener listener = listeners.get(i);
				if (listener == null) {
					listeners.remove(i--);
					continue;
				}

				listener.onHeightChanged(keyboardHeight);
			}
		}
    }
    
	private void notifyStateChanged() {
		synchronized(this) {
			// This loop runs backward, so removing a null entry does not shift listeners that are
			// still to be visited.
			for(int i=listeners.size()-1; i>=0; i--) {
				KeyboardListener listener = listeners.get(i);
				if (listener == null) {
					listeners.remove(i);
					continue;
				}
				
				switch(keyboardState) {
					case HIDDEN: {
						listener.onKeyboardHidden();
						break;
					}
					case SHOWN: {
						listener.onKeyboardShown();
						break;
					}
				}
			}
		}
	}

}
