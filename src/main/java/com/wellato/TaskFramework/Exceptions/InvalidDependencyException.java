/*
 * Error code 2103, for a dependency not present between the given subtasks.
 */
package com.wellato.TaskFramework.Exceptions;

public class InvalidDependencyException extends BaseException {

	public InvalidDependencyException() {
		super(2103, "No such dependency between subtasks");
	}
}
