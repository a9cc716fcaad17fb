/*
 * Error code 2110, wrapping the cause that kept a task from being cancelled.
 */
package com.wellato.TaskFramework.Exceptions;

public class TaskCannotCancelException extends BaseException {

	public TaskCannotCancelException(final Throwable cause) {
		super(2110, "The task cannot be cancelled", cause);
	}
}
