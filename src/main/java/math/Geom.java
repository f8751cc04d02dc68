package math;

/**
 * Plane projections and 2D segment geometry. Planes: 0 X-Y (depth z), 1 X-Z (depth y), 2 Y-Z
 * (depth x); any other number is taken as X-Y.
 */
public class Geom {

	/**
	 * Returns {u, v, depth} of the real point (x, y, z) in the given plane.
	 */
	public static float[] Real2Plane(float x, float y, float z, int plane) {
		switch (plane) {
		case 1:
			return new float[] { x, z, y };
		case 2:
			return new float[] { y, z, x };
		default:
			return new float[] { x, y, z };
		}
	}

	/**
	 * The inverse of Real2Plane: returns {x, y, z} of the plane point (u, v) at that depth.
	 */
	public static float[] Plane2Real(float u, float v, int plane, float depth) {
		switch (plane) {
		case 1:
			return new float[] { u, depth, v };
		case 2:
			return new float[] { depth, u, v };
		default:
			return new float[] { u, v, depth };
		}
	}

	/**
	 * out[0..1] gets the foot of the perpendicular from (px, py) to the line through (x1, y1) and
	 * (x2, y2), and out[2..3] gets (px, py) mirrored in that line. The two line points must
	 * differ.
	 */
	public static void perpmirpoint(float x1, float y1, float x2, float y2, float px, float py,
			float[] out) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float t = ((px - x1) * dx + (py - y1) * dy) / (dx * dx + dy * dy);
		out[0] = x1 + t * dx;
		out[1] = y1 + t * dy;
		out[2] = 2 * out[0] - px;
		out[3] = 2 * out[1] - py;
	}

	/**
	 * True when segment (x1, y1)-(x2, y2) crosses or touches segment (x3, y3)-(x4, y4); the
	 * crossing point then goes to out[0..1]. Parallel segments never cross, and out is left alone
	 * when they do not.
	 */
	public static boolean segintersect(float x1, float y1, float x2, float y2, float x3, float y3,
			float x4, float y4, float[] out) {
		float rx = x2 - x1, ry = y2 - y1;
		float qx = x4 - x3, qy = y4 - y3;
		float d = rx * qy - ry * qx;
		if (d == 0)
			return false;
		float t = ((x3 - x1) * qy - (y3 - y1) * qx) / d;
		float s = ((x3 - x1) * ry - (y3 - y1) * rx) / d;
		if (t < 0 || t > 1 || s < 0 || s > 1)
			return false;
		out[0] = x1 + t * rx;
		out[1] = y1 + t * ry;
		return true;
	}

	/**
	 * True when (px, py) is less than 25.5 from the segment (x1, y1)-(x2, y2) and its foot falls
	 * between the two ends. A segment of zero length is never hit.
	 */
	public static boolean pointonline(float x1, float y1, float x2, float y2, float px, float py) {
		float d = 25.5f;
		float dx = x2 - x1;
		float dy = y2 - y1;
		float len2 = dx * dx + dy * dy;
		if (len2 == 0)
			return false;
		float t = ((px - x1) * dx + (py - y1) * dy) / len2;
		if (t < 0 || t > 1)
			return false;
		return Math.abs((px - x1) * dy - (py - y1) * dx) / (float) Math.sqrt(len2) < d;
	}
}
