package com.wellato.TaskFramework.Core;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Starts scheduled tasks, each on its own thread. A task marked for cancellation is skipped
 * instead of started.
 */
public final class TaskQueueManager {

	private static final TaskQueueManager INSTANCE = new TaskQueueManager();

	private final Set<Task> markedForCancellation = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Task, Boolean>()));

	private TaskQueueManager() {
	}

	public static TaskQueueManager getInstance() {
		return INSTANCE;
	}

	public void scheduleTask(final Task task) {
		if (!markedForCancellation.remove(task)) {
			task.startTaskExecution();
		}
	}

	public void markScheduledTaskForCancellation(final Task task) {
		markedForCancellation.add(task);
	}

	public void unmarkTaskForCancellation(final Task task) {
		markedForCancellation.remove(task);
	}
}
