/*
 * Holds task dependencies as a square matrix with one row and one column per node, where a 1 at
 * [source][destination] marks a dependency and 0 marks none. Adding and removing write single
 * cells. The bulk removals ask TaskUtils which cells are linked and then clear them one by one. A
 * smaller matrix can be cut out that keeps only the leading nodes.
 */
package com.wellato.TaskFramework.jama;

import com.wellato.TaskFramework.Utils.TaskUtils;

import java.util.List;

public final class DependencyMatrix extends CustomizedMatrix {
	private static final long serialVersionUID = -2351419228582952828L;
	/**
	 * Node count used by the no-argument constructor.
	 */
	private static final Integer	DEFAULT_NUMBER_OF_NODES = 50;
	private static final Integer	ADD_DEPENDENCY			= 1;
	private static final Integer	REMOVE_DEPENDENCY		= 0;
	private Integer					numberOfNodes;
	
	public DependencyMatrix(int numberOfNodes) {
		super(numberOfNodes, numberOfNodes, 0.0);
		this.numberOfNodes = numberOfNodes;
	}
	
	public DependencyMatrix() {
		this(DEFAULT_NUMBER_OF_NODES);
	}
	
	/**
	 * Builds a new matrix whose cell [i][j] is this matrix's cell [indices[i]][indices[j]]. For
	 * example, indices {0, 2} on a 3-node matrix keeps only the links among nodes 0 and 2.
	 */
	private DependencyMatrix getMatrix(int[] indices) {
		DependencyMatrix subMatrix = new DependencyMatrix(indices.length);
		double[][] targetArray = subMatrix.getArray();
		
		for(int i = 0; i < indices.length;i++) {
			for(int j = 0 ; j < indices.length;j++) {
				targetArray[i][j] = this.getArray()[indices[i]][indices[j]];
			}
		}
		return subMatrix;
	}	
	
	/**
	 * Returns null for a count below 1 or above the node count. For a count equal to the node
	 * count it returns this same instance, not a copy. Otherwise it returns a copy of the first n
	 * nodes; for example, 3 of 50 gives indices {0, 1, 2}.
	 */
	public DependencyMatrix getSubMatrix(int numberOfDesiredNodes) {
		DependencyMatrix matrix = this;
		if((numberOfDesiredNodes < 1) || (numberOfDesiredNodes > getNumberOfNodes())) {
			matrix = null;
		}
		else if (numberOfDesiredNodes != getNumberOfNodes()) {
			int[] desiredIndices = new int[numberOfDesiredNodes];
			for(int i = 0 ; i <  numberOfDesiredNodes;i++){
				desiredIndices[i] = i;	
			}
			matrix = getMatrix(desiredIndices);
		}
		return matrix;
	}
	
	public void addDependency(int source, int destination) {
		set(source, destination, ADD_DEPENDENCY);
	}
	
	public void removeDependency(int source, int destination) {
		set(source, destination, REMOVE_DEPENDENCY);
	}
	
	public void clearAllDependencies() {
		// Walks every row and clears only the cells TaskUtils reports as dependents of that row.
		for(int i = 0; i < numberOfNodes;i++) {	
			List<Integer> dependentIndices = TaskUtils.getDependentNodeIndices(i, this);
			for(int target : dependentIndices) {
				removeDependency(i, target);	
			}
		}
	}
	
	public void removeAllDependenciesForTask(int index) {
		// Clears the task's outgoing links first, then the incoming links found through
		// TaskUtils.getPreRequisiteNodes, so the node ends with an empty row and column.
		List<Integer> linkedIndices = TaskUtils.getDependentNodeIndices(index, this);
		for(int target : linkedIndices) {
			removeDependency(index, target);
		}
		for(int source : TaskUtils.getPreRequisiteNodes(index, this)) {
			removeDependency(source, index);
		}
	}
	
	public int getNumberOfNodes() {
		return numberOfNodes;
	}
}
