/*
 * Fetches notification counts for a target with no cache step. When the response carries a
 * last-view date, it gathers new exercise replies, new questions and reviews, plus the teacher and
 * student items with positive values. It shows them through the context's result callback, then
 * sends a fresh share request with that date as cursor. parseResponse returns null in every case.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Attributes;
import com.zenvitor.moment.model.NotificationCounts;

import java.util.ArrayList;
import java.util.List;

public class PartListTask extends MomentTask<NotificationCounts> {
    private MomentTarget filter;

    public PartListTask(MomentContext momentContext, MomentTarget target) {
        super(momentContext);
        filter = target;
    }

    @Override
    protected void prepareTarget() {
        // NO CACHE
    }

    @Override
    protected MomentRequest buildRequest() {
        return getContext().getTaskFactory().createShareTask(filter);
    }

    @Override
    protected List<NotificationCounts> parseResponse(ActivityStats response) {
        final String dateL = response.getLastViewDate();
        final NotificationCounts notificationCounts = new NotificationCounts(response.toJObject());
        // A null or empty date skips both the display and the follow-up request.
        if (!StringUtils.isEmpty(dateL)) {
            final List<Attributes> list = new ArrayList<>();
            list.addAll(notificationCounts.getNewExerciseReplies());
            list.addAll(notificationCounts.getNewMyQuestions());
            list.addAll(notificationCounts.getReviews());
            // Only teacher and student items are filtered; values 0, 2 and -1 leave only the 2.
            list.addAll(filterPositive(notificationCounts.getTeacherItems()));
            list.addAll(filterPositive(notificationCounts.getStudentItems()));
            getContext().getResultCallback().showItems(list);

            // buildRequest asks the factory again, so the cursor goes on a new request object.
            final MomentRequest request = buildRequest();
            request.setCursor(dateL);
            try {
                request.send();
            } catch (final Exception e) {
                AppLog.logError(e);
            }
        }
        return null;
    }

    /**
     * Keeps values strictly above zero, in their original order.
     */
    private List<Attributes> filterPositive(final List<Attributes> list) {
        final List<Attributes> result = new ArrayList<>();
        for (final Attributes a : list) {
            if (a.value > 0) {
                result.add(a);
            }
        }
        return result;
    }
}
