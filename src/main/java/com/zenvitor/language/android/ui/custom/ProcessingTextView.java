/*
 * Shows the view's text followed by zero to three dots, changing the count every 200 ms while the
 * view is on screen, and widens the view once after its first layout. Both the global layout
 * listener and window attach call startIfShown, which writes the text and posts the first tick.
 * Each tick stops the animation if the view is no longer shown. Otherwise it advances the dot
 * count, rewrites the text and posts the next tick. The running flag is shared by these paths so a
 * started animation is not restarted on later layout passes.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ProcessingTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final long ANIMATION_INTERVAL_MS = 200L;
    /**
     * Set once the extra width has been added, so later layout passes don't widen the view again.
     */
    private boolean sizeAdjusted;
    private boolean running;
    /**
     * Starts at 3, so the first text shows three dots and the first tick wraps to none. The
     * sequence is 3, 0, 1, 2, 3, and so on.
     */
    private int dotCount = 3;
    private final Handler handler = new Handler();

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            stopIfHidden();
            if (running) {
                if (dotCount == 3) {
                    dotCount = 0;
                } else {
                    dotCount++;
                }
                updateText();
                scheduleTick();
            }
        }
    };

    public ProcessingTextView(Context context) {
        this(context, null);
    }

    public ProcessingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ProcessingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered this early so onGlobalLayout can read the first nonzero width.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener from being registered twice while the
        // constructor's registration is still in place.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        startIfShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        if (!sizeAdjusted) {
            if (getWidth() > 0) {
                sizeAdjusted = true;
                ViewGroup.LayoutParams lp = getLayoutParams();
                // New width is the current measured width plus the indent_10 dimension in pixels.
                // Because sizeAdjusted is now true, this grows the view only once.
                lp.width = (int) (getWidth() + ProgramAccess.getAppContext().getResources().getDimension(R.dimen.indent_10));
                requestLayout();
            }
        }
        startIfShown();
    }

    private void updateText() {
        // Removes every "." from the current text, including any in the base text, and trims it,
        // so repeated calls don't pile up dots. For example, "Loading .." with dotCount 1 becomes
        // "Loading .".
        String text = getText().toString().replace(".", "").trim();
        StringBuilder result = new StringBuilder(text);
        result.append(" ");
        for (int i = 0; i < 3; i++) {
            if (dotCount > i) {
                result.append(".");
            }
        }
        setText(result.toString());
    }

    private void startIfShown() {
        // Skipped while running, so layout passes don't rewrite the text or push back the pending
        // tick.
        if (!running && isShown()) {
            updateText();
            scheduleTick();
        }
    }

    private void scheduleTick() {
        // Removing first means at most one tick is ever queued.
        handler.removeCallbacks(tickRunnable);
        running = true;
        handler.postDelayed(tickRunnable, ANIMATION_INTERVAL_MS);
    }

    private void stopIfHidden() {
        if (running && !isShown()) {
            stopTicking();
        }
    }

    private void stopTicking() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }
}
