package com.wellato.TaskFramework.Utils;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Ids, hierarchy and dependency-matrix lookups, and the finished-subtask bit vector.
 */
public final class TaskUtils {

	private TaskUtils() {
	}

	public static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * True when child is parent itself or one of parent's ancestors, so adding it would make a loop.
	 */
	public static boolean haveCommonAncestorTask(final Task parent, final Task child) {
		for (Task task = parent; task != null; task = task.getParentTask()) {
			if (task.equals(child)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isCyclic(final DependencyMatrix matrix) {
		final int n = matrix.getNumberOfNodes();
		// 0 unvisited, 1 on the current path, 2 done
		final int[] marks = new int[n];
		for (int i = 0; i < n; i++) {
			if (marks[i] == 0 && reachesPath(i, matrix, marks)) {
				return true;
			}
		}
		return false;
	}

	private static boolean reachesPath(final int node, final DependencyMatrix matrix,
			final int[] marks) {
		marks[node] = 1;
		for (final int next : getDependentNodeIndices(node, matrix)) {
			if (marks[next] == 1 || (marks[next] == 0 && reachesPath(next, matrix, marks))) {
				return true;
			}
		}
		marks[node] = 2;
		return false;
	}

	/** Nodes that depend on node (row node holds 1). */
	public static List<Integer> getDependentNodeIndices(final int node,
			final DependencyMatrix matrix) {
		final List<Integer> nodes = new ArrayList<Integer>();
		final double[] row = matrix.getArray()[node];
		for (int j = 0; j < row.length; j++) {
			if (row[j] == 1) {
				nodes.add(j);
			}
		}
		return nodes;
	}

	/** Nodes that node depends on (column node holds 1). */
	public static List<Integer> getPreRequisiteNodes(final int node,
			final DependencyMatrix matrix) {
		final List<Integer> nodes = new ArrayList<Integer>();
		final double[][] array = matrix.getArray();
		for (int i = 0; i < array.length; i++) {
			if (array[i][node] == 1) {
				nodes.add(i);
			}
		}
		return nodes;
	}

	/** Nodes with no prerequisites. */
	public static List<Integer> getInitialNodes(final DependencyMatrix matrix) {
		final List<Integer> nodes = new ArrayList<Integer>();
		for (int i = 0; i < matrix.getNumberOfNodes(); i++) {
			if (getPreRequisiteNodes(i, matrix).isEmpty()) {
				nodes.add(i);
			}
		}
		return nodes;
	}

	public static Long setBit(final Long bits, final int index) {
		return bits | (1L << index);
	}

	public static boolean isBitSet(final Long bits, final int index) {
		return (bits & (1L << index)) != 0;
	}

	public static Long resetAllBits(final Long bits) {
		return 0L;
	}

	/** Null when there are no nodes; a task without subtasks keeps a null matrix on later runs. */
	public static DependencyMatrix optimizeDependencyMatrixSize(
			final DependencyMatrix matrix, final int numberOfNodes) {
		return (matrix == null) ? null : matrix.getSubMatrix(numberOfNodes);
	}
}
