/*
 * Distinguishes the two kinds of task the framework handles.
 */
package com.wellato.TaskFramework.Constants;

public enum TaskType {
	Executable, Container
}
