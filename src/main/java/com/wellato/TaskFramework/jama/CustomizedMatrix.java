package com.wellato.TaskFramework.jama;

import Jama.Matrix;

/**
 * The JAMA matrix under the framework's name.
 */
public class CustomizedMatrix extends Matrix {
	private static final long serialVersionUID = 1L;

	public CustomizedMatrix(int rows, int columns, double fill) {
		super(rows, columns, fill);
	}
}
