/*
 * Error code 2105, reported when a task has already started.
 */
package com.wellato.TaskFramework.Exceptions;

public class TaskAlreadyStartedException extends BaseException {

	public TaskAlreadyStartedException() {
		super(2105, "The task has already started");
	}
}
