/*
 * Receives each task event with the states before and after a change.
 */
package com.wellato.TaskFramework.Core;

public interface ITaskListener {
	void taskEventReceived(TaskEvent event);
}
