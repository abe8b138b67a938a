/*
 * Turns moment-feed items into view types and creates the row for each type. getViewType packs a
 * moment's or comment's position into the type: it adds 100 for a moment and negates the result
 * for a comment. createSection reverses that split to choose a feed cell or a comment cell, and
 * smaller codes give progress, image and notice rows. Every row gets the shared marker host and
 * this factory. Separately, createHeaders builds one content view for each flag bit that is set,
 * covering audio, image, phrase or sticker content.
 */
package com.zenvitor.language.android.controllers;

import android.util.Pair;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.controllers.moments.MomentAssemblyHolder;
import com.zenvitor.language.android.controllers.moments.MomentAudioHolder;
import com.zenvitor.language.android.controllers.moments.MomentPreviewHolder;
import com.zenvitor.language.android.controllers.moments.MomentStickerHolder;
import com.zenvitor.language.android.controllers.moments.MomentUnsupportedHolder;
import com.zenvitor.language.android.moments.items.AttachmentType;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.moments.items.MomentView;

import java.util.ArrayList;
import java.util.List;

public abstract class MomentCellFactory implements MomentsSectionFactory {

    private final MomentsItemMarker host;

    MomentCellFactory(MomentsItemMarker host) {
        this.host = host;
    }

    @Override
    public MomentsItemMarker getSectionMarker() {
        return host;
    }

    @Override
    public ItemView createView(ViewGroup parent, int viewType) {
        return createSection(parent, viewType);
    }

    @Override
    public MomentsSectionView createSection(ViewGroup parent, int viewType) {
        MomentsSectionView sectionView = null;
        // Magnitude of 100 or more means a moment (positive) or a comment (negative). Position 0
        // encodes to 100 or -100 and is handled here as well.
        if (Math.abs(viewType) >= 100) {
            // Only the sign picks the cell; for example, -105 gives a selectable comment cell. The
            // position itself is not decoded here.
            sectionView = viewType > 0 ? createFeedCell(parent, viewType) : new PostItemController(parent, R.layout.layout_feed_cell_comment, this).setSelectable(true);
        } else
            switch (viewType) {
                case 1:
                    sectionView = new MomentItemController(parent, R.layout.layout_feed_progress);
                    break;
                case 2:
                    sectionView = createImageSection(parent);
                    break;
                case 3:
                    sectionView = new MessageHolder(parent, R.layout.layout_eq_notice);
                    break;
            }
        if (sectionView != null) {
            sectionView.bindExtra(host);
            sectionView.setSectionFactory(this);
        }
        return sectionView;
    }

    @Override
    public int getViewType(MomentItem item) {
        // Sort orders 1 to 3 pass through unchanged. For order 10 the item must be a MomentItem2:
        // position 5 gives 105, and order 11 with the same position gives -105. Every other order
        // yields 0, which createSection maps to no view.
        switch (item.getSortOrder()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            // moments get positive view types above 100, comments negative ones
            case 10:
                return 100 + ((MomentItem2) item).getPosition();
            case 11:
                return -(100 + ((MomentItem2) item).getPosition());
        }
        return 0;
    }

    protected abstract MomentsSectionView createFeedCell(ViewGroup parent, int viewType);

    protected MomentsSectionView createImageSection(ViewGroup parent) {
        return null;
    }

    @Override
    public List<Pair<Integer, MomentView>> createHeaders(ViewGroup parent, int flags) {
        List<Pair<Integer, MomentView>> list = new ArrayList<Pair<Integer, MomentView>>();
        // A zero or negative flag value returns an empty list without checking any bits.
        if (flags <= 0)
            return list;
        // Walks the table in its declared order. For example, flags 10 (bits 8 and 2) gives a list
        // holding audio then image, each paired with its bit.
        for (Pair<Integer, AttachmentType> pair : itemTypes)
            if ((pair.first & flags) != 0) {
                MomentView item = createMomentView(parent, pair.second);
                if (item != null)
                    list.add(Pair.create(pair.first, item));
            }
        return list;
    }

    MomentView createImageHolder(ViewGroup parent) {
        return new MomentPreviewHolder(parent);
    }

    // content flag bit paired with the content type it stands for
    private static final Pair<Integer, AttachmentType> itemTypes[] = new Pair[]{
            Pair.create(8, AttachmentType.AUDIO),
            Pair.create(2, AttachmentType.IMAGE),
            Pair.create(128, AttachmentType.VIDEO),
            Pair.create(16, AttachmentType.PHRASE),
            Pair.create(32, AttachmentType.STICKER),
    };

    /**
     * VIDEO has no case, so it falls through to an unsupported-content holder, as does any type
     * not listed. IMAGE goes through createImageHolder, so a subclass can swap that view.
     */
    private MomentView createMomentView(ViewGroup parent, AttachmentType contentType) {
        switch (contentType) {
            case AUDIO:
                return new MomentAudioHolder(parent);
            case IMAGE:
                return createImageHolder(parent);
            case PHRASE:
                return new MomentAssemblyHolder(parent);
            case STICKER:
                return new MomentStickerHolder(parent);
        }
        return new MomentUnsupportedHolder(parent);
    }
}
