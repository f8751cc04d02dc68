/*
 * Models a straight segment of a 3-D drawing from the inherited point x, y, z to a second point
 * n2, with an optional LineProp load. Rotate and Move act on both ends, while Shorten, Trim and
 * Modify reshape it in place. Copy, Mirror and Offset return new lines. Draw shows the segment,
 * plus load arrows when a LineProp with a nonzero w[1] exists; the longer Draw traces a deflected
 * shape. Object streams carry DNode's data followed by n2, and DXF LINE entities use codes 10/20
 * for the start and 11/21 for the end.
 */
package dobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import math.Geom;
import math.Util;

public class Line extends DNode {

   public Line() {
      super(0, 0, 0);
      this._lp = null;
      n2 = new GPoint(0, 0, 0);
      this.color = Color.rgb(0, 205, 0);

   }

   /**
    * Load data, null until SetLineProp gets a nonzero prop; Copy duplicates it, but Mirror and
    * Offset do not carry it.
    */
   LineProp _lp;

   @Override
   public ObjProp GetProp() {
      return this._lp;
   }

   @Override
   public void Rotate(float x1, float y1, float degrees) {
      super.Rotate(x1, y1, degrees);
      n2.Rotate(x1, y1, degrees);
   }

   /**
    * Only x and y of the mirrored ends are taken, so both z values of the result keep the
    * constructor's 0.
    */
   @Override
   public Line Mirror(float ax1, float ay1, float ax2, float ay2) {
      Line newLine = new Line();
      GPoint pnt1;
      pnt1 = super.Mirror(ax1, ay1, ax2, ay2);
      GPoint pnt2;
      pnt2 = n2.Mirror(ax1, ay1, ax2, ay2);
      newLine.x = pnt1.x;
      newLine.y = pnt1.y;
      newLine.n2.x = pnt2.x;
      newLine.n2.y = pnt2.y;
      newLine.color = this.color;
      newLine.lw = this.lw;
      return newLine;
   }

   @Override
   public Line Copy() {
      Line node = new Line();
      node.x = x;
      node.y = y;
      node.z = z;
      node.n2.x = n2.x;
      node.n2.y = n2.y;
      node.n2.z = n2.z;
      node.color = color;
      node.lw = lw;
      if (this._lp != null)
         node._lp = new LineProp(this._lp);
      return node;

   }

   /**
    * Both shifts use the direction taken before either end moves; p1 is the fraction of the length
    * cut from the start, p2 the fraction cut from the end. From (0, 0) to (10, 0), Shorten(.1, .2)
    * leaves (1, 0) to (8, 0).
    */
   public void Shorten(float p1, float p2) {
      float incr = n2.x - x;
      float incy = n2.y - y;
      float incz = n2.z - z;
      this.x += incr * p1;
      this.y += incy * p1;
      this.z += incz * p1;
      n2.x -= incr * p2;
      n2.y -= incy * p2;
      n2.z -= incz * p2;
   }

   @Override
   public boolean insideWindow(float[] xy) {
      return super.insideWindow(xy) && n2.insideWindow(xy);
   }

   /**
    * xy holds a cutting segment in xy[0..3] and a pick point in xy[4] and xy[5]. If this line
    * crosses the cutter in plan, the end nearer the pick point moves to the crossing (the start,
    * on a tie) and the other end stays; z is left unchanged.
    */
   @Override
   public void Trim(float[] xy) {
      GPoint p = new GPoint(0, 0, 0);
      GPoint p1 = new GPoint(x, y, z);
      float[] xya = new float[6];
      float[] intp = new float[2];
      GetPoint(xya);
      if (Geom.segintersect(xya[0], xya[1], xya[3], xya[4], xy[0], xy[1], xy[2], xy[3], intp)) {
         p = new GPoint(intp[0], intp[1], xy[3]);
         if (p1.Dist(xy[4], xy[5]) > n2.Dist(xy[4], xy[5])) {
            n2.x = p.x;
            n2.y = p.y;
         } else {
            this.x = p.x;
            this.y = p.y;
         }
      }
   }// end trim

   /**
    * Moves the copy by the normal (-incy, incx) / len times offset, to the left of the
    * start-to-end direction: (0, 0) to (10, 0) with offset 2 moves by (0, 2). A zero-length line
    * makes len 0 and the move non-finite.
    */
   @Override
   public Line Offset(float offset) {
      Line node = new Line();

      node.x = x;
      node.y = y;
      node.n2.x = n2.x;
      node.n2.y = n2.y;

      float len = Dist(n2.x, n2.y);
      float incx = n2.x - x;
      float incy = n2.y - y;
      node.Move(incy * (-offset / len), offset / len * incx, 0);
      node.color = this.color;
      return node;
   }

