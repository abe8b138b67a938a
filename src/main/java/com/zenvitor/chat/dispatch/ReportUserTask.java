/*
 * Names report tasks with the session token. With a token, the task takes the token as its name
 * and that name is returned. Without one, the task is queued and the host's third name is
 * returned. flushPendingReports later names each queued task with the given message and runs it on
 * the host's executor, polling until the queue is empty.
 */
package com.zenvitor.chat.dispatch;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.callbacks.tasks.NamedTask;
import com.zenvitor.chat.callbacks.tasks.TaskProvider;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportUserTask extends ChatTask<SyncManager, String, TaskProvider> {
	public ReportUserTask(SyncManager engine) {
		super("reportUser", engine);
	}

	private ConcurrentLinkedQueue<NamedTask> pendingReports = new ConcurrentLinkedQueue<>();

	@Override
	protected String execute(TaskProvider task) {
		NamedTask nt = task.getTask();
		String token = getHost().getPendingToken();
		if (StringUtils.isEmpty(token)) {
			pendingReports.add(nt);
			return getSession().getNames().getThird();
		} else {
			nt.setName(token);
			return nt.getName();
		}
	}

	public void flushPendingReports(String message) {

		while(true) {
			NamedTask nt = pendingReports.poll();
			if (nt == null)
				break;

			nt.setName(message);
			getSession().getExecutor().execute(nt);
		}
	}
}
