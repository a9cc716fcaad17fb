/*
 * The states a task can be in, as carried by task events.
 */
package com.wellato.TaskFramework.Constants;

public enum TaskState {
	NotStarted, Started, Paused, Ended, Errored, Cancelled
}