   /**
    * Both ends must lie within 25.5 of offset in depth. The pick is then tested against the middle
    * 80% of the projected segment, so a pick in the outer tenth at either end does not count here.
    */
   @Override
   public boolean CheckHit(float lx, float ly, int PlNo, float offset) {
      float d = 25.5f;
      float xy1[] = Geom.Real2Plane(this.x, this.y, this.z, PlNo);
      if (Math.abs(xy1[2] - offset) > d)
         return false;
      float xy2[] = Geom.Real2Plane(n2.x, n2.y, n2.z, PlNo);
      if (Math.abs(xy2[2] - offset) > d)
         return false;
      float incx = (xy2[0] - xy1[0]);
      float incy = (xy2[1] - xy1[1]);
      float rx1 = xy1[0] + .1f * incx;
      float ry1 = xy1[1] + .1f * incy;
      float rx2 = xy2[0] - .1f * incx;
      float ry2 = xy2[1] - .1f * incy;
      if (Geom.pointonline(rx1, ry1, rx2, ry2, lx, ly)) {
         if (selected) {
            selected = false;
         } else {
            selected = true;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Both ends must lie within 0.0005 of offset. When w[1] is nonzero, seven arrows are drawn at
    * sixths of the way from n2 to the start, each with its tail 60 units to the side given by the
    * sign of w[1], and a line then joins the first and last tails.
    */
   @Override
   public int Draw(Canvas canvas, Paint paint, int PlNo, float offset) {
      float xy1[] = Geom.Real2Plane(this.n2.x, this.n2.y, this.n2.z, PlNo);
      if (Math.abs(xy1[2] - offset) > .0005f)
         return 0;

      float xy[] = Geom.Real2Plane(x, y, z, PlNo);
      if (Math.abs(xy[2] - offset) > .0005f)
         return 0;

      Paint pt = this.preparePaint(paint);

      canvas.drawLine(xy1[0], Y0 - xy1[1], xy[0], Y0 - xy[1], pt);

      float cntr[] = { (xy[0] + xy1[0]) / 2, (xy[1] + xy1[1]) / 2 };
      float deflS[] = { 0, 0 };
      float deflE[] = { 0, 0 };
      float d1 = 10;

      float ang = (float) Math.atan2(xy[1] - xy1[1], xy[0] - xy1[0]);

      if (_lp != null) {
         float incx = (xy[0] - xy1[0]);
         float incy = (xy[1] - xy1[1]);
         // The load color replaces the selection red but keeps any dash; lw / 2 is integer
         // division, so width 5 draws at 2.
         pt.setColor(Color.rgb(220, 200, 20));
         pt.setStrokeWidth(lw / 2);
         float tail;
         // draw load arrows along the line, on the side given by the load sign
         if (_lp.w[1] != 0) {
            if (_lp.w[1] < 0)
               tail = 60;
            else
               tail = -60;
            for (int i = 0; i <= 6; i++) {
               cntr[0] = xy1[0] + i * incx / 6;
               cntr[1] = xy1[1] + i * incy / 6;
               float[] p1 = Util.Polar(cntr, tail, (float) (ang - Math.PI / 2.0));
               if (i == 0) {
                  deflS[0] = p1[0];
                  deflS[1] = p1[1];
               } else if (i == 6) {
                  deflE[0] = p1[0];
                  deflE[1] = p1[1];
               }
               float pnts[][] = Util.Arrow(p1, cntr, d1, (float) Math.toRadians(30));
               for (int j = 1; j < 3; j++)
                  canvas.drawLine(pnts[j - 1][0], Y0 - pnts[j - 1][1], pnts[j][0], Y0 - pnts[j][1], pt);
               canvas.drawLine(p1[0], Y0 - p1[1], cntr[0], Y0 - cntr[1], pt);
            }
            canvas.drawLine(deflS[0], Y0 - deflS[1], deflE[0], Y0 - deflE[1], pt);
         }

      }
      return 0;
   }

   /**
    * Draws the deflected shape as one path through GenDefl's points def[0] to def[10]; unlike the
    * other Draw, xy1 here is the start.
    */
   public int Draw(float scale, float fz, float m, Canvas canvas, Paint pt, int PlNo, float offset) {
      // draw deflected

      float xy1[] = Geom.Real2Plane(this.x, this.y, this.z, PlNo);
      if (Math.abs(xy1[2] - offset) > .0005f)
         return 0;
      float xy2[] = Geom.Real2Plane(this.n2.x, this.n2.y, this.n2.z, PlNo);
      if (Math.abs(xy2[2] - offset) > .0005f)
         return 0;

      float[][] def = Util.GenDefl(xy1, xy2, 0, scale, 0, fz, m, 10);
      Paint xpt = this.preparePaint(pt);
      Path path = new Path();
      path.moveTo(def[0][0], Y0 - def[0][1]);
      for (int i = 1; i <= 10; i++)
         path.lineTo(def[i][0], Y0 - def[i][1]);
      canvas.drawPath(path, xpt);
      return 0;

   }

   @Override
   public void setOrdinate(float ax, float ay, float az, float ax1, float ay1, float az1) {
      super.MoveTo(ax, ay, az);
      n2.MoveTo(ax1, ay1, az1);
   }

   @Override
   public int Move(float dx, float dy, float dz) {

      super.Move(dx, dy, dz);
      n2.Move(dx, dy, dz);
      return 0;
   }

   /**
    * The end is set relative to the start, not to its old place: start (2, 3, 0) and Modify(5, 0,
    * 0) put n2 at (7, 3, 0).
    */
   @Override
   public void Modify(float dx, float dy, float dz) {
      // .......Endpoint will be modified as per delta dx dy dz
      // ......... x,y,z are taken as pivot points
      n2.MoveTo(x + dx, y + dy, z + dz);

   }

   /**
    * p needs room for six values; returns how many it wrote.
    */
   public int GetPoint(float[] p) {
      p[0] = this.x;
      p[1] = this.y;
      p[2] = this.z;
      p[3] = this.n2.x;
      p[4] = this.n2.y;
      p[5] = this.n2.z;
      return 6;
   }

   /**
    * Only the plan x and y of both lines are tested; returns a one-element array holding the
    * crossing, or null when the segments do not meet.
    */
   public GPoint[] Intersect(Line lin2) {
      GPoint[] pb = new GPoint[1];
      float[] xy1 = new float[6];
      float[] xy2 = new float[6];
      float[] intp = new float[3];
      this.GetPoint(xy1);
      lin2.GetPoint(xy2);
      if (Geom.segintersect(xy1[0], xy1[1], xy1[3], xy1[4], xy2[0], xy2[1], xy2[3], xy2[4], intp)) {
         pb[0] = new GPoint(intp[0], intp[1], intp[2]);
      } else {
         return null;
      }
      return pb;
   }// end Intersect

   /**
    * 
    * @param xy
    * @param ifmid bit 2 snaps to the end points, bit 4 to the mid point
    *
    * 
    * @return 2 for an end point, 4 for the mid point, 0 otherwise
    */
   @Override
   public int SnapPoint(float[] xy, int ifmid) {
      // Both end snaps run before either result is checked, and the ends take priority over the
      // mid point, which is snapped with bit 2 as a plain point.
      int k = 0;
      if ((ifmid & 2) > 0) {
         k = super.SnapPoint(xy, ifmid);
         int k2 = n2.SnapPoint(xy, ifmid);
         if (k > 0 || k2 > 0)
            return 2;
      }

      if ((ifmid & 4) > 0) {
         GPoint pm = new GPoint((n2.x + x) / 2, (n2.y + y) / 2, (n2.z + z) / 2);
         k = pm.SnapPoint(xy, 2);
         if (k > 0)
            return 4;
      }
      return 0;
   }

   /**
    * prop 0 sets both ends, so p then needs six values; other props go to a LineProp created on
    * first use.
    */
   public void SetLineProp(float[] p, int prop) {
      if (prop == 0)
         this.setOrdinate(p[0], p[1], p[2], p[3], p[4], p[5]);
      else {
         if (this._lp == null)
            this._lp = new LineProp();
         this._lp.SetProp(p, prop);
      }

   }

   @Override
   public void writeObject(ObjectOutputStream out) throws IOException {

      // n2 follows everything DNode writes, and readObject reads in that same order; _lp is
      // neither written nor read.
      super.writeObject(out);
      n2.writeObject(out);

   }

   @Override
   public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      super.readObject(in);
      n2.readObject(in);
   }// end rd

   GPoint n2;

   /**
    * Uses the same pair loop as DNode.importDXF, with codes 11 and 21 filling n2; it always
    * returns false and leaves the next entity's name unread.
    */
   @Override
   public boolean importDXF(BufferedReader in) throws IOException {
      String s;
      for (;;) {
         s = in.readLine();
         if (null == s)
            return false;
         int n = Integer.parseInt(s.trim());
         if (n == 0)
            return false;
         s = in.readLine();
         if (null == s)
            return false;
         switch (n) {
         case 62:
            color = indexColor(Integer.parseInt(s.trim()));
            break;
         case 10:
            x = Float.parseFloat(s.trim());
            break;
         case 20:
            y = Float.parseFloat(s.trim());
            break;
         case 11:
            n2.x = Float.parseFloat(s.trim());
            break;
         case 21:
            n2.y = Float.parseFloat(s.trim());
            break;
         }
      } // end for;

   }

   /**
    * Uses the same layout as DNode.exportDXF but writes a LINE entity, adding 11, 21 and 31 for
    * the end and writing both z values as 0.
    */
   @Override
   public boolean exportDXF(FileWriter out) throws IOException {

      out.write("  0" + "\r\n");
      out.write("LINE" + "\r\n");
      out.write(" 62" + "\r\n");
      out.write(colorIndex(color) + "\r\n");
      out.write("  8" + "\r\n");
      out.write("0" + "\r\n");
      out.write(" 10" + "\r\n");
      out.write(x + "\r\n");
      out.write(" 20" + "\r\n");
      out.write(y + "\r\n");
      out.write(" 30" + "\r\n");
      out.write("0" + "\r\n");
      out.write(" 11" + "\r\n");
      out.write(n2.x + "\r\n");
      out.write(" 21" + "\r\n");
      out.write(n2.y + "\r\n");
      out.write(" 31" + "\r\n");
      out.write("0" + "\r\n");
      return true;
   }

}
