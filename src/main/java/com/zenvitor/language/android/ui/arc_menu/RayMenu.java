/*
 * Builds a menu widget by inflating the ray_menu layout into itself. A touch on the control area
 * starts a 45-degree rotation of the hint image and toggles the RayLayout that holds the items.
 * The rotation direction comes from the item layout's expansion state, read just before the
 * toggle, so the hint and the items stay in step.
 */
package com.zenvitor.language.android.ui.arc_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.R;

public class RayMenu extends RelativeLayout {

    private RayLayout itemLayout;
    private ImageView controlHint;

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public RayMenu(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Turns off clipping so children may draw outside this view's bounds.
        setClipChildren(false);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ray_menu, this);

        itemLayout = (RayLayout) findViewById(R.id.item_layout);

        ViewGroup controlLayout = (ViewGroup) findViewById(R.id.control_layout);
        controlLayout.setClickable(true);
        // Acts only on ACTION_DOWN, and returns false so the control area's own touch handling
        // still runs.
        controlLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // isExpanded() is read before switchState, so an expanded menu turns the hint
                    // back from 45 to 0 degrees and a collapsed one turns it from 0 to 45.
                    controlHint.startAnimation(createRotateAnimation(itemLayout.isExpanded()));
                    itemLayout.switchState(true);
                }
                return false;
            }
        });

        // This is assigned after the listener is set, which works because the listener reads it
        // only when a touch arrives.
        controlHint = (ImageView) findViewById(R.id.control_hint);
    }


    /**
     * Spins about the view centre for 100 ms with deceleration; fill-after keeps the final angle,
     * so the hint stays at 45 degrees until the next touch turns it back.
     */
    private static Animation createRotateAnimation(boolean isIn) {

        Animation rotateAnim = new RotateAnimation(
                isIn ? 45F : 0F,
                isIn ? 0F : 45F,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setStartOffset(0);
        rotateAnim.setDuration(100);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        rotateAnim.setFillAfter(true);

        return rotateAnim;
    }
}
