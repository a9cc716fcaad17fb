/*
 * Queue ownership types for a task; None is the only value defined.
 */
package com.wellato.TaskFramework.Core;

public enum OwningQueueType {
	None
}
