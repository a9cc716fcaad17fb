/*
 * Error code 2101, for a dependency that would close a cycle.
 */
package com.wellato.TaskFramework.Exceptions;

public class CyclicDependencyException extends BaseException {

	public CyclicDependencyException() {
		super(2101, "A dependency would make a cycle");
	}
}
