/*
 * Loads the comment thread for one Moment in the COMMENTS section. The request carries that
 * Moment's JSON as its comment ids. The result is a single section whose first item is the
 * caller's own Moment instance, after replaceWith has been called on it with the server's first
 * item.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CommentListTask extends SectionedMomentTask<MomentSection> {

    private final Moment comment;

    public CommentListTask(MomentContext context, Moment comment,
                           ResultCallback2<MomentSection> listener) {
        super(context, listener, FeedType.COMMENTS);
        this.comment = comment;
    }

    @Override
    List<MomentSection> convert(List<Moment> models) {
        List<MomentSection> sections = new ArrayList<MomentSection>();
        // An empty server list gives an empty section list rather than one empty section.
        if (models.size() > 0) {
            Moment mainPost = models.get(0);

            comment.replaceWith(mainPost);

            // The list then holds the instance the task was given, not the one the server sent.
            models.set(0, comment);//the first item in a list is the parent post

            sections.add(new MomentSection(null, models));
        }
        return sections;
    }

    @Override
    protected void initRequest() {
        // Replaces the default sync request with a refresh request. The superclass constructor
        // calls this before the comment field is assigned, so it must not read that field.
        request = getContext().getTaskFactory().createRefreshTask();
    }

    @Override
    protected MomentRequest buildRequest() {
        MomentRequest afs = super.buildRequest();
        afs.setSection(FeedType.COMMENTS);

        JSONArray array = new JSONArray();
        array.put(comment.toJsonWithData());
        afs.setCommentIds(array);
        return afs;
    }
}
