/*
 * Builds a horizontal row of tappable reaction icons, one for each value yielded by iterating a
 * new ChatReactionList, and reports the tapped value to an EmotionListener. Each icon stores its
 * value as its tag and SmileyIcons draws it; the click handler reads the tag back, so the listener
 * receives exactly the value the icon was built with.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.chat.data.json.ChatReactionList;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.custom.SmileyIcons;

public class ControlDecorEmotions extends LinearLayout {
        public static interface EmotionListener {
            void onEmotionSelected(int emotion);
        }

        private EmotionListener listener;

        public ControlDecorEmotions(Context context) {
            super(context);
            populateEmotions();
        }

        private void populateEmotions() {
            setBackgroundColor(ProgramAccess.getColor(android.R.color.transparent));
            setOrientation(LinearLayout.HORIZONTAL);

            // Casting getDimension to int drops any fractional pixel; every icon is iconSize
            // square with iconIndent to its right, and all icons share the one params object.
            int iconSize = (int)ProgramAccess.getContext().getResources().getDimension(R.dimen.w3);
            int iconIndent = (int)ProgramAccess.getContext().getResources().getDimension(R.dimen.indent_2);

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMargins(0, 0, iconIndent, 0);
            ChatReactionList code = new ChatReactionList();
            for (Integer iemotion : code) {
                ImageView iconView = new ImageView(getContext());
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconView.setTag(iemotion);
                SmileyIcons.INSTANCE.setSmiley(iconView, iemotion);
                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so setListener can be called after
                        // the icons are built; without one, taps do nothing.
                        if (listener != null) {
                            listener.onEmotionSelected((Integer )v.getTag());
                        }
                    }
                });
                addView(iconView, iconParams);
            }
        }

        public void setListener(EmotionListener listener) {
        this.listener = listener;
    }

}
