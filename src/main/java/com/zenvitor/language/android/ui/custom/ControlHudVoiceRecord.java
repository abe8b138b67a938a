/*
 * Shows the recording state: a hint label, a circular level indicator, and a waiting spinner that
 * swaps with the amplitude area. updateState routes on insets.top: codes 0 and 3 pick a hint from
 * insets.right, 4 feeds insets.bottom and insets.left to the indicator as progress and total, and
 * any other code is ignored.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.Insets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ControlHudVoiceRecord extends RelativeLayout {
    private TextView label;
    private ControlRecordProgress progressView;
    private View amplitudeRoot;
    private View progressDelay;

    public ControlHudVoiceRecord(Context context) {
        super(context);
    }

    public ControlHudVoiceRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlHudVoiceRecord(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        setupListeners();
    }

    private void findViews(){
        label = (TextView) findViewById(R.id.txt);
        progressView = (ControlRecordProgress) findViewById(R.id.recordProgress);
        amplitudeRoot = findViewById(R.id.rootAmplitude);
        progressDelay = findViewById(R.id.progressDelay);
    }

    private void setupListeners() {

    }

    public void updateState(Insets insets){
        switch (insets.top){
            case 0:
            case 3:
                // A null right value is treated as 0, which selects the release_to_finish hint.
                showHint(insets.right == null ? 0 : insets.right);
                break;
            case 4:
                updateProgress(insets);
                break;
        }
    }

    private void updateProgress(Insets insets) {
        progressView.setProgress(insets.bottom, insets.left);
        progressView.invalidate();
    }

    public void resetProgress(){
        // 25 of 100 goes through ControlRecordProgress.ratio as 0.25 × 2.5 = 0.625, so the circle
        // starts about 62% filled rather than empty.
        progressView.setProgress(25, 100);
        progressView.invalidate();
    }

    private void showHint(Integer id){
        if (id == null)
            return;

        // Only ids 0 and 1 change the label; any other id leaves the current hint in place.
        switch (id){
            case 0:
                label.setText(ProgramAccess.getString(R.string.release_to_finish));
                break;
            case 1:
                label.setText(ProgramAccess.getString(R.string.release_to_cancel));
                break;
        }
    }

    public void showDelay(){
        // INVISIBLE rather than GONE keeps the amplitude area's space, so the layout does not
        // shift when the two swap.
        amplitudeRoot.setVisibility(INVISIBLE);
        progressDelay.setVisibility(VISIBLE);
    }

    public void showAmplitude(){
        label.setVisibility(VISIBLE);
        amplitudeRoot.setVisibility(VISIBLE);
        progressDelay.setVisibility(INVISIBLE);
    }
}
