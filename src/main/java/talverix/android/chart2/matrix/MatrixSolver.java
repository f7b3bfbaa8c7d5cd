package talverix.android.chart2.matrix;

import Jama.QRDecomposition;

/**
 * Solves A * X = B in the least squares sense, through the QR decomposition of A.
 */
public class MatrixSolver {
	private final QRDecomposition decomposition;

	public MatrixSolver(Matrix2 a) {
		this.decomposition = new QRDecomposition(a.matrix);
	}

	public Matrix2 solve(Matrix2 b) {
		return new Matrix2(decomposition.solve(b.matrix));
	}
}
