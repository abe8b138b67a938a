/*
 * Turns one MomentsData into a flat list of typed rows for a RecyclerView and builds a holder view
 * for each type. setContent stores each row as an IndexedValue whose index is the view type and
 * whose value is the bound object. getItemViewType hands that index to onCreateViewHolder, which
 * creates and wraps a MomentView. onBindViewHolder passes the stored value to the MomentView it
 * finds in the row view's tag.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.ChatCell;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.controllers.PostListItem;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.IndexedValue;
import com.zenvitor.language.android.moments.items.AudioPresenter;
import com.zenvitor.language.android.moments.items.MomentSyncPresenter;
import com.zenvitor.language.android.moments.items.MomentView;
import com.zenvitor.language.android.moments.items.RemoteImagePresenter;

import java.util.ArrayList;
import java.util.List;

// View types: 0 audio, 1 header, 2 assembly cell, 3 sticker, 4 unsupported, 5 attachments
public class MomentsFeedAdapter extends RecyclerView.Adapter {

    private Context context;
    private boolean compactMode = false;
    /**
     * Rows in display order; the index of each entry is the view type used by getItemViewType.
     */
    private List<IndexedValue> items = new ArrayList<IndexedValue>();

    /**
     * Read only when a header holder is created, so holders built earlier keep their tile or
     * preview form.
     */
    public MomentsFeedAdapter setCompactMode(boolean value) {
        this.compactMode = value;
        return this;
    }

    public MomentsFeedAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows are rebuilt in a fixed order: the header, then all attachments as one row, then one row
     * per post, then chat cells, then the over-limit row.
     */
    public void setContent(MomentsData data) {
        items.clear();

        if(data.header != null)
            items.add(new IndexedValue(1, data.header));

        if(data.attachments != null && !data.attachments.isEmpty())
            items.add(new IndexedValue(5, data.attachments));

        if(data.posts != null && !data.posts.isEmpty()){
            for(AudioPresenter post: data.posts)
                items.add(new IndexedValue(0, post));
        }

        if(data.cells != null && !data.cells.isEmpty()){
            for (ChatCell cell: data.cells){
                // Only assembly and sticker cell layouts produce rows; cells with any other layout
                // are dropped.
                if(cell.getCellLayout() == ChatEnums.ChatCellLayout.CELL_ASSEMBLY_LEFT ||
                        cell.getCellLayout() == ChatEnums.ChatCellLayout.CELL_ASSEMBLY_RIGHT) {
                    items.add(new IndexedValue(2, cell));
                } else if(cell.getCellLayout() == ChatEnums.ChatCellLayout.STICKER_LEFT ||
                        cell.getCellLayout() == ChatEnums.ChatCellLayout.STICKER_RIGHT){
                    items.add(new IndexedValue(3, cell));
                }
            }
        }

        // This row carries a null value, so its holder is bound with null. For example, a limit of
        // 300 adds it.
        if(data.isOverLimit())
            items.add(new IndexedValue(4, null));
    }

    public boolean isEmpty(){
        return items.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MomentView view = createHolderView(parent, viewType);
        return wrapHolder(viewType, view);
    }

    private RecyclerView.ViewHolder wrapHolder(int viewType, final MomentView momentView) {
        View v = momentView.getView();
        // Header and attachment rows fill the width; other rows wrap their content.
        if(viewType == 1 || viewType == 5)
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        else
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Audio holders are given onRecycle each time their view leaves the window.
                if(momentView instanceof MomentAudioHolder)
                    ((MomentAudioHolder)momentView).onRecycle();
            }
        });
        return new RecyclerView.ViewHolder(v) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row view's tag must be its MomentView and the stored value a Marker, or the casts
        // fail.
        IndexedValue data = items.get(position);
        ((MomentView)holder.itemView.getTag()).bind((Marker)data.getValue());
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIndex();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private MomentView createHolderView(ViewGroup parent, int viewType){
        return createHolderForType(parent, viewType, null);
    }

    private MomentView createHolderForType(ViewGroup parent, int viewType,
                                           PostListItem.ItemListener listener) {
        MomentView view = null;
        switch (viewType) {
            case 0:
                view = new MomentAudioHolder(parent);
                break;
            case 1:
                // compactMode picks between the two header forms; no other type depends on it.
                if(compactMode)
                    view = new MomentTileHolder(parent);
                else
                    view = new MomentPreviewHolder(parent);
                break;
            case 2:
                view = new MomentAssemblyHolder(parent);
                break;
            case 3:
                view = new MomentStickerHolder(parent);
                break;
            case 4:
                view = new MomentUnsupportedHolder(parent);
                break;
        }
        return view;
    }

    public static class MomentsData {
        private final int limit;
        private RemoteImagePresenter header;
        private List<MomentSyncPresenter> attachments;
        private List<AudioPresenter> posts;
        private List<ChatCell> cells;

        public MomentsData(int limit) {
            this.limit = limit;
        }

        public MomentsData setContent(RemoteImagePresenter header, List<MomentSyncPresenter> attachments,
                          List<AudioPresenter> posts, List<ChatCell> cells) {
            this.header = header;
            this.attachments = attachments;
            this.posts = posts;
            this.cells = cells;
            return this;
        }

        /**
         * Only a limit above 256 adds the unsupported row in setContent.
         */
        private boolean isOverLimit(){
            return limit > 256;
        }
    }
}
