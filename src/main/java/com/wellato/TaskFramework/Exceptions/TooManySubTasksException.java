/*
 * Error code 2108, raised when a task would exceed fifty subtasks.
 */
package com.wellato.TaskFramework.Exceptions;

public class TooManySubTasksException extends BaseException {

	public TooManySubTasksException() {
		super(2108, "A task can have at most 50 subtasks");
	}
}
