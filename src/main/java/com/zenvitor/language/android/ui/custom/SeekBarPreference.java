package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zenvitor.language.android.R;

/**
 * A preference row with a seek bar and optional left and right icons. It stores an int clamped to
 * 0..500, with 250 as the default.
 */
public class SeekBarPreference extends Preference
        implements SeekBar.OnSeekBarChangeListener {

    private String logTag;
    private RelativeLayout rowView;
    private Drawable leftIcon;
    private int progress, step = 1;

    protected SeekBarPreference() {
        super(null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(500);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private SeekBar seekBar;
    private Drawable rightIcon;

    /**
     * Inflates the row view for this Preference and applies the optional
     * left and right icons.
     *
     * @param parent parent ViewGroup of the row view
     * @return view for this Preference object, or null if inflation failed
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        // The row built by the superclass is discarded; this preference inflates its own layout.
        super.onCreateView(parent);

        // clear our reference to the last list preference view if any
        rowView = null;

        // inflate the row view
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = (RelativeLayout) inflater.inflate(
                    R.layout.control_pref_seek_bar_preference, parent, false);

            if (leftIcon != null) {
                ((ImageView) rowView.findViewById(R.id.settings_leftIcon))
                        .setImageDrawable(leftIcon);
            }

            if (rightIcon != null) {
                ((ImageView) rowView.findViewById(R.id.settings_rightIcon))
                        .setImageDrawable(rightIcon);
            }


        } catch (Exception e) {
            Log.e(logTag, "ErrorResponse creating seek bar preference", e);
        }
        return rowView;
    }

    /**
     * Moves the seek bar into the container of the given row view and
     * updates it with the current progress.
     *
     * @param view The row view of this Preference object.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        try {
            // move our seek bar into the common layout parent
            // (it may have been linked to another preference view)
            ViewParent oldContainer = seekBar.getParent();
            ViewGroup newContainer = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);
            if (oldContainer != newContainer) {
                // remove the seek bar from the old view
                if (oldContainer != null) {
                    ((ViewGroup) oldContainer).removeView(seekBar);
                }
                // remove the existing seek bar (there may not be one) and add ours
                newContainer.removeAllViews();
                newContainer.addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception ex) {
            Log.e(logTag, "ErrorResponse binding view: " + ex.toString());
        }

        syncProgress(view);
    }

    /**
     * Update a SeekBarPreference view with our current state
     */
    protected void syncProgress(View view) {
        try {
            seekBar.setProgress(progress + 0);
        } catch (Exception e) {
            Log.e(logTag, "ErrorResponse updating seek bar preference", e);
        }
    }

    /**
     * Notification that the progress level has changed. The value is clamped
     * to 0..500, snapped to the step and stored if the change listener accepts it.
     *
     * @param seek     The SeekBar whose progress has changed
     * @param newValue The current progress level
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int newValue,
                                  boolean fromUser) {
        // clamp to the allowed range and snap to the step
        newValue += 0;
        // Clamp first, then snap to the nearest step. With step 5, 12 becomes 10 and 13 becomes
        // 15. Step must not be 0, or the int modulus throws. The seek bar keeps its raw position;
        // only the stored value is snapped.
        if (newValue > 500)
            newValue = 500;
        else if (newValue < 0)
            newValue = 0;
        else if (step != 1 && newValue % step != 0)
            newValue = Math.round(((float) newValue) / step) * step;

        // change rejected, revert to the previous value
        if (!callChangeListener(newValue)) {
            seek.setProgress(progress - 0);
            return;
        }


        // change accepted, store it
        progress = newValue;
        persistInt(newValue);
    }

    /**
     * Notification that the user has finished a touch gesture.
     *
     * @param seek The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // The preference is refreshed once per drag rather than on every progress step.
        notifyChanged();
    }

    /**
     * Called when a SeekBar has been touched.
     *
     * @param seek The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    //----------------------------------------------------------------------------------
    // Preference overrides
    //----------------------------------------------------------------------------------

    /**
     * Called when Preference object needs to know the default value.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An attribute without an int value defaults to 250.
        return a.getInt(index, 250);
    }

    /**
     * Called to determine the value for this Preference. The default value is
     * persisted when no persisted value is restored.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        int newProgress;
        if (restorePersistedValue) {
            // With no stored value, the current in-memory progress is used.
            newProgress = getPersistedInt(progress);
        } else {
            try {
                // A default that is not an Integer falls back to 0, and that 0 is persisted.
                newProgress = (Integer) defaultValue;
            } catch (Exception e) {
                newProgress = 0;
                Log.e(logTag, "Invalid default value: " + defaultValue.toString());
            }

            persistInt(newProgress);
        }

        progress = newProgress;
    }
}
