/*
 * Error code 2104, for a subtask that already has a parent or is invalid.
 */
package com.wellato.TaskFramework.Exceptions;

public class InvalidSubtaskException extends BaseException {

	public InvalidSubtaskException() {
		super(2104, "The task already has a parent or is not a valid subtask");
	}
}
