/*
 * Adds the name and id of the failing task to the base error's code and domain.
 */
package com.wellato.TaskFramework.Exceptions;

/**
 * An error raised by a named task.
 */
public class TaskException extends BaseException {

	private final String taskName;
	private final String taskID;

	public TaskException(final String taskName, final String taskID,
			final int errorCode, final String errorDomain) {
		this(taskName, taskID, errorCode, errorDomain, null);
	}

	public TaskException(final String taskName, final String taskID,
			final int errorCode, final String errorDomain, final Throwable cause) {
		super(errorCode, errorDomain, cause);
		this.taskName = taskName;
		this.taskID = taskID;
	}

	@Override
	public String toString() {
		// With code 7, domain "Timeout", task "Sync" and id "a1", the text is the class name, then
		// ": Timeout [7] in task Sync (a1)".
		return super.toString() + " [" + getErrorCode() + "] in task " + taskName + " (" + taskID + ")";
	}
}
