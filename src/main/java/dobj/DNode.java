/*
 * Models a point of a 3-D drawing, with a color, a stroke width, a selection flag and an optional
 * NodeProp, and draws it as an X. Geom.Real2Plane turns its coordinates into plane x, y and depth
 * for plane PlNo. Draw and CheckHit act only when that depth is near the requested offset. Copy,
 * Mirror and Offset return new nodes that carry color and width but no NodeProp. The node also
 * round-trips through object streams and through DXF POINT entities, whose colors are mapped to
 * and from DXF color indexes.
 */
package dobj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import math.Geom;

public class DNode extends GPoint {
   /**
    * Null until SetNodeProp gets a nonzero prop; Draw adds the property's own drawing only once it
    * exists.
    */
   NodeProp _np;
   int lw;
   int color;
   public boolean selected = false;

   public DNode() {
      super(0, 0, 0);
      _np = null;
      lw = 10;
      color = Color.rgb(155, 205, 0);
   }

   /**
    * Works on a copy so the caller's Paint is left unchanged; selection overrides the color with
    * red and sets a 20-5-10-5 on-off dash.
    */
   Paint preparePaint(Paint paint) {
      Paint pt = new Paint(paint);
      pt.setColor(this.color);
      pt.setStrokeWidth(this.lw);

      if (this.selected) {
         pt.setColor(Color.rgb(205, 20, 0));
         pt.setPathEffect(new DashPathEffect(new float[] { 20, 5, 10, 5 }, 0));
      }
      return pt;
   }

   public DNode(float ax, float ay, float az) {
      super(ax, ay, az);
      this._np = null;
      this.lw = 10;
      this.color = Color.rgb(155, 205, 0);
   }

   public void SetColorNo(int col) {
      this.color = col;
   }

   public void SetRGB(int red, int green, int blue) {
      this.color = Color.rgb(red, green, blue);
   }

   public void SetWidth(int width) {
      this.lw = width;
   }

   public void setselected(boolean sel) {
      this.selected = sel;
   }

   public void toggleselected() {
      this.selected = !this.selected;
   }

   public void copyProperties(DNode dn) {
      this.color = dn.color;
      this.lw = dn.lw;
   }

   public ObjProp GetProp() {
      return this._np;
   }

   /**
    * prop 0 takes the coordinates from f, which then needs at least three values; any other prop
    * goes to a NodeProp created on first use.
    */
   public void SetNodeProp(float[] f, int prop) {
      if (prop == 0) {
         this.setOrdinate(f);
      } else {
         if (this._np == null)
            this._np = new NodeProp();
         this._np.SetProp(f, prop);
      }
   }

   @Override
   public DNode Mirror(float ax1, float ay1, float ax2, float ay2) {
      float xy[] = new float[4];
      // The mirrored x and y are read from xy[2] and xy[3]; z is kept as it is.
      Geom.perpmirpoint(ax1, ay1, ax2, ay2, x, y, xy);
      DNode n = new DNode(xy[2], xy[3], z);
      n.color = this.color;
      n.lw = this.lw;
      return n;
   }

   @Override
   public void Rotate(float cx, float cy, float angle) {
      super.Rotate(cx, cy, angle);
   }

   public void setOrdinate(float ax, float ay, float az, float ax1) {
   }

   public void setOrdinate(float ax, float ay, float az, float ax1, float ay1, float az1) {
   }

   public void setOrdinate(float[] xyz) {
      x = xyz[0];
      y = xyz[1];
      z = xyz[2];
   }

   public DNode Copy() {
      DNode n = new DNode(x, y, z);
      n.color = this.color;
      n.lw = this.lw;
      return n;
   }

   public DNode Offset(float offset) {
      DNode node = new DNode(x, y, z);
      node.Move(0, offset, 0);
      node.color = this.color;
      node.lw = this.lw;
      return node;
   }

   public void Trim(float xy[]) {
      return;
   }

