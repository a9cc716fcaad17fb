/*
 * Tests for Task, which either runs its own execute body or acts as a container that runs subtasks
 * in the order set by a dependency matrix and merges their outputs. Step is a Task whose lambda
 * body reads integers from inputContext and finishes by writing outputContext and setting Ended.
 * run subscribes a latch for the expected state before calling start, because the state can change
 * before start returns, and then waits up to five seconds.
 */
package com.wellato.TaskFramework.Core;

import static org.junit.Assert.*;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskCancelledCannotStartException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.junit.Test;

public class TaskTest {

	static class Step extends Task {
		final Consumer<Step> body;

		Step(String name, Consumer<Step> body) {
			super(name);
			this.body = body;
		}

		@Override
		public void execute() {
			body.accept(this);
		}

		/**
		 * The unchecked cast means a missing key fails with a NullPointerException on unboxing,
		 * and a non-Integer value fails with a ClassCastException.
		 */
		int in(String key) {
			return (Integer) inputContext.get(key);
		}

		void end(String key, int value) {
			outputContext.put(key, value);
			// Setting Ended is what notifies subscribers, including a parent container, that this
			// step has finished.
			setState(TaskState.Ended);
		}
	}

	static CountDownLatch latchOn(Task task, TaskState state) {
		CountDownLatch latch = new CountDownLatch(1);
		// The latch counts down only on the matching state, so updates for any other state are
		// ignored.
		task.subscribeForTaskUpdates(e -> { if (e.getCurrentTaskState() == state) latch.countDown(); });
		return latch;
	}

	static void run(Task task, TaskState expected) throws InterruptedException {
		CountDownLatch latch = latchOn(task, expected);
		task.start();
		assertTrue("no " + expected, latch.await(5, TimeUnit.SECONDS));
		assertEquals(expected, task.getState());
	}

	@Test
	public void executableEndsWithItsOutput() throws Exception {
		Step doubler = new Step("doubler", s -> s.end("y", s.in("x") * 2));
		doubler.setInputContext(Map.of("x", 21));
		run(doubler, TaskState.Ended);
		// 21 * 2 = 42.
		assertEquals(Map.of("y", 42), doubler.getOutputContext());
	}

	@Test
	public void containerRunsDependentsWithPrerequisiteOutputsAndMergesOutputs() throws Exception {
		List<String> order = new CopyOnWriteArrayList<>();
		Step a = new Step("a", s -> { order.add("a"); s.end("a", s.in("x") + 1); });
		Step b = new Step("b", s -> { order.add("b"); s.end("b", s.in("a") * 10); });
		Step c = new Step("c", s -> { order.add("c"); s.end("c", s.in("a") + s.in("x")); });
		Task parent = new Task("parent");
		// a must finish before b and before c, but b and c have no order between them, so only a's
		// position is checked.
		parent.addDependencyBetween(a, b);
		parent.addDependencyBetween(a, c);
		parent.setInputContext(Map.of("x", 1));
		run(parent, TaskState.Ended);
		assertEquals("a", order.get(0));
		assertEquals(3, order.size());
		// With x = 1: a = 1 + 1 = 2, b = 2 * 10 = 20 and c = 2 + 1 = 3. c sees both the parent's x
		// and a's output, and the parent merges all three outputs.
		assertEquals(Map.of("a", 2, "b", 20, "c", 3), parent.getOutputContext());
	}

	@Test
	public void removingAnEarlierSubtaskKeepsTheDependenciesOfTheLaterOnes() throws Exception {
		Step a = new Step("a", s -> s.end("a", 1));
		Step b = new Step("b", s -> s.end("b", 1));
		Step c = new Step("c", s -> s.end("c", s.in("b") + 1));
		Task parent = new Task("parent");
		parent.addSubTask(a);
		parent.addDependencyBetween(b, c);
		// Removing a, the first subtask, shifts the indexes of b and c; the b-before-c dependency
		// must move with them, so c reads b = 1 and writes 2.
		parent.removeSubTask(a);
		run(parent, TaskState.Ended);
		assertEquals(Map.of("b", 1, "c", 2), parent.getOutputContext());
	}

