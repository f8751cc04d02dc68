/*
 * Plane geometry helpers for drawing beam deflection curves and arrowheads. GenDefl splits a
 * segment into points, then pushes each point sideways by a scaled deflection computed by
 * DeflBeam.
 */
package math;

public class Util {
//	点到点距离
	public static float Dist(float[] dot1, float[] dot2){
		float dx = dot2[0] - dot1[0];
		float dy = dot2[1] - dot1[1];
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		return dist;
	}
	
	public static float Angle(float[] dot1, float[] dot2){
		float dx = dot2[0] - dot1[0];
		float dy = dot2[1] - dot1[1];
		float angle = (float) Math.atan2(dy, dx);
		return angle;
	}
	
//	这里默认弧度
	public static float[] Polar(float[] origin,float dist,float angle){
		float[] kp = new float[2];
		kp[0] = origin[0] + dist * (float) Math.cos(angle);
		kp[1] = origin[1] + dist * (float) Math.sin(angle);
		
		return kp;
	}
	
	public static float DeflBeam(float x, float L
			, float v1, float ph1, float v2, float ph2){
		// Cubic shape functions over x from 0 to 1. At x=0 they give 1,0,0,0, so v=v1; at x=1 they
		// give 0,0,1,0, so v=v2.
		float[] N = {1 - 3 * x * x + 2 * x * x * x
				, L * x * (1 - 2 * x + x * x)
				, x * x * (3 - 2 * x)
				, L * x * x * (x - 1)};
		
		float v = N[0] * v1 + N[1] * ph1 + N[2] * v2 + N[3] * ph2;
		return v;
	}

	public static float[][] GenDefl(float[] dot1, float[] dot2	//端点坐标
			, float v1, float ph1, float v2, float ph2	//弯沉和弯沉斜率
			, float K											//放大系数
			, int n												//单元数量
			){
//		n + 1个点
		float[][] defl = new float[n + 1][2];
		
		float L = Dist(dot1, dot2);
		float angle = Angle(dot1, dot2);
//		n个等分点
		float dx = dot2[0] - dot1[0];
		float dy = dot2[1] - dot1[1];
		for(int i = 0; i <= n; i++){
			defl[i][0] = dot1[0] + dx/n * i;
			defl[i][1] = dot1[1] + dy/n * i;
		}
		
		// A zero scale is replaced by 200.
		K = (K == 0) ? 200 : K;
		float v = 0;
		for(int i = 0; i <= n; i++){
			v = DeflBeam(i * 1.0f /n, L, v1, ph1, v2, ph2);
			// Offsets are perpendicular to the segment, at angle plus 90 degrees in radians.
			defl[i] = Polar(defl[i], K * v, angle + (float) (Math.PI / 2));
		}
		return defl;
	}
	
//	得到箭头
	public static float[][] Arrow(float[] o	//机身坐标
			, float[] t	//尖端坐标
			, float len	//箭头长度
			, float angle	//箭头开角
			){
		float dx = t[0] - o[0];
		float dy = t[1] - o[1];
		float arrow = (float)Math.atan2(dy, dx);
		// The direction is negated here and the sines are added below. Together these place each
		// barb len back from the tip, turned by plus or minus angle. The array runs barb, tip,
		// barb.
		float a1 = -arrow + angle;
		float a2 = -arrow - angle;
		float[][] arrow1 = new float[3][2];
		
		arrow1[0][0] = t[0] - len * (float)Math.cos(a1); arrow1[0][1] = t[1] + len * (float)Math.sin(a1);
		arrow1[1][0] = t[0]; arrow1[1][1] = t[1];
		arrow1[2][0] = t[0] - len * (float)Math.cos(a2); arrow1[2][1] = t[1] + len * (float)Math.sin(a2);
		
		return arrow1;
	}
	
}
