/*
 * Runs one wrapped subtask over and over, restarting it each time it ends or errors, until
 * shouldIterate returns false or this task is cancelled. The constructor makes the wrapped task
 * this task's only child and subscribes to its events. execute() starts the first run, and each
 * later run is started from taskEventReceived. Before every run, subclasses reshape the input
 * through transformInputContextForNextIteration, and they decide through treatErrorAsSuccess how a
 * final error is reported.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractLoopingTask extends Task {

	/**
	 * The single body task. It is registered as a subtask so the container rules apply, and it is
	 * listened to so every run's end reaches taskEventReceived.
	 */
	protected final Task loopingContainerTask;

	public AbstractLoopingTask(final Task subTaskForLooping)
			throws TaskAlreadyStartedException, TooManySubTasksException,
			CyclicParentChildHierarchyException, InvalidSubtaskException {
		loopingContainerTask = subTaskForLooping;
		addSubTask(loopingContainerTask);
		// Without this subscription, no Ended or Errored event of the body would arrive and the
		// loop would stall after the first run.
		loopingContainerTask.subscribeForTaskUpdates(this);
	}

	protected abstract boolean treatErrorAsSuccess();

	protected abstract void transformInputContextForNextIteration();

	/**
	 * taskEventReceived only calls this with Ended or Errored, so the default always returns true;
	 * a subclass must override it to stop looping other than by cancel.
	 */
	protected boolean shouldIterate(final TaskState currentState) {
		return (currentState == TaskState.Cancelled) ? false : true;
	}

	/**
	 * Keys already in the body's input are kept, then this task's input is copied over them, so
	 * the loop's own values win on a shared key.
	 */
	private void startLoopingTaskWithInputContext() {
		ConcurrentHashMap<String, Object> input = new ConcurrentHashMap<String, Object>(
				32);
		input.putAll(loopingContainerTask.getInputContext());
		input.putAll(inputContext);
		loopingContainerTask.setInputContext(input);
		loopingContainerTask.start();
	}

	@Override
	public final void execute() {
		try {
			// Exactly one subtask is required; extra ones added later through addSubTask make the
			// run fail with InvalidSubtaskException.
			if (getSubTasks().size() == 1) {
				startLoopingTaskWithInputContext();
			} else {
				raiseError(new InvalidSubtaskException());
			}
		} catch (Throwable exp) {
			raiseError(exp);
		}
	}

	@Override
	public final synchronized void taskEventReceived(final TaskEvent event) {
		// Events arriving after cancel() are dropped, which is how cancellation ends the loop
		// without touching the body.
		if (getState() == TaskState.Cancelled)
			return;

		if (event.getCurrentTaskState() == TaskState.Ended
				|| event.getCurrentTaskState() == TaskState.Errored) {
			// Outputs of every run are merged, so a key written by a later run overwrites the
			// value from an earlier one.
			outputContext.putAll(event.getOutputContext());
			if (shouldIterate(event.getCurrentTaskState())) {
				Task.linkChildErrorsToParentTaskErrors(
						event.getEventSourceTask(), this);
				try {
					transformInputContextForNextIteration();
					errorContext.put("ErrorContext",
							new ArrayList<Throwable>(32));
					startLoopingTaskWithInputContext();
				} catch (Throwable exp) {
					// A failure while preparing or starting the next run ends the loop as Errored
					// and stops listening to the body.
					raiseError(exp);
					loopingContainerTask.unsubscribeForTaskUpdates(this);
				}
			} else {
				if (event.getCurrentTaskState() == TaskState.Ended) {
					handleTaskEnded(loopingContainerTask);
				} else if (event.getCurrentTaskState() == TaskState.Errored) {
					// When errors count as success, the body's errors are still copied into this
					// task's error list, but the task ends as Ended.
					if (treatErrorAsSuccess()) {
						Task.linkChildErrorsToParentTaskErrors(
								event.getEventSourceTask(), this);
						handleTaskEnded(loopingContainerTask);
					} else {
						handleTaskError(loopingContainerTask);
						loopingContainerTask.unsubscribeForTaskUpdates(this);
					}
				}
			}
		}
	}

	@Override
	public final boolean cancel() throws TaskCannotCancelException,
			TaskCancellationInProgressException {

		// Only this task's state changes to Cancelled; the running body is not cancelled, and its
		// next event is ignored by taskEventReceived.
		if (!Task.isCurrentTaskInCancellableState(this)) {
			throw new TaskCannotCancelException(
					new UnsupportedOperationException(
							"Invalid task state for Cancellation : "
									+ getState()));
		}

		if (isCancelInProgress) {
			throw new TaskCancellationInProgressException();
		}

		isCancelInProgress = true;
		setState(TaskState.Cancelled);

		final boolean cancellationStatus = true;
		resetAllFlags();
		return cancellationStatus;

	}
}
