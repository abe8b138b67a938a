/*
 * Creates the request and task objects that a MomentContext hands out through getTaskFactory, each
 * typed by one of the entity interfaces. Most creators take a MomentTarget; the post, sync and
 * refresh creators take a FeedType or nothing. What each builds is fixed by its return type rather
 * than its name: for example, createSearchTask returns a MomentEditor and createLoadTask returns a
 * VoteEntity.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.d.a.callback.MomentRequestCallback;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.tasks.CountableTask;
import com.zenvitor.moment.tasks.SettableTask;

public interface TaskFactory {
	MomentEditor createSearchTask(MomentTarget target);

    QuestionEntity createFollowTask(MomentTarget target);

    ShareEntity createLikeTask(MomentTarget target);

    ReportEntity createDeleteTask(MomentTarget target);

    CountableTask createReportTask(MomentTarget target);

    SettableTask createWorkerTask(MomentTarget target);

    FeedEntity createEditTask(MomentTarget target);

    AnswerEntity createShareTask(MomentTarget target);

    VoteEntity createLoadTask(MomentTarget target);

    SettingsEntity createPostTask(FeedType type);

    SettingsEntity createPostTask();

    MomentRequestCallback getCache();

    PollEntity createSyncTask();

    PollEntity createRefreshTask();

    ExerciseEntity createVoteTask(MomentTarget target);
}
