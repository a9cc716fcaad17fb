/*
 * Error code 2106, reported while a task's cancellation is still under way.
 */
package com.wellato.TaskFramework.Exceptions;

public class TaskCancellationInProgressException extends BaseException {

	public TaskCancellationInProgressException() {
		super(2106, "Cancellation of the task is in progress");
	}
}
