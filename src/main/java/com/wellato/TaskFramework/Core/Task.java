/*
 * Models a unit of work that is either executable (no subtasks) or a container of up to 50
 * subtasks linked by a dependency matrix indexed by subtask position. start() resets the contexts,
 * validates the input, shrinks the matrix and hands the task to TaskQueueManager;
 * startTaskExecution then sets Started and calls execute on a new thread. A container's execute
 * starts the initial subtasks, subscribes to them, and in taskEventReceived marks finished
 * children in taskBitMap, merges their output and starts dependents whose prerequisites are all
 * done. Every state change is pushed to listeners, each on its own thread, and that is how
 * children report to parents. cancel marks executable leaves in the queue manager, checks
 * isCancellable, then either sets Cancelled down the tree or undoes the marks.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Constants.TaskType;
import com.wellato.TaskFramework.Exceptions.BaseException;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidDependencyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCancelledCannotStartException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.TaskFramework.Utils.TaskUtils;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Task implements ITaskListener {

	private String ID;
	private String name;
	private TaskState state;

	/**
	 * Guards against re-entrant cancel calls; resetAllFlags clears it at the end of cancel and
	 * when a container finishes.
	 */
	protected boolean isCancelInProgress;

	protected ConcurrentHashMap<String, Object> inputContext;
	protected final ConcurrentHashMap<String, Object> outputContext;
	/**
	 * Must always hold a List<Throwable> under the key "ErrorContext": raiseError and
	 * linkChildErrorsToParentTaskErrors cast and append to it, so clearContextsAndBitVectors puts
	 * a fresh list back after clearing.
	 */
	protected ConcurrentHashMap<String, Object> errorContext;
	/**
	 * Unmodifiable views over the live maps: callers see later updates but cannot write through
	 * them.
	 */
	private Map<String, Object> immutableOutputContext;
	private Map<String, Object> immutableErrorContext;

	private List<Task> subTasks;
	private List<Task> immutableSubtasks;

	private LinkedHashSet<ITaskListener> listeners;

	/**
	 * Dimension the dependency matrix is built with; it starts at 50, is set to the real subtask
	 * count by start(), and goes back to 50 when addDependencyBetween needs a larger index.
	 */
	private int numberOfSubTasks;

	protected DependencyMatrix dependencyMatrix;

	/**
	 * Bit i is set when subtask i has ended; with three subtasks all done the value is 7, which
	 * equals 2^3 - 1 as tested by areAllSubtasksDone.
	 */
	protected Long taskBitMap;

	/**
	 * Set by addSubTask and cleared by removeSubTask; a non-null parent prevents the task being
	 * added to a second container.
	 */
	private Task parentTask;

	private OwningQueueType owningQueueType;

	public Task() {
		this("task_" + TaskUtils.generateUniqueID());
	}

	public Task(final String name) {
		setID(TaskUtils.generateUniqueID());
		setName(name);

		state = TaskState.NotStarted;
		inputContext = new ConcurrentHashMap<String, Object>(32);
		outputContext = new ConcurrentHashMap<String, Object>(32);
		errorContext = new ConcurrentHashMap<String, Object>(32);
		errorContext.put("ErrorContext",
				new ArrayList<Throwable>(32));
		immutableOutputContext = Collections.unmodifiableMap(outputContext);
		immutableErrorContext = Collections.unmodifiableMap(errorContext);

		subTasks = new ArrayList<Task>(32);
		immutableSubtasks = Collections.unmodifiableList(subTasks);

		listeners = new LinkedHashSet<ITaskListener>(32);

		numberOfSubTasks = 50;
		dependencyMatrix = new DependencyMatrix(numberOfSubTasks);

		taskBitMap = 0L;

		parentTask = null;
		owningQueueType = OwningQueueType.None;
		resetAllFlags();
	}

	public final Task getParentTask() {
		return parentTask;
	}

	/**
	 * Identity rests only on the generated ID, so two tasks with the same name are still
	 * different, and subTasks.contains/indexOf match by ID.
	 */
	@Override
	public final boolean equals(final Object obj) {
		boolean equals;
		if (obj instanceof Task) {
			final Task temp = (Task) obj;
			equals = getID().equals(temp.getID());
		} else {
			equals = false;
		}
		return equals;
	}

	@Override
	public final int hashCode() {
		return getID().hashCode();
	}

	@Override
	public String toString() {
		return "< Task: " + name + " ID: " + ID + " >";
	}

	public final String getID() {
		return ID;
	}

	private final void setID(final String id) {
		ID = id;
	}

	public final String getName() {
		return name;
	}

	private final void setName(final String name) {
		// Null, empty and all-whitespace names are rejected with NullPointerException, so every
		// task has a printable name.
		if (name == null || name.trim().isEmpty()) {
			throw new NullPointerException(
					"Task name cannot be null or empty or sequence of spaces.");
		}
		this.name = name;
	}

	protected final void setOwningQueueType(final OwningQueueType queueType) {
		owningQueueType = queueType;
	}

	protected final OwningQueueType getOwningQueueType() {
		return owningQueueType;
	}

	public final ConcurrentHashMap<String, Object> getInputContext() {
		return inputContext;
	}

	public final void setInputContext(
			final Map<String, Object> userDefinedInputContext) {
		// Contents are replaced in place, so a map obtained earlier from getInputContext stays the
		// live input.
		inputContext.clear();
		inputContext.putAll(userDefinedInputContext);
	}

	public final Map<String, Object> getOutputContext() {
		return immutableOutputContext;
	}

	public final Map<String, Object> getErrorContext() {
		return immutableErrorContext;
	}

	public final List<Task> getSubTasks() {
		return immutableSubtasks;
	}

	public final TaskType getTaskType() {
		// A looping task counts as a container even with no subtasks, which lets cancellation
		// recurse into it instead of treating it as a leaf.
		final TaskType taskType = (subTasks.size() <= 0)
				&& !(this instanceof AbstractLoopingTask) ? TaskType.Executable
				: TaskType.Container;
		return taskType;
	}

	public final TaskState getState() {
		return state;
	}

	protected final void setState(final TaskState state) {
		final TaskState previousState = getState();
		this.state = state;
		// Listeners are notified on every call, even when the new state equals the old one.
		taskStateUpdated(previousState, this.state);
	}

	public final void addSubTask(final Task task)
			throws TaskAlreadyStartedException, TooManySubTasksException,
			CyclicParentChildHierarchyException, InvalidSubtaskException {

		// The size limit is checked before the started check; a task already present by ID is
		// skipped without error.
		if (subTasks.size() >= 50) {
			throw new TooManySubTasksException();
		}
		if (!canStartTask()) {
			throw new TaskAlreadyStartedException();
		}
		if (!subTasks.contains(task)) {
			if (task.getParentTask() != null) {
				throw new InvalidSubtaskException();
			}
			if (TaskUtils.haveCommonAncestorTask(this, task)) {
				throw new CyclicParentChildHierarchyException();
			}
			subTasks.add(task);
			task.parentTask = this;
		}
	}

	public final void addSubTasks(final List<Task> tasks)
			throws TaskAlreadyStartedException, TooManySubTasksException,
			CyclicParentChildHierarchyException, InvalidSubtaskException {
		// The limit counts every element of the list, including ones already present; if a later
		// element throws, earlier ones stay added.
		if (subTasks.size() + tasks.size() > 50) {
			throw new TooManySubTasksException();
		}
		if (!canStartTask()) {
			throw new TaskAlreadyStartedException();
		}
		for (final Task subTask : tasks) {
			if (!subTasks.contains(subTask)) {
				if (subTask.getParentTask() != null) {
					throw new InvalidSubtaskException();
				}
				if (TaskUtils.haveCommonAncestorTask(this, subTask)) {
					throw new CyclicParentChildHierarchyException();
				}
				subTasks.add(subTask);
				subTask.parentTask = this;
			}
		}
	}

	public final void removeSubTask(final Task task)
			throws TaskAlreadyStartedException {
		if (!canStartTask()) {
			throw new TaskAlreadyStartedException();
		}
		// Must run before removal, because matrix indices are positions in subTasks and are
		// shifted to match the shorter list.
		deleteRelatedTaskDependencies(task);
		subTasks.remove(task);
		task.parentTask = null;
	}

	public final void removeSubTasks(final List<Task> tasks)
			throws TaskAlreadyStartedException {
		if (!canStartTask()) {
			throw new TaskAlreadyStartedException();
		}
		for (final Task task : tasks) {
			deleteRelatedTaskDependencies(task);
			subTasks.remove(task);
			task.parentTask = null;
		}
		subTasks.removeAll(tasks);
	}

	private final void deleteRelatedTaskDependencies(final Task task) {
		final int index = subTasks.indexOf(task);
		dependencyMatrix.removeAllDependenciesForTask(index);
		if (index >= 0) {
			dependencyMatrix = copyDependencies(numberOfSubTasks, index);
		}
	}

	/**
	 * Example: with removedIndex 1, edge (2,0) becomes (1,0) and any edge touching 1 is dropped;
	 * passing Integer.MAX_VALUE copies every edge unchanged into a matrix of the new size.
	 */
	private final DependencyMatrix copyDependencies(final int size,
			final int removedIndex) {
		final DependencyMatrix copy = new DependencyMatrix(size);
		final int count = Math.min(numberOfSubTasks, subTasks.size());
		for (int i = 0; i < count; i++) {
			for (final int j : TaskUtils.getDependentNodeIndices(i,
					dependencyMatrix)) {
				if (i != removedIndex && j != removedIndex) {
					copy.addDependency(i > removedIndex ? i - 1 : i,
							j > removedIndex ? j - 1 : j);
				}
			}
		}
		return copy;
	}

	private final void taskStateUpdated(final TaskState previousState,
			final TaskState currentState) {
		sendNotificationToSubscribers(previousState, currentState);
	}

	public final void taskContextUpdated() {
		sendNotificationToSubscribers(getState(), getState());
	}

	private final void sendNotificationToSubscribers(
			final TaskState previousState, final TaskState currentState) {

		// Holding the lock keeps subscribe and unsubscribe from changing the set mid-loop. Each
		// listener runs on its own new thread, so delivery order is not fixed, and the event
		// carries the live context maps rather than copies.
		synchronized (listeners) {
			if (listeners != null && listeners.size() > 0) {

				final HashMap<String, ConcurrentHashMap<String, Object>> context = new HashMap<String, ConcurrentHashMap<String, Object>>(
						4);
				context.put("InputContext", inputContext);
				context.put("OutputContext", outputContext);
				context.put("ErrorContext", errorContext);

				final TaskEvent event = new TaskEvent(this, previousState,
						currentState, context);
				for (final ITaskListener listener : listeners) {
					final ITaskListener currentListener = listener;
					final Thread asyncTask = new Thread(new Runnable() {
						@Override
						public void run() {
							currentListener.taskEventReceived(event);
						}
					});
					asyncTask.start();
				}
			}
		}
	}

	/**
	 * Backed by a LinkedHashSet, so subscribing the same listener twice has no extra effect.
	 */
	public final void subscribeForTaskUpdates(final ITaskListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public final void unsubscribeForTaskUpdates(final ITaskListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public final void unsubscribeAll() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	public final void addDependencyBetween(final Task task1, final Task task2)
			throws TaskAlreadyStartedException, TooManySubTasksException,
			CyclicDependencyException, CyclicParentChildHierarchyException,
			InvalidSubtaskException {
		if (!canStartTask()) {
			throw new TaskAlreadyStartedException();
		}
		// Adds either task as a subtask if needed; passing the same task twice yields equal
		// indices and is rejected as cyclic.
		final int task1Index = addSubtaskIfNotPresent(task1);
		final int task2Index = addSubtaskIfNotPresent(task2);

		if (task1Index == task2Index) {
			throw new CyclicDependencyException();
		}

		if (dependencyMatrix == null) {
			dependencyMatrix = new DependencyMatrix(50);
		}
		// After start() shrinks the matrix to the subtask count, a newly added subtask can fall
		// outside it, so the matrix is rebuilt at 50 while keeping all existing edges.
		if (Math.max(task1Index, task2Index) >= numberOfSubTasks) {
			dependencyMatrix = copyDependencies(50, Integer.MAX_VALUE);
			numberOfSubTasks = 50;
		}

		dependencyMatrix.addDependency(task1Index, task2Index);

		// The new edge is removed before throwing, so a rejected dependency leaves the matrix as
		// it was.
		if (TaskUtils.isCyclic(dependencyMatrix)) {
			dependencyMatrix.removeDependency(task1Index, task2Index);
			throw new CyclicDependencyException();
		}
	}

	private final int addSubtaskIfNotPresent(final Task subTask)
			throws TaskAlreadyStartedException, TooManySubTasksException,
			CyclicParentChildHierarchyException, InvalidSubtaskException {
		int index = subTasks.indexOf(subTask);
		if (index < 0) {
			// The size before adding equals the new task's position, because addSubTask appends at
			// the end.
			index = subTasks.size();
			addSubTask(subTask);
		}
		return index;
	}

	public final void removeDependencyBetween(final Task task1, final Task task2)
			throws TaskAlreadyStartedException, InvalidDependencyException {
		if (!canStartTask()) {
			throw new TaskAlreadyStartedException();
		}
		final int subTaskIndex1 = subTasks.indexOf(task1);
		if (subTaskIndex1 < 0) {
			throw new InvalidDependencyException();
		}

		final int subTaskIndex2 = subTasks.indexOf(task2);
		if (subTaskIndex2 < 0) {
			throw new InvalidDependencyException();
		}

		dependencyMatrix.removeDependency(subTaskIndex1, subTaskIndex2);
	}

	public final void removeAllDependencies() throws TaskAlreadyStartedException {
		if (!canStartTask()) {
			throw new TaskAlreadyStartedException();
		}
		dependencyMatrix.clearAllDependencies();
	}

	@Override
	public synchronized void taskEventReceived(final TaskEvent event) {
		if (getState() == TaskState.Cancelled)
			return;

		if (event.getCurrentTaskState() == TaskState.Ended) {
			handleTaskEnded(event.getEventSourceTask());
		} else if (event.getCurrentTaskState() == TaskState.Errored) {
			handleTaskError(event.getEventSourceTask());
		}
	}

	protected final void resetAllFlags() {
		isCancelInProgress = false;
	}

	protected final void handleTaskEnded(final Task task) {

		// Events from tasks that are not current subtasks give index -1 and are ignored.
		final int indexOfSubTask = subTasks.indexOf(task);
		if (indexOfSubTask >= 0) {
			setSubtaskFinished(indexOfSubTask);
			// Stops listening so that later notifications from this child, such as a restart, do
			// not mark it or start its dependents again.
			task.unsubscribeForTaskUpdates(this);
			final List<Integer> dependentTaskIndices = TaskUtils
					.getDependentNodeIndices(indexOfSubTask, dependencyMatrix);
			mergeOutputToParentTaskOutput(task);
			if (dependentTaskIndices.size() > 0) {
				handleAllDependentTasks(task, dependentTaskIndices);
			} else {
				// If I don't have any more dependent tasks, it means I am
				// a solo independent task or the last task.
				if (areAllSubtasksDone()) {
					resetAllFlags();
					setState(TaskState.Ended);
				}
			}
		}
	}

	private final void handleAllDependentTasks(final Task task,
			final List<Integer> dependentTasks) {
		// A dependent starts only when all of its prerequisites are marked done, so with two
		// prerequisites it is started by whichever finishes second.
		for (final int dependentTaskIndex : dependentTasks) {
			final List<Integer> preRequisiteTaskIndices = TaskUtils
					.getPreRequisiteNodes(dependentTaskIndex, dependencyMatrix);
			if (canStartDependentTask(dependentTaskIndex,
					preRequisiteTaskIndices)) {
				final ConcurrentHashMap<String, Object> inputContext = prepareInputForTaskIndex(
						dependentTaskIndex, preRequisiteTaskIndices);
				startOffTask(dependentTaskIndex, inputContext);
			}
		}
	}

	private final boolean areAllSubtasksDone() {
		return ((Math.pow(2, subTasks.size()) - 1) == taskBitMap);
	}

	private final void setSubtaskFinished(final int subTaskIndex) {
		taskBitMap = TaskUtils.setBit(taskBitMap, subTaskIndex);
	}

	private final boolean isSubTaskCompleted(final int subTaskIndex) {
		return TaskUtils.isBitSet(taskBitMap, subTaskIndex);
	}

	private final boolean canStartDependentTask(
			final int indexOfDependentTask,
			final List<Integer> preRequisiteTaskIndices) {
		boolean canStart = true;
		for (final int preRequisite : preRequisiteTaskIndices) {
			if (!isSubTaskCompleted(preRequisite)) {
				canStart = false;
				break;
			}
		}
		return canStart;
	}

	private final ConcurrentHashMap<String, Object> prepareInputForTaskIndex(
			final int dependentTaskIndex,
			final List<Integer> preRequisiteTaskIndices) {

		// Starts from a copy of this task's input, then adds each prerequisite's output in list
		// order, so a later prerequisite overrides an earlier one on a shared key.
		final ConcurrentHashMap<String, Object> mergedInput = new ConcurrentHashMap<String, Object>(
				inputContext);

		for (final int preReqTaskIndex : preRequisiteTaskIndices) {
			final Task preReqTask = subTasks.get(preReqTaskIndex);
			mergedInput.putAll(preReqTask.outputContext);
		}
		return mergedInput;
	}

	private final void mergeOutputToParentTaskOutput(final Task childTask) {
		final Enumeration<String> keys = childTask.outputContext.keys();
		while (keys.hasMoreElements()) {
			final String key = keys.nextElement();
			outputContext.put(key, childTask.outputContext.get(key));
		}
	}

	/**
	 * One child error moves the whole container to Errored, which notifies its own listeners;
	 * subtasks still running are not stopped here.
	 */
	protected final void handleTaskError(final Task task) {
		Task.linkChildErrorsToParentTaskErrors(task, this);
		mergeOutputToParentTaskOutput(task);
		setState(TaskState.Errored);
	}

	protected static final void linkChildErrorsToParentTaskErrors(
			final Task childTask, final Task parentTask) {

		@SuppressWarnings("unchecked")
		final List<Throwable> childErrors = (List<Throwable>) childTask.errorContext
				.get("ErrorContext");

		@SuppressWarnings("unchecked")
		final List<Throwable> parentErrors = (List<Throwable>) parentTask.errorContext
				.get("ErrorContext");

		// Appends in place; the put stores the same list object back under the key.
		parentErrors.addAll(childErrors);
		parentTask.errorContext.put("ErrorContext", parentErrors);
	}

	/**
	 * Ended also counts, so a finished task can be edited and started again.
	 */
	private final boolean canStartTask() {
		return (state == TaskState.NotStarted || state == TaskState.Ended);
	}

	/**
	 * Any state other than Ended, Errored or Cancelled counts as cancellable here.
	 */
	protected static boolean isCurrentTaskInCancellableState(final Task task) {
		return (task.state != TaskState.Ended
				&& task.state != TaskState.Errored
				&& task.state != TaskState.Cancelled);
	}

	/**
	 * A started executable cannot be cancelled; a started container can, unless one of its started
	 * container subtasks reports that it cannot, checked recursively. Started executable subtasks
	 * of a container do not block it.
	 */
	protected boolean isCancellable() {
		boolean canCancel;

		if (state == TaskState.NotStarted)
			return true;

		if (!isCurrentTaskInCancellableState(this)) {
			return false;
		}

		canCancel = true;

		if (state == TaskState.Started) {
			if (getTaskType() == TaskType.Executable) {
				canCancel = false;
			} else {
				for (final Task subTask : subTasks) {
					if (subTask.state == TaskState.Started
							&& subTask.getTaskType() == TaskType.Container) {
						if (!subTask.isCancellable()) {
							canCancel = false;
							break;
						}
					}
				}
			}
		}
		return canCancel;
	}

	protected final void handleInvalidInput(final BaseException exp) {
		final TaskException taskException = new TaskException(getName(),
				getID(), 2100,
				"TaskErrors", exp);
		// The original exception is wrapped together with this task's name and ID and recorded
		// like any other error.
		raiseError(taskException);
	}

	protected final void raiseError(final Throwable exp) {
		@SuppressWarnings("unchecked")
		final List<Throwable> errors = (List<Throwable>) errorContext
				.get("ErrorContext");
		errors.add(exp);
		errorContext.put("ErrorContext", errors);
		// Entering Errored notifies listeners, which is how a parent's handleTaskError is reached.
		setState(TaskState.Errored);
	}

	/**
	 * Clears results of a previous run so a restarted task begins with empty output, a fresh error
	 * list and no finished subtasks.
	 */
	private final void clearContextsAndBitVectors() {
		outputContext.clear();
		errorContext.clear();
		errorContext.put("ErrorContext", new ArrayList<Throwable>());
		taskBitMap = TaskUtils.resetAllBits(taskBitMap);
	}

	public final void start() {
		// A cancelled task cannot be restarted; the attempt is recorded as an error, which moves
		// the task from Cancelled to Errored.
		if (state == TaskState.Cancelled) {
			raiseError(new TaskCancelledCannotStartException());
		} else {
			// A task that ran before is moved back to NotStarted first, and listeners are notified
			// of that change.
			if (state != TaskState.NotStarted) {
				setState(TaskState.NotStarted);
			}
			try {
				clearContextsAndBitVectors();
				validateInput();
				correctTheNumberOfSubtasks();
				optimizeDependencyMatrixSize();

				// Reached only when validateInput passes; invalid input is recorded as an error
				// and the task is never scheduled.
				TaskQueueManager.getInstance().scheduleTask(this);
			} catch (final InvalidTaskInputException exp) {
				handleInvalidInput(exp);
			}
		}
	}

	protected final void startTaskExecution() {
		// Runs on a new thread, so the caller returns at once; Started is announced before execute
		// begins.
		final Thread taskExecutionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				setState(TaskState.Started);
				execute();
			}
		});
		taskExecutionThread.start();
	}

	private final void correctTheNumberOfSubtasks() {
		numberOfSubTasks = subTasks.size();
	}

	/**
	 * Runs after numberOfSubTasks is corrected, so the matrix is sized to the real subtask count
	 * for this run.
	 */
	private final void optimizeDependencyMatrixSize() {
		dependencyMatrix = TaskUtils.optimizeDependencyMatrixSize(
				dependencyMatrix, subTasks.size());
	}

	public final void pause() {
		setState(TaskState.Paused);
	}

	/**
	 * Cancels this task.
	 * 
	 * @return boolean true If the cancellation is successful,false otherwise
	 * @throws TaskCannotCancelException
	 *             If cancelling a task is not allowed.
	 * @throws TaskCancellationInProgressException
	 *             Exception that is thrown if the cancellation is in
	 *             cancellation state.
	 */
	public boolean cancel() throws TaskCannotCancelException,
			TaskCancellationInProgressException {

		// Unlike the override in AbstractLoopingTask, the in-progress check here comes before the
		// state check.
		if (isCancelInProgress) {
			throw new TaskCancellationInProgressException();
		}

		if (!Task.isCurrentTaskInCancellableState(this)) {
			throw new TaskCannotCancelException(
					new UnsupportedOperationException(
							"Invalid task state for Cancellation : " + state));
		}

		isCancelInProgress = true;
		// Executable leaves are marked in the queue manager before the decision is made; if
		// cancelling is refused, the marks are removed again.
		markForCancellationRecursively(this);

		boolean cancellationStatus;
		if (isCancellable()) {
			propagateCancellationRecursively(this);
			cancellationStatus = true;
		} else {
			unMarkForCancellationRecursively(this);
			cancellationStatus = false;
		}
		resetAllFlags();
		return cancellationStatus;
	}

	private final void propagateCancellationRecursively(final Task task) {
		// Sets Cancelled from the top down and skips any subtree whose root has already ended,
		// errored or been cancelled.
		if (Task.isCurrentTaskInCancellableState(task)) {
			task.setState(TaskState.Cancelled);
			if (task.getTaskType() == TaskType.Container) {
				for (final Task subTask : task.subTasks) {
					propagateCancellationRecursively(subTask);
				}
			}
		}
	}

	private final void markForCancellationRecursively(final Task task) {
		// Only executable leaves are passed to the queue manager; containers only recurse into
		// their children.
		if (task.getTaskType() == TaskType.Executable) {
			TaskQueueManager.getInstance().markScheduledTaskForCancellation(
					task);
		} else {
			for (final Task subTask : task.subTasks) {
				markForCancellationRecursively(subTask);
			}
		}
	}

	private final void unMarkForCancellationRecursively(final Task task) {
		if (task.getTaskType() == TaskType.Executable) {
			TaskQueueManager.getInstance().unmarkTaskForCancellation(task);
		} else {
			for (final Task subTask : task.subTasks) {
				unMarkForCancellationRecursively(subTask);
			}
		}
	}

	public void execute() {
		startOffInitialTasks();
	}

	public void validateInput() throws InvalidTaskInputException {
		// This will be overridden by the Task Designer Class
	}

	private final void startOffInitialTasks() {
		List<Integer> initialTaskIndices = new ArrayList<Integer>();
		initialTaskIndices.clear();
		if (dependencyMatrix != null) {
			initialTaskIndices = TaskUtils.getInitialNodes(dependencyMatrix);
		}
		// If TaskUtils.getInitialNodes returns none, for example when there are no subtasks, the
		// task ends at once.
		if (initialTaskIndices.size() > 0) {
			sendInputsToInitialTasks(initialTaskIndices);
			startOffTasks(initialTaskIndices);
		} else {
			setState(TaskState.Ended);
		}
	}

	private final void sendInputsToInitialTasks(
			final List<Integer> initialTaskIndices) {
		// Each initial child receives every key of this task's input, overwriting its own value
		// for a shared key.
		for (final int index : initialTaskIndices) {
			final Task childTask = subTasks.get(index);
			final Enumeration<String> keys = inputContext.keys();
			while (keys.hasMoreElements()) {
				final String key = keys.nextElement();
				childTask.inputContext.put(key, inputContext.get(key));
			}
		}
	}

	private final void startOffTasks(final List<Integer> initialTaskIndices) {
		for (final int index : initialTaskIndices) {
			startOffTask(index, inputContext);
		}
	}

	private final void startOffTask(final int index,
			final ConcurrentHashMap<String, Object> input) {
		final Task task = subTasks.get(index);
		if (task != null) {
			// The subscription is made before start, so the child's state events reach this
			// container.
			task.subscribeForTaskUpdates(this);
			task.inputContext.putAll(input);
			task.start();
		}
	}
}
