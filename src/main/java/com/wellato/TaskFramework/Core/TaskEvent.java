/*
 * Carries one task state change to listeners: the task that changed, its states before and after
 * the change, and a map of named context maps.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A state change of a task, with the task's live contexts under "InputContext", "OutputContext"
 * and "ErrorContext".
 */
public class TaskEvent {

	private final Task eventSourceTask;
	private final TaskState previousTaskState;
	private final TaskState currentTaskState;
	/**
	 * Kept as given, not copied, so each context getter returns the very map held here.
	 */
	private final HashMap<String, ConcurrentHashMap<String, Object>> context;

	public TaskEvent(final Task eventSourceTask,
			final TaskState previousTaskState,
			final TaskState currentTaskState,
			final HashMap<String, ConcurrentHashMap<String, Object>> context) {
		this.eventSourceTask = eventSourceTask;
		this.previousTaskState = previousTaskState;
		this.currentTaskState = currentTaskState;
		this.context = context;
	}

	public Task getEventSourceTask() {
		return eventSourceTask;
	}

	public TaskState getPreviousTaskState() {
		return previousTaskState;
	}

	public TaskState getCurrentTaskState() {
		return currentTaskState;
	}

	/**
	 * Like the other two context getters, gives null when the map has no entry under that key.
	 */
	public Map<String, Object> getInputContext() {
		return context.get("InputContext");
	}

	public Map<String, Object> getOutputContext() {
		return context.get("OutputContext");
	}

	public Map<String, Object> getErrorContext() {
		return context.get("ErrorContext");
	}
}
