/*
 * Fills the moment library's TaskFactory with REST request objects bound to the current profile.
 * Every method returns a new request on each call, built from getProfile() and a MomentTarget.
 * Methods that take a target pass the caller's target through, while the others use the MOMENT or
 * EQ constant. Which request class answers which method is set only by this mapping, not by
 * matching names, so the mapping below must be checked before changing any single feature.
 */
package com.zenvitor.language.android.moments;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.moment_requests.MomentRequest;
import com.zenvitor.language.android.moment_requests.MomentTypedRequest;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.CommentsOrPostsRequest;
import com.zenvitor.language.android.rest.request.DashboardRequest;
import com.zenvitor.language.android.rest.request.FollowRequest;
import com.zenvitor.language.android.rest.request.PostsRequest;
import com.zenvitor.language.android.rest.request.ProfilePostsRequest;
import com.zenvitor.language.android.rest.request.ProfilesRequest;
import com.zenvitor.language.android.rest.request.ReportRequest;
import com.zenvitor.language.android.rest.request.UnfollowRequest;
import com.zenvitor.language.android.rest.request.moment.CommentsRequest;
import com.zenvitor.language.android.rest.request.moment.FollowsRequest;
import com.zenvitor.language.android.rest.request.moment.HistoryCountRequest;
import com.zenvitor.language.android.rest.request.moment.HistoryRequest;
import com.zenvitor.language.android.rest.request.moment.LikesRequest;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.data.address.AnswerEntity;
import com.zenvitor.moment.data.address.ExerciseEntity;
import com.zenvitor.moment.data.address.FeedEntity;
import com.zenvitor.moment.data.address.MomentEditor;
import com.zenvitor.moment.data.address.PollEntity;
import com.zenvitor.moment.data.address.QuestionEntity;
import com.zenvitor.moment.data.address.ReportEntity;
import com.zenvitor.moment.data.address.SettingsEntity;
import com.zenvitor.moment.data.address.ShareEntity;
import com.zenvitor.moment.data.address.TaskFactory;
import com.zenvitor.moment.data.address.VoteEntity;
import com.zenvitor.moment.d.a.callback.MomentRequestCallback;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.tasks.CountableTask;
import com.zenvitor.moment.tasks.SettableTask;

class MomentRequestFactory extends ServiceBase implements TaskFactory {

    /**
     * The no-argument post task and the sync task use MOMENT as their target.
     */
    private static final MomentTarget momentType = MomentTarget.MOMENT;
    /**
     * The feed-typed post task and the refresh task use EQ as their target.
     */
    private static final MomentTarget eqType = MomentTarget.EQ;

    /**
     * Holds no state of its own beyond the profile session given to ServiceBase.
     */
    MomentRequestFactory(ProfileSession profileSession) {
        super(profileSession);
    }

    @Override
    public SettingsEntity createPostTask() {
        return new PostsRequest(getProfile(), momentType);
    }

    @Override
    public SettableTask createWorkerTask(MomentTarget target) {
        return new CommentsRequest(getProfile(), target);
    }

    @Override
    public SettingsEntity createPostTask(FeedType feedType) {
        return new MomentRequest(getProfile(), feedType, eqType);
    }

    @Override
    public PollEntity createSyncTask() {
        return new CommentsOrPostsRequest(getProfile(), momentType);
    }

    @Override
    public ShareEntity createLikeTask(MomentTarget target) {
        return new UnfollowRequest(getProfile(), target);
    }

    @Override
    public PollEntity createRefreshTask() {
        return new MomentTypedRequest(getProfile(), eqType);
    }

    @Override
    public CountableTask createReportTask(MomentTarget target) {
        return new FollowsRequest(getProfile(), target);
    }

    @Override
    public MomentRequestCallback getCache() {
        // Despite the method name, nothing is stored: a new DashboardRequest is made on each call.
        return new DashboardRequest(getProfile());
    }

    @Override
    public AnswerEntity createShareTask(MomentTarget target) {
        return new HistoryCountRequest(getProfile(), target);
    }

    @Override
    public ExerciseEntity createVoteTask(MomentTarget target) {
        return new HistoryRequest(getProfile(), target);
    }

    @Override
    public FeedEntity createEditTask(MomentTarget target) {
        return new ProfilePostsRequest(getProfile(), target);
    }

    @Override
    public ReportEntity createDeleteTask(MomentTarget target) {
        return new ProfilesRequest(getProfile(), target);
    }

    @Override
    public VoteEntity createLoadTask(MomentTarget target) {
        return new LikesRequest(getProfile(), target);
    }

    @Override
    public MomentEditor createSearchTask(MomentTarget target) {
        return new ReportRequest(getProfile(), target);
    }

    @Override
    public QuestionEntity createFollowTask(MomentTarget target) {
        return new FollowRequest(getProfile(), target);
    }
}
