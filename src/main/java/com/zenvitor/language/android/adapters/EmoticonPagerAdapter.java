/*
 * Builds the pages of an emoticon keyboard, each a grid of smileys from SmileyRegistry padded with
 * empty cells and ended by a backspace cell. When enabled, an extra first page holds the most-used
 * smileys from RecentSmiles. setGridSize derives itemsPerPage and pageCount from the measured
 * grid, so it has to run before pages can hold anything. Taps in every grid return through
 * onEmoticonSelected, which drops filler cells, records real picks as used and passes them to the
 * Listener.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.smiles.RecentSmiles;
import com.zenvitor.language.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.language.android.help_classes.smiles.TextSmile;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPagerAdapter extends android.support.v4.view.PagerAdapter implements AdapterEmoticons.EmoticonListener {

    private Context context;
    private LayoutInflater inflater;
    private Listener listener;
    /**
     * Smiley cells per page, one fewer than the grid's cells so the backspace cell fits.
     */
    private int itemsPerPage;
    private int pageCount;
    private int gridWidth;
    private int gridHeight;
    private boolean showRecents;
    private int selectedIndex = -1;

    public EmoticonPagerAdapter(Context context, Listener listener) {

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // When recents are shown they take page 0, so the category pages shift up by one.
        return pageCount + (showRecents ? 1 : 0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        List smileyItems = new ArrayList<>();
        // Offset for category pages; with recents shown, position 1 shows the first registry page.
        int recentSmileys = showRecents ? 1 : 0;
        if (position == 0 && recentSmileys > 0) {
            // recent smiles
            List<RecentSmiles.SmileUsage> ranked = RecentSmiles.INSTANCE.getRankedSmiles();
            int addSmileyCount = 0;
            // Takes the top-ranked recent smileys, at most one page of them.
            for (int i=0; i<itemsPerPage && i<ranked.size(); i++) {
                addSmileyCount++;
                smileyItems.add(ranked.get(i).getSmile());
            }
            // Pads with empty cells so the backspace always lands in the last grid cell.
            for (int i=addSmileyCount; i<itemsPerPage; i++)
                smileyItems.add(new TextSmile("EmptySpace", R.drawable.ic_smiley_empty, "ic_smiley_empty", ""));
            smileyItems.add(new TextSmile("BackSpace", R.drawable.ic_chat_backspace, "ic_chat_backspace", ""));
        } else {
            // smiley categories
            int smileyIndex = (position - recentSmileys) * itemsPerPage;
            // With 35 per page and recents shown, position 2 covers registry indices 35 to 69, or
            // fewer at the end of the registry.
            for (int i=smileyIndex; i<smileyIndex+itemsPerPage && i<SmileyRegistry.INSTANCE.smileys.size(); i++)
                smileyItems.add(SmileyRegistry.INSTANCE.smileys.get(i));
            for (int i=smileyItems.size(); i<itemsPerPage; i++)
                smileyItems.add(new TextSmile("EmptySpace", R.drawable.ic_smiley_empty, "ic_smiley_empty", ""));
            smileyItems.add(new TextSmile("BackSpace", R.drawable.ic_chat_backspace, "ic_chat_backspace", ""));
        }

        View layout = inflater.inflate(R.layout.layout_gridemoticons, null);
        GridView grid = (GridView) layout.findViewById(R.id.gridEmoticons);
        grid.setAdapter(new AdapterEmoticons(context, this).setSmiles(smileyItems));
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onEmoticonSelected(final String val) {
        if (listener == null)
            return;

        // BackSpace and EmptySpace are the codes of the filler cells built above, so neither is
        // recorded as a use.
        if (val.compareTo("BackSpace") == 0) {
            listener.onBackspace();
            return;
        }

        if (val.compareTo("EmptySpace") == 0)
            return;

        RecentSmiles.INSTANCE.recordUse(val);
        listener.onEmoticonSelected(val);
    }

    public void setGridSize(int width, int height) {
        // Recomputes only on a real size change, so repeated layout passes with the same size do
        // nothing.
        if (gridWidth != width || gridHeight != height) {
            gridWidth = width;
            gridHeight = height;

            int spacing = context.getResources().getDimensionPixelSize(R.dimen.smile_grid_spacing);
            int cellWidth = context.getResources().getDimensionPixelSize(R.dimen.smile_grid_image_size) + spacing;

            // Each cell is the image size plus spacing, with one extra spacing at the edge; with
            // spacing 4, image 40 and a 400 by 180 grid: cols (400-4)/44 = 9, rows (180-4)/44 = 4,
            // giving 36 cells and 35 smileys per page.
            int gridCols = (gridWidth - spacing) / cellWidth;
            int gridRows = (gridHeight - spacing) / cellWidth;
            int newItemsPerPage = gridCols * gridRows;
            newItemsPerPage -= 1; // make space for the backspace char
            if (itemsPerPage != newItemsPerPage) {
                itemsPerPage = newItemsPerPage;

                // Rounds up so a partial last page still counts; 100 smileys at 35 per page give 3
                // pages.
                int newPageCount = (int)Math.ceil(SmileyRegistry.INSTANCE.smileys.size() / (double)itemsPerPage);
                if (pageCount != newPageCount) {
                    pageCount = newPageCount;
                    if (listener != null)
                        listener.onPagesChanged(pageCount, showRecents);
                }
                // Together with getItemPosition returning POSITION_NONE, this makes the pager
                // rebuild every grid with the new page size.
                notifyDataSetChanged();
            }
        }
    }

    public void setShowRecents(boolean val) {
        if (showRecents != val) {
            showRecents = val;
            notifyDataSetChanged();
            if (listener != null)
                listener.onPagesChanged(pageCount, showRecents);
        }
    }

    public boolean isRecentsShown() {
        return showRecents;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE drops and rebuilds every page on each notifyDataSetChanged, so
        // no grid keeps an old page size.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * addRecentLayout tells whether a recents page is shown in addition to count category pages.
     */
    public interface Listener extends AdapterEmoticons.EmoticonListener {
        @Override
        public void onEmoticonSelected(String val);
        public void onBackspace();
        public void onPagesChanged(int count, boolean addRecentLayout);
    }

}
