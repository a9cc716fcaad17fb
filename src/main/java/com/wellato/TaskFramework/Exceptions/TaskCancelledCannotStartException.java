/*
 * Error code 2107, for an attempt to start a task already cancelled.
 */
package com.wellato.TaskFramework.Exceptions;

public class TaskCancelledCannotStartException extends BaseException {

	public TaskCancelledCannotStartException() {
		super(2107, "A cancelled task cannot start");
	}
}
