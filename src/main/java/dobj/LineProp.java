package dobj;

/**
 * Section, material and load data of one line.
 */
public class LineProp extends ObjProp {
	static final long serialVersionUID = 4;

	public float E, nu, A, Ixx, Iyy, Ip, dens;
	/** Distributed load: w[0] along the member, w[1] across it. */
	public float[] w = new float[3];
	public float[][] P = new float[2][3];

	public LineProp() {
	}

	public LineProp(LineProp lp) {
		E = lp.E;
		nu = lp.nu;
		A = lp.A;
		Ixx = lp.Ixx;
		Iyy = lp.Iyy;
		Ip = lp.Ip;
		dens = lp.dens;
		w = lp.w.clone();
		P = new float[][] { lp.P[0].clone(), lp.P[1].clone() };
	}

	/**
	 * prop 5 sets A, Ixx, Iyy, Ip, E, nu, dens from p[0..6], the order of the line dialog and of
	 * the CSV columns; 3 sets w[0..2]; 4 sets P[0][0..2] and P[1][0..2] from p[0..5]. Other codes
	 * change nothing.
	 */
	public void SetProp(float[] p, int prop) {
		switch (prop) {
		case 5:
			A = p[0];
			Ixx = p[1];
			Iyy = p[2];
			Ip = p[3];
			E = p[4];
			nu = p[5];
			dens = p[6];
			break;
		case 3:
			System.arraycopy(p, 0, w, 0, 3);
			break;
		case 4:
			System.arraycopy(p, 0, P[0], 0, 3);
			System.arraycopy(p, 3, P[1], 0, 3);
			break;
		}
	}
}
