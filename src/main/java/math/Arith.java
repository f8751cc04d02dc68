package math;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Matrix arithmetic of the frame and truss analyses. Matrices are float[rows][columns].
 */
public class Arith {

	/**
	 * A pivot is taken as zero when it is below this fraction of the largest entry of its
	 * equation's original row. The entries are floats: the left-over pivot of a mechanism (a
	 * generated truss without supports) is 1e-8 to 2e-6 of its row, while the smallest pivot of a
	 * supported one is above 5e-4 of it.
	 */
	static final double SINGULAR_TOL = 1e-5;

	// C = A·B
	public static float[][] KmulK(float A[][], float B[][]) {
		int n = A.length, m = B[0].length, l = B.length;
		float C[][] = new float[n][m];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				double s = 0;
				for (int k = 0; k < l; k++) {
					s += (double) A[i][k] * B[k][j];
				}
				C[i][j] = (float) s;
			}
		}
		return C;
	}

	// c = A·d
	public static float[] KmulD(float A[][], float d[]) {
		int n = A.length;
		float c[] = new float[n];
		for (int i = 0; i < n; i++) {
			double s = 0;
			for (int k = 0; k < d.length; k++) {
				s += (double) A[i][k] * d[k];
			}
			c[i] = (float) s;
		}
		return c;
	}

	public static float[][] Transpose(float A[][]) {
		int n = A.length, m = A[0].length;
		float T[][] = new float[m][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				T[j][i] = A[i][j];
			}
		}
		return T;
	}

	/**
	 * Solves K·x = D by Gaussian elimination with partial pivoting; D is replaced by x.
	 * The elimination is done in double on a copy, and K is left as it was.
	 * @return 1 when solved; 0 when K is singular (or there is no equation), D then unchanged
	 */
	public static int GeneralSolver(float K[][], float D[]) {
		int n = D.length;
		if (n == 0) return 0;
		double a[][] = new double[n][n];
		double b[] = new double[n];
		double scale[] = new double[n];   // largest entry of each original row
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				a[i][j] = K[i][j];
				scale[i] = Math.max(scale[i], Math.abs(a[i][j]));
			}
			b[i] = D[i];
		}
		for (int c = 0; c < n; c++) {
			int p = c;
			for (int r = c + 1; r < n; r++) {
				if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
			}
			// A zero row, a tiny left-over pivot or a NaN from a zero-length line is singular.
			if (!(Math.abs(a[p][c]) > SINGULAR_TOL * scale[p])) return 0;
			double t[] = a[p]; a[p] = a[c]; a[c] = t;
			double tb = b[p]; b[p] = b[c]; b[c] = tb;
			double ts = scale[p]; scale[p] = scale[c]; scale[c] = ts;
			for (int r = c + 1; r < n; r++) {
				double f = a[r][c] / a[c][c];
				if (f == 0) continue;
				for (int j = c; j < n; j++) {
					a[r][j] -= f * a[c][j];
				}
				b[r] -= f * b[c];
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			double s = b[i];
			for (int j = i + 1; j < n; j++) {
				s -= a[i][j] * b[j];
			}
			b[i] = s / a[i][i];
		}
		for (int i = 0; i < n; i++) {
			D[i] = (float) b[i];
		}
		return 1;
	}

	/**
	 * Writes K to dir/name as text, one row a line with the values separated by a space; with
	 * flag set, F follows on one more line. Float.toString keeps every value exact.
	 */
	public static void SaveKnF(String dir, String name, float K[][], float F[], boolean flag) {
		FileWriter w = null;
		try {
			w = new FileWriter(new File(dir, name));
			for (int i = 0; i < K.length; i++) {
				w.write(row(K[i]));
			}
			if (flag && F != null) {
				w.write(row(F));
			}
		} catch (IOException e) {
		} finally {
			try {
				if (w != null)
					w.close();
			} catch (IOException e) {
			}
		}
	}

	private static String row(float r[]) {
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < r.length; j++) {
			if (j > 0) sb.append(' ');
			sb.append(Float.toString(r[j]));
		}
		return sb.append("\n").toString();
	}

	/**
	 * Reads back the K that SaveKnF wrote: the first line gives its size n, and the n lines from
	 * there are its rows (a following F line is not read).
	 * @return K, or null when the file cannot be read
	 */
	public static float[][] ReadK(String dir, String name, String separator) {
		float K[][];
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(new File(dir, name)));
			String line = br.readLine();
			int n = (line == null || line.trim().isEmpty()) ? 0 : line.trim().split(separator).length;
			K = new float[n][n];
			for (int i = 0; i < n; i++) {
				String s[] = line.trim().split(separator);
				for (int j = 0; j < n; j++) {
					K[i][j] = Float.parseFloat(s[j]);
				}
				line = br.readLine();
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}
		return K;
	}
}
