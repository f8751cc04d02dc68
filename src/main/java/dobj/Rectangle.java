/*
 * An axis-aligned rectangle stored as two opposite corners, the first held in the inherited DNode
 * coordinates and the second in n2. Each geometric edit (Move, Rotate, Mirror, Trim) is applied to
 * both corners, usually by delegating to DNode and then to n2. Draw, snap and hit testing all
 * project both corners with Geom.Real2Plane and reject the shape when either depth differs from
 * the view depth by more than 25.5. Binary IO writes the DNode part first and then n2, and DXF
 * exchange stores the shape as a Line entity between the two corners.
 */
package dobj;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import math.Geom;

//   Default constructor
//   Move, Mirror, Offset, Rotate, Trim
//   Draw, snap, hit
//   read/write, DXF import/export
//-----------------------------------
public class Rectangle extends DNode {

    RectangleProp _rp = null;
    GPoint n2;             // диагональная точка: угловые начала (x,y,z) в DNode

    //=============== DEFAULT CONSTRUCTORS
    public Rectangle () { super(0.0F,0.0F,0.0F); x=y=z=0; n2 = new GPoint(0.0F,0.0F,0.0F); }

    @Override
    public void Rotate (float a, float b, float d){
    super.Rotate(a,b,d); n2.Rotate(a,b,d); }

    @Override
    public Rectangle Mirror (float x1,float y1, float x2, float y2){
        // New instances keep z at the constructor's 0 and copy only the planar corner coordinates,
        // color and line width.
        Rectangle r = new Rectangle();
        GPoint p2 = super.Mirror(x1,y1,x2,y2);
        GPoint pe = n2.Mirror(x1,y1,x2,y2);
        r.x = p2.x; r.y = p2.y; r.n2.x = pe.x; r.n2.y = pe.y; r.color=this.color; r.lw=this.lw;
        return r;
    }
    @Override
    public Rectangle Copy (){
        Rectangle r = new Rectangle();
        r.x = this.x;
        r.y = this.y;
        r.n2.x = this.n2.x;
        r.n2.y = this.n2.y;
        r.color=this.color; r.lw=this.lw;
        return r;
    }
//------------ CHECK if inside box limits
    @Override
    public boolean insideWindow(float[] w){
        if( super.insideWindow(w) && n2.insideWindow(w)) return true;
        return false;
    }
//------------ TRIM: the corner nearer to point (data[4], data[5]) moves to the intersection with segment data[0..3]
    @Override
    public void Trim(float [] CircleData){
        // Intersects the diagonal from the first corner to n2 with segment data[0..3]; whichever
        // corner is closer to point (data[4], data[5]) is replaced, the other is kept.
        GPoint newpoint = new GPoint(0,0,0);
        GPoint tmp = new GPoint(x,y,z);
        float [] d = new float[6];
        float [] p = new float[2];
        GetPoint(d);
        if( Geom.segintersect(d[0],d[1],d[3],d[4],
                CircleData[0],CircleData[1],CircleData[2],CircleData[3],p)==true){
            newpoint = new GPoint(p[0],p[1],CircleData[3]);
            if(tmp.Dist(CircleData[4],CircleData[5])>n2.Dist(CircleData[4],CircleData[5])){
                n2.x = newpoint.x; n2.y = newpoint.y;
            }
            else{ x = newpoint.x; y = newpoint.y;
            }
        }
    }
    @Override
    public Rectangle Offset(float offset){
        Rectangle r = new Rectangle();
        r.x = this.x;
        r.y = this.y;
        r.n2.x = this.n2.x;
        r.n2.y = this.n2.y;
        // l is the diagonal length, so the shift (-dy, dx)*offset/l is perpendicular to it with
        // length offset; for diagonal (0,0)-(3,4) and offset 10, l=5 and the copy moves by (-8,
        // 6).
        float l = this.Dist(this.n2.x,this.n2.y);
        r.Move(-offset*(this.n2.y-this.y)/l,offset*(this.n2.x-this.x)/l,0);
        r.color=this.color;
        return r;
    }


//-----------------------------------------------
//    РАСПЕЧАТКА ЭЛЕМЕНТА
    @Override
    public int Draw(Canvas g,Paint paint,int view, float z){
        float [] p2 = Geom.Real2Plane(n2.x,n2.y,n2.z,view);
        // Depth p[2] outside 25.5 of the viewed plane skips drawing; the method returns 0 whether
        // or not it drew.
        if( Math.abs(p2[2]-z)>25.5F) return 0;
        float [] p1 = Geom.Real2Plane(x,y,this.z,view);
        if( Math.abs(p1[2]-z)>25.5F) return 0;
        Paint quadPaint = preparePaint(paint);
        // Four lines join the projected corners' x and y values into an axis-aligned box;
        // subtracting from GPoint.Y0 flips the plane's y axis into screen coordinates.
        g.drawLine(p2[0],GPoint.Y0-p2[1],p2[0],GPoint.Y0-p1[1],quadPaint);
        g.drawLine(p2[0],GPoint.Y0-p2[1],p1[0],GPoint.Y0-p2[1],quadPaint);
        g.drawLine(p1[0],GPoint.Y0-p2[1],p1[0],GPoint.Y0-p1[1],quadPaint);
        g.drawLine(p2[0],GPoint.Y0-p1[1],p1[0],GPoint.Y0-p1[1],quadPaint);
        return 0;
    }


//-----------------------------------------------
//    move
    @Override
    public int Move (float x1, float y1, float z1){
        super.Move(x1,y1,z1);
        n2.Move(x1,y1,z1);
        return 0;
    }
//-----------------------------------------------
//    modify
    @Override
    public void Modify(float ex, float ey, float ez){
        // Sets the second corner to the first corner plus the given extent, so the first corner
        // stays fixed.
        n2.MoveTo(x+ex,y+ey,z+ez);
    }
//---- returns real 3d coordinates
    public int GetPoint(float [] p){
        p[0] =x; p[1] =y; p[2] =z;
        p[3] =n2.x;
        p[4] =n2.y;
        p[5] =n2.z;
        return 6;
    }
//---- returns the intersection point with another rectangle, or null
    public GPoint[] Intersect(Rectangle r){
        // Only the two diagonals are intersected, giving at most one point, returned as a
        // one-element array, or null when they miss.
        GPoint [] res = new GPoint[1];
        float [] p1 = new float[6];
        float [] p2 = new float[6];
        float [] p = new float[3];
        GetPoint(p1);
        r.GetPoint(p2);
        if( Geom.segintersect(p1[0],p1[1],p1[3],p1[4],
                p2[0],p2[1],p2[3],p2[4],p)==true){
            res[0] = new GPoint(p[0],p[1],p[2]);
        }
        else {res = null; }
        return res;
    }
//---- snaps to a corner (2) or to the center (4)
    @Override
    public int SnapPoint (float [] p, int mode){
        // The corner test runs first, so when both bits 2 and 4 are set a corner match returns 2
        // before the center is tried.
        if( (mode & 2) >0 ){
            int r1 = super.SnapPoint(p,mode);
            int r2 = n2.SnapPoint(p,mode);
            if(r1>0 || r2>0) return 2;
        }
        if(( (mode & 4) >0)) {
            // Center is the corner midpoint, snapped like a point in corner mode; corners (0,0,0)
            // and (4,2,0) give (2,1,0).
            GPoint pc = new GPoint((n2.x+x)/2,(n2.y+y)/2,(n2.z+z)/2);
            int r3 = pc.SnapPoint(p,2);
            if(r3>0) return 4;
        }
        return 0;
    }
//----------CHECK WHETHER POINT HAS TOUCHED THE OBJECT
    @Override
    public boolean CheckHit (float x1, float y1, int view, float z ){
        float [] p1 = Geom.Real2Plane(this.x,this.y,this.z,view);
        if( Math.abs(p1[2]-z)>25.5F) return false;
        float [] p2 = Geom.Real2Plane(this.n2.x,this.n2.y,this.n2.z,view);
        if( Math.abs(p2[2]-z)>25.5F) return false;

        // The hit test uses the projected diagonal, not the edges, and each hit toggles selected.
        if(Geom.pointonline(p1[0],p1[1],p2[0],p2[1],x1,y1)){
            if(selected== true) selected = false;
            else selected = true;
            return true; }
        else return false;
        }
//------ IO section -----------------------------------------------------------
    @Override
    public void writeObject(ObjectOutputStream out) throws IOException {
                // Read order must mirror write order: DNode fields first, then n2.
                super.writeObject(out);
                n2.writeObject(out); }
    @Override
    public void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
                super.readObject(in);
                n2.readObject(in);}

