package talverix.android.chart2.matrix;

import Jama.Matrix;

/**
 * A dense matrix of doubles (over Jama), with the operations the trend fit uses.
 */
public class Matrix2 {
	final Matrix matrix;

	Matrix2(Matrix matrix) {
		this.matrix = matrix;
	}

	/**
	 * A matrix with the given rows.
	 */
	public Matrix2(double[][] values) {
		this(new Matrix(values));
	}

	/**
	 * A matrix of rows rows, filled column by column from values; a column vector for a single
	 * column.
	 */
	public Matrix2(double[] values, int rows) {
		this(new Matrix(values, rows));
	}

	public Matrix2 times(Matrix2 other) {
		return new Matrix2(matrix.times(other.matrix));
	}

	public Matrix2 minus(Matrix2 other) {
		return new Matrix2(matrix.minus(other.matrix));
	}

	/**
	 * The two-norm (largest singular value); for a vector, its euclidean length.
	 */
	public double norm() {
		return matrix.norm2();
	}

	public double get(int row, int column) {
		return matrix.get(row, column);
	}
}
