/*
 * Error code 2102, for making a task a subtask of itself or of its descendants.
 */
package com.wellato.TaskFramework.Exceptions;

public class CyclicParentChildHierarchyException extends BaseException {

	public CyclicParentChildHierarchyException() {
		super(2102, "A task cannot be a subtask of itself or of its subtasks");
	}
}
