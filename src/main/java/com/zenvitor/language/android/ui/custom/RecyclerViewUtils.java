/*
 * Helpers for a RecyclerView driven by a LinearLayoutManager: reading the first and last visible
 * positions and smooth-scrolling to a position. Long smooth scrolls are shortened by first jumping
 * without animation to a point at most moveLimit items from the target, then animating the rest.
 */
package com.zenvitor.language.android.ui.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenvitor.language.android.help_classes.AppLogger;

public final class RecyclerViewUtils {

    /**
     * The cast fails for any layout manager other than a LinearLayoutManager.
     */
    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    public static int getLastVisiblePosition(RecyclerView recyclerView) {
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }


    public static void smoothScrollTo(RecyclerView recyclerView, int pos){
        smoothScrollTo(recyclerView, pos, 50);
    }


    /**
     * The distance is measured from the first visible item.
     */
    public static void smoothScrollTo(RecyclerView recyclerView, int pos, int moveLimit){
        int posFirst = getFirstVisiblePosition(recyclerView);
        smoothScrollWithLimit(recyclerView, posFirst, pos, moveLimit);
    }

    public static void smoothScrollWithLimit(RecyclerView recyclerView, int reference, int pos, int moveLimit){

        if(recyclerView == null){
            return;
        }

        int difference = pos - reference;

        try{
            if(Math.abs(difference) > moveLimit){
                // Example: reference 10, pos 200, limit 50 gives difference 190, which exceeds 50,
                // so copySign yields +50, the list jumps to 150 and animates the last 50 items;
                // going back from 200 to 10 jumps to 60 instead.
                int posWarp = pos - (int)Math.copySign(moveLimit, difference);
                recyclerView.scrollToPosition(posWarp);
            }
            recyclerView.smoothScrollToPosition(pos);
        } catch (Exception e){
            AppLogger.logThrowable(e);
        }

    }

}
