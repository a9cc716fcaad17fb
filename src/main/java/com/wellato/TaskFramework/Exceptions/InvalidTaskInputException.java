/*
 * Error code 2109, wrapping the cause that made a task's input invalid.
 */
package com.wellato.TaskFramework.Exceptions;

public class InvalidTaskInputException extends BaseException {

	public InvalidTaskInputException(final Throwable cause) {
		super(2109, "Invalid task input", cause);
	}
}