   /**
    * The x and y parameters are the pick point and hide the fields. A hit needs a depth within
    * 25.5 of offset and the pick inside a 51-wide square around the projected point; each hit
    * toggles selected.
    */
   public boolean CheckHit(float x, float y, int PlNo, float offset) {
      float d = 25.5f;

      float xy[] = Geom.Real2Plane(this.x, this.y, z, PlNo);

      if (Math.abs(xy[2] - offset) > d)
         return false;

      if (Math.abs(xy[0] - x) < d && Math.abs(xy[1] - y) < d) {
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
    * Draws a point with a 20-by-20 X only when the projected depth is within 0.0005 of offset;
    * plane y is subtracted from Y0 because canvas y grows downward.
    */
   public int Draw(Canvas canvas, Paint paint, int PlNo, float offset) {


      float xy[] = Geom.Real2Plane(x, y, z, PlNo);

      if (Math.abs(xy[2] - offset) > .0005f)
         return 0;

      Paint pt = this.preparePaint(paint);

      canvas.drawPoint(xy[0], Y0 - xy[1], pt);
      canvas.drawLine(xy[0] - 10, Y0 - xy[1] - 10, xy[0] + 10, Y0 - xy[1] + 10, pt);
      canvas.drawLine(xy[0] - 10, Y0 - xy[1] + 10, xy[0] + 10, Y0 - xy[1] - 10, pt);
      if (this._np != null)
         this._np.Draw(canvas, xy[0], Y0 - xy[1]);

      return 0;
   }

   @Override
   public void writeObject(ObjectOutputStream out) throws IOException {
      // readObject reads GPoint's data, lw and color in this same order.
      super.writeObject(out);
      out.writeInt(lw);
      out.writeInt(color);
   }

   @Override
   public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      super.readObject(in);
      lw = in.readInt();
      color = in.readInt();
      // color is ARGB, so opaque colors are negative; only a color with no alpha is read as 0.
      if (Color.alpha(color) == 0)
         color = 0;
   }// end rd

   /**
    * Reads pairs of group-code and value lines, skipping codes other than 62, 10 and 20, until
    * code 0 or end of input, and always returns false. Stopping at code 0 leaves its value line,
    * the next entity's name, unread; a code line that is not an integer throws
    * NumberFormatException.
    */
   public boolean importDXF(BufferedReader in) throws IOException {
      String s1;
      for (;;) {
         s1 = in.readLine();
         if (null == s1)
            return false;
         int n = Integer.parseInt(s1.trim());
         if (n == 0)
            return false;
         s1 = in.readLine();
         if (null == s1)
            return false;
         switch (n) {
         case 62:
            color = indexColor(Integer.parseInt(s1.trim()));
            break;

         case 10:
            x = Float.parseFloat(s1.trim());
            break;

         case 20:
            y = Float.parseFloat(s1.trim());
            break;
         }
      } // end for;

   }

   /**
    * The opaque color of a DXF color index: 1 to 9 the standard colors, 10 to 249 hues in steps
    * of 15 degrees by tens, each in five shades, full at even and pale at odd indexes, and 250 to
    * 255 grays. Any other index (0 by block, 256 by layer) gives the color of 7.
    */
   static int indexColor(int aci) {
      // For 34: hue (3 - 1) * 15 = 30, saturation 1 because 34 is even, and 34 % 10 / 2 = 2 picks
      // shade .5.
      if (aci >= 10 && aci <= 249)
         return Color.HSVToColor(new float[] { (aci / 10 - 1) * 15, aci % 2 == 0 ? 1f : .5f,
               ACI_SHADES[aci % 10 / 2] });
      if (aci >= 250 && aci <= 255) {
         // Spreads 250 to 255 from 51 to 255 using integer division: 252 gives 51 + 408 / 5 = 132.
         int gray = 51 + (aci - 250) * 204 / 5;
         return Color.rgb(gray, gray, gray);
      }
      return 0xFF000000 | ACI_BASE[(aci >= 1 && aci <= 9 ? aci : 7) - 1];
   }

   private static final int[] ACI_BASE = { 0xFF0000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF,
         0xFF00FF, 0xFFFFFF, 0x808080, 0xC0C0C0 };
   private static final float[] ACI_SHADES = { 1f, .65f, .5f, .3f, .15f };

   /**
    * The DXF color index, 1 to 255, whose color is nearest to the ARGB color.
    */
   static int colorIndex(int argb) {
      int best = 7;
      int bestDist = Integer.MAX_VALUE;
      // Scores each index by squared RGB distance, ignoring alpha; the strict comparison keeps the
      // lowest index on a tie, so the result is always 1 to 255.
      for (int i = 1; i <= 255; i++) {
         int c = indexColor(i);
         int dr = Color.red(c) - Color.red(argb);
         int dg = Color.green(c) - Color.green(argb);
         int db = Color.blue(c) - Color.blue(argb);
         int dist = dr * dr + dg * dg + db * db;
         if (dist < bestDist) {
            bestDist = dist;
            best = i;
         }
      }
      return best;
   }

   public boolean exportDXF(FileWriter out) throws IOException {
      // Writing Node as point
      // Each group code and its value go on separate lines ending in CRLF on every platform. z is
      // written as 0.
      out.write("  0" + "\r\n");
      out.write("POINT" + "\r\n");
      out.write(" 62" + "\r\n");
      // colorIndex never returns 0 or 256, so the point gets its own color, not one by block or by
      // layer.
      out.write(colorIndex(color) + "\r\n");
      out.write("  8" + "\r\n");
      out.write("0" + "\r\n");
      out.write(" 10" + "\r\n");
      out.write(x + "\r\n");
      out.write(" 20" + "\r\n");
      out.write(y + "\r\n");
      out.write(" 30" + "\r\n");
      out.write("0" + "\r\n");
      return true;

   }

}