//--------------------------------------------------------------------------------------------
// specific routines for DXF i/o
@Override
public boolean importDXF (BufferedReader file) throws IOException{
    String s = "";
    // Reads group-code/value line pairs until code 0; codes 10/20 set the first corner, 11/21 set
    // n2, 62 sets color, and other values are read and ignored.
    while(true){
        s = file.readLine();
        if(s ==null) return false;
        // A code line that is not an integer makes parseInt throw NumberFormatException.
        int j = Integer.parseInt(s.trim());
        if (j==0) break;
        s = file.readLine();
        if(s ==null) break;
        switch (j){
            case 10: x = Float.parseFloat(s.trim()); break;
            case 20: y = Float.parseFloat(s.trim()); break;
            case 11: n2.x = Float.parseFloat(s.trim()); break;
            case 21: n2.y = Float.parseFloat(s.trim()); break;
            case 62: color = indexColor(Integer.parseInt(s.trim())); break;
        }
    }
    return false;
}

@Override
public boolean exportDXF (FileWriter file) throws IOException {

    // Written as a Line from the first corner to n2 on layer "0" with z values 0, the same codes
    // 10/20/11/21/62 that importDXF reads back.
    file.write("  0"+"\r\n");
    file.write("Line"+"\r\n");
    file.write(" 62"+"\r\n");
    file.write(colorIndex(color)+"\r\n");
    file.write("  8"+"\r\n");
    file.write("0"+"\r\n");
    file.write(" 10"+"\r\n");
    file.write(x+"\r\n");
    file.write(" 20"+"\r\n");
    file.write(y+"\r\n");
    file.write(" 30"+"\r\n");
    file.write("0"+"\r\n");
    file.write(" 11"+"\r\n");
    file.write(n2.x+"\r\n");
    file.write(" 21"+"\r\n");
    file.write(n2.y+"\r\n");
    file.write(" 31"+"\r\n");
    file.write("0"+"\r\n");
    return true; }

    }
