package dobj;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import math.Geom;

/**
 * A bare 3D point: the base of DNode and the point type of the second ends and of the analysis
 * nodes. Serializable, so a whole Objs can be saved with an ObjectOutputStream.
 */
public class GPoint implements Serializable {
	static final long serialVersionUID = 4;

	/**
	 * Screen row of plane y = 0, the same as Draw2D.Y0; entities draw at Y0 - y.
	 */
	static final float Y0 = 800;

	float x, y, z;

	public GPoint(float ax, float ay, float az) {
		x = ax;
		y = ay;
		z = az;
	}

	public GPoint(GPoint p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void MoveTo(float ax, float ay, float az) {
		x = ax;
		y = ay;
		z = az;
	}

	public int Move(float dx, float dy, float dz) {
		x += dx;
		y += dy;
		z += dz;
		return 0;
	}

	/**
	 * A point has no second end, so the delta moves the point itself. Line and Rectangle move
	 * their second point instead.
	 */
	public void Modify(float dx, float dy, float dz) {
		Move(dx, dy, dz);
	}

	/**
	 * Turns x and y about (cx, cy) by degrees, counterclockwise with plane y up; z is kept.
	 */
	public void Rotate(float cx, float cy, float degrees) {
		double a = Math.toRadians(degrees);
		float c = (float) Math.cos(a);
		float s = (float) Math.sin(a);
		float dx = x - cx;
		float dy = y - cy;
		x = cx + dx * c - dy * s;
		y = cy + dx * s + dy * c;
	}

	/**
	 * Returns a new point mirrored in the line (x1, y1)-(x2, y2); z is kept and this point is left
	 * unchanged.
	 */
	public GPoint Mirror(float x1, float y1, float x2, float y2) {
		float xy[] = new float[4];
		Geom.perpmirpoint(x1, y1, x2, y2, x, y, xy);
		return new GPoint(xy[2], xy[3], z);
	}

	/**
	 * Plane distance from this point to (ax, ay); z takes no part.
	 */
	public float Dist(float ax, float ay) {
		float dx = ax - x;
		float dy = ay - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * True when p is within 0.001 of this point on each axis.
	 */
	public boolean IsSameLoc(GPoint p) {
		float d = .001f;
		return Math.abs(p.x - x) < d && Math.abs(p.y - y) < d && Math.abs(p.z - z) < d;
	}

	public void setXYZ(GPoint p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	/**
	 * w holds two opposite corners, w[0..2] and w[3..5], in either order. Points on the border
	 * count as inside.
	 */
	public boolean insideWindow(float[] w) {
		return Math.min(w[0], w[3]) <= x && x <= Math.max(w[0], w[3])
				&& Math.min(w[1], w[4]) <= y && y <= Math.max(w[1], w[4])
				&& Math.min(w[2], w[5]) <= z && z <= Math.max(w[2], w[5]);
	}

	/**
	 * With bit 2 of mode set and p within 25.5 of this point on every axis, p[0..2] is moved onto
	 * this point and 2 is returned. Otherwise p is left alone and 0 is returned.
	 */
	public int SnapPoint(float[] p, int mode) {
		float d = 25.5f;
		if ((mode & 2) > 0 && Math.abs(p[0] - x) < d && Math.abs(p[1] - y) < d
				&& Math.abs(p[2] - z) < d) {
			p[0] = x;
			p[1] = y;
			p[2] = z;
			return 2;
		}
		return 0;
	}

	public void writeObject(ObjectOutputStream out) throws IOException {
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(z);
	}

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		x = in.readFloat();
		y = in.readFloat();
		z = in.readFloat();
	}
}
