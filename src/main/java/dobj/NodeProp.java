package dobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import math.MyBitmap;
import math.Util;

/**
 * Loads, prescribed displacements, springs and restraints of one node. Index 0..2 are x, y and
 * the third degree of freedom (z in the dialog, the rotation in a 2D frame); 3..5 are spare.
 */
public class NodeProp extends ObjProp {
	static final long serialVersionUID = 4;

	public float[] F = new float[6];
	/** Prescribed displacements; after an analysis, the computed ones. */
	public float[] Disp = new float[6];
	public float[] Sk = new float[6];
	/** Restraint bits: 1 x, 2 y, 4 z. */
	public int res = 0;

	public NodeProp() {
	}

	/**
	 * prop 1 sets F[0..2] and 2 sets F[0..5]; 3 sets Disp[0..2] and 4 Disp[0..5]; 5 sets res from
	 * f[0]; 6 sets Sk[0..2] and 7 Sk[0..5]. Other codes change nothing.
	 */
	public void SetProp(float[] f, int prop) {
		switch (prop) {
		case 1:
			System.arraycopy(f, 0, F, 0, 3);
			break;
		case 2:
			System.arraycopy(f, 0, F, 0, 6);
			break;
		case 3:
			System.arraycopy(f, 0, Disp, 0, 3);
			break;
		case 4:
			System.arraycopy(f, 0, Disp, 0, 6);
			break;
		case 5:
			res = (int) f[0];
			break;
		case 6:
			System.arraycopy(f, 0, Sk, 0, 3);
			break;
		case 7:
			System.arraycopy(f, 0, Sk, 0, 6);
			break;
		}
	}

	/**
	 * (x, y) is the node's screen point. A restrained node gets the support picture hung under it;
	 * a node with a force in x or y gets an arrow pointing at it along that force.
	 */
	public void Draw(Canvas canvas, float x, float y) {
		if (res != 0)
			new MyBitmap().Draw(canvas, x, y);

		float len = (float) Math.sqrt(F[0] * F[0] + F[1] * F[1]);
		if (len > 0) {
			Paint pt = new Paint();
			pt.setColor(Color.rgb(220, 200, 20));
			pt.setStrokeWidth(3);
			pt.setStyle(Paint.Style.STROKE);
			// Screen y grows downward, so the y force flips sign. The tail sits 40 back from the
			// node.
			float[] t = { x, y };
			float[] o = { x - 40 * F[0] / len, y + 40 * F[1] / len };
			float pnts[][] = Util.Arrow(o, t, 10, (float) Math.toRadians(30));
			canvas.drawLine(o[0], o[1], t[0], t[1], pt);
			for (int j = 1; j < 3; j++)
				canvas.drawLine(pnts[j - 1][0], pnts[j - 1][1], pnts[j][0], pnts[j][1], pt);
		}
	}
}
