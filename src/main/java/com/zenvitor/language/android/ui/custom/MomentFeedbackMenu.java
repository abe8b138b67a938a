/*
 * Builds an arc menu of reactions taken from PriorityOrder, showing each one with its
 * ReactionIcons normal icon. The ArcMenu is inflated and filled once, on the first getView call.
 * Toggle and item-tap events are forwarded to a MomentFeedbackMenuListener, which is read when
 * each event fires. setDirection and setMenuOpen dereference the menu field, so they need getView
 * to have run first.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.arc_menu.ArcMenu;
import com.zenvitor.moment.order.PriorityOrder;

public class MomentFeedbackMenu {
    private Context context;
    private ArcMenu menu;
    private MomentFeedbackMenuListener listener;
    
    public interface MomentFeedbackMenuListener {
        void onToggled(boolean open);
        void onItemSelected(int reaction);
    }
    

    public MomentFeedbackMenu(Context context) {
        this.context = context;
    }

    public View getView() {
        if (menu == null) {
            menu = (ArcMenu) LayoutInflater.from(context).inflate(R.layout.layout_arcfeedback, null);
            menu.setListener(new ArcMenu.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean expanded) {
                    if (listener != null) {
                        listener.onToggled(expanded);
                    }
                }
            });
            populateMenu(menu);
        }
        
        return menu;
    }

    private void populateMenu(ArcMenu menu) {
        // Passes a null hint drawable and a zero background resource instead of an image, so this
        // menu shows no hint picture.
        menu.setHintDrawable(null);
        menu.setHintBackDrawable(0);
        PriorityOrder reactions = new PriorityOrder();

        // Items follow the iteration order of PriorityOrder, and each tag holds the reaction
        // number that is reported on click.
        for (Integer reaction : reactions) {
            ImageView item = new ImageView(context);
            ReactionIcons.INSTANCE.setNormalIcon(item, reaction);
            item.setTag(reaction);
            menu.addItem(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected((Integer) v.getTag());
                    }
                }
            });
        }
    }

    public void setDirection(ArcMenu.ArcDirection direction) {
        menu.setDirection(direction);
        // Same split as the chat feedback menu: the four directions from TOP to BOTTOM_RIGHT set
        // expanded to false, and the other four set it to true.
        switch (direction) {
            case TOP:
            case TOP_RIGHT:
            case RIGHT:
            case BOTTOM_RIGHT:
                menu.setExpanded(false);
                break;
            case BOTTOM:
            case BOTTOM_LEFT:
            case LEFT:
            case TOP_LEFT:
                menu.setExpanded(true);
                break;
        }
    }

    public void setListener(MomentFeedbackMenuListener listener) {
        this.listener = listener;
    }
    
    public void setMenuOpen(boolean open, boolean animated) {
        menu.setExpandedAnimated(open, animated);
    }
}
