/*
 * Banner that announces new feedback with a count, shown by show and faded out by hide or by its
 * close button. Tapping the banner or its text calls update on the last shown Timestamped but
 * leaves the banner up. The close button first notifies the DismissListener, if one is set, then
 * hides the banner with a 200 ms fade instead of hide's 500 ms. The visible flag tracks whether a
 * fade is due.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FeedbackAlert {

    public interface DismissListener{
        void onDismiss();
    }

    private View alertView;
    private TextView textView;
    private Animation fadeAnimation;
    private boolean visible;
    private Timestamped newInfo;
    private DismissListener dismissListener;


    public FeedbackAlert(Context context, View view) {
        textView = (TextView) view.findViewById(R.id.chatDecoratorAlertText);
        alertView = view.findViewById(R.id.chatDecoratorAlert);
        // Starts hidden until show is called.
        alertView.setVisibility(View.GONE);
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.line_fade_in);
        view.findViewById(R.id.chatDecoratorAlertClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                animateHide(200);
            }
        });

        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newInfo != null) {
                    newInfo.update();
                }
            }
        });
    }

    private void setClickListener(View.OnClickListener listener) {
        alertView.setOnClickListener(listener);
        textView.setOnClickListener(listener);
    }

    public void hide() {
        animateHide(500);
    }

    /**
     * The fade runs only when the banner is showing; visible is cleared either way, so repeated
     * hides do nothing more.
     */
    private void animateHide(int delay) {
        if (visible) {
            fadeAnimation.setDuration(delay);
            alertView.startAnimation(fadeAnimation);
            alertView.setVisibility(View.GONE);
        }
        visible = false;
    }

    public void show(Timestamped incomingInfo) {
        // Null input leaves the current text, tap target and visibility untouched.
        if (incomingInfo == null) {
            return;
        }
        newInfo = incomingInfo;

        alertView.setVisibility(View.VISIBLE);
        int count = incomingInfo.getPriority();
        // A count of exactly one uses the singular string; any other count, zero included, is
        // formatted into the plural string.
        if (count == 1) {
            textView.setText(ProgramAccess.getStringById(R.string.alert_one_new_feedback));
        } else {
            textView.setText(String.format(ProgramAccess.getStringById(R.string.alert_new_feedbacks), count));
        }
        visible = true;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}