	@Test
	public void restartedContainerWaitsForAllItsSubtasksAgain() throws Exception {
		// The one-element array lets the slow step's lambda see a latch that is replaced later;
		// the first latch has a count of 0, so the first run passes straight through.
		CountDownLatch[] gate = { new CountDownLatch(0) };
		Task parent = new Task("parent");
		parent.addSubTask(new Step("fast", s -> s.end("f", 1)));
		parent.addSubTask(new Step("slow", s -> {
			try {
				gate[0].await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			s.end("s", 1);
		}));
		run(parent, TaskState.Ended);
		// In the second run, the slow step blocks until the gate opens.
		gate[0] = new CountDownLatch(1);
		CountDownLatch ended = latchOn(parent, TaskState.Ended);
		parent.start();
		// The parent must not report Ended while its slow subtask is still waiting on the gate.
		assertFalse("ended before its slow subtask", ended.await(300, TimeUnit.MILLISECONDS));
		gate[0].countDown();
		assertTrue(ended.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void subtaskErrorAndInvalidInputEndInErrored() throws Exception {
		IllegalStateException boom = new IllegalStateException("boom");
		Task parent = new Task("parent");
		parent.addSubTask(new Step("bad", s -> s.raiseError(boom)));
		run(parent, TaskState.Errored);
		// The error raised by the subtask is collected in a list under the ErrorContext key of the
		// parent's error context.
		assertEquals(Collections.singletonList(boom), parent.getErrorContext().get("ErrorContext"));

		Step invalid = new Step("invalid", s -> s.end("y", 1)) {
			@Override
			public void validateInput() throws InvalidTaskInputException {
				throw new InvalidTaskInputException(new NullPointerException("no x"));
			}
		};
		// The state is checked right after start returns, so a failed validateInput is expected to
		// set Errored synchronously.
		invalid.start();
		assertEquals(TaskState.Errored, invalid.getState());
		TaskException error = (TaskException) ((List<?>) invalid.getErrorContext().get("ErrorContext")).get(0);
		// The wrapped exception surfaces as a TaskException with code 2100 in the TaskErrors
		// domain.
		assertEquals(2100, error.getErrorCode());
		assertEquals("TaskErrors", error.getErrorDomain());
	}

	@Test
	public void loopingTaskIteratesUntilShouldIterateSaysNo() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		AbstractLoopingTask loop = new AbstractLoopingTask(new Step("body", s -> s.end("n", runs.incrementAndGet()))) {
			@Override
			protected boolean treatErrorAsSuccess() {
				return false;
			}

			@Override
			protected void transformInputContextForNextIteration() {
			}

			@Override
			protected boolean shouldIterate(TaskState state) {
				// The shared counter gives true after runs 1 and 2 and false after run 3, so the
				// body executes three times.
				return runs.get() < 3;
			}
		};
		run(loop, TaskState.Ended);
		assertEquals(3, runs.get());
		// The loop's output is that of the last iteration, where n = 3.
		assertEquals(3, loop.getOutputContext().get("n"));
	}

	@Test
	public void notStartedTaskCancelsAndThenCannotStart() throws Exception {
		Step task = new Step("task", s -> s.end("y", 1));
		// Cancelling a task that has not started returns true and moves it to Cancelled.
		assertTrue(task.cancel());
		assertEquals(TaskState.Cancelled, task.getState());
		// Starting a cancelled task does not run its body; the task ends in Errored with a
		// TaskCancelledCannotStartException.
		task.start();
		assertEquals(TaskState.Errored, task.getState());
		assertTrue(((List<?>) task.getErrorContext().get("ErrorContext")).get(0) instanceof TaskCancelledCannotStartException);
	}

	@Test
	public void cyclicDependencyAndFiftyFirstSubtaskAreRefused() throws Exception {
		Task parent = new Task("parent");
		Step a = new Step("a", s -> s.end("a", 1));
		Step b = new Step("b", s -> s.end("b", 1));
		parent.addDependencyBetween(a, b);
		assertThrows(CyclicDependencyException.class, () -> parent.addDependencyBetween(b, a));
		// A dependency of a task on itself counts as a cycle too.
		assertThrows(CyclicDependencyException.class, () -> parent.addDependencyBetween(a, a));
		// The row is the prerequisite and the column the dependent, with a at index 0 and b at
		// index 1; the refused b-to-a edge left no entry.
		assertEquals(1.0, parent.dependencyMatrix.get(0, 1), 0);
		assertEquals(0.0, parent.dependencyMatrix.get(1, 0), 0);
		// a and b already fill two slots, so this loop adds 48 more to reach 50.
		for (int i = 2; i < 50; i++) {
			parent.addSubTask(new Task("t" + i));
		}
		// At 50 subtasks the next add is refused, and the count stays at 50.
		assertThrows(TooManySubTasksException.class, () -> parent.addSubTask(new Task("t50")));
		assertEquals(50, parent.getSubTasks().size());
	}
}
