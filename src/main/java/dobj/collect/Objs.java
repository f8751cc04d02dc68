/*
 * Keeps one flat list of drawable model objects, in which lines and plain nodes sit side by side
 * and are told apart by the suffix of their class's simple name. Builds truss geometry, runs the
 * static frame solver, handles hit tests, snapping, drawing, selection editing and stream
 * serialization over that list. Every edit that changes the model clears the shared static flag
 * MathMod.successfullrun, which marks an earlier solution as stale. RunStaticLinear builds a fresh
 * solver over the current list and writes the displacements back into the nodes, which DrawAll can
 * then overlay.
 */
package dobj.collect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.velrotia.frame2d.MainActivity;

import dobj.DNode;
import dobj.GPoint;
import dobj.Line;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import math.MathMod;

public class Objs implements Serializable {
	/**
	 * Returned by CheckVer, so callers can compare the version of a stored model.
	 */
	private static final long serialVersionUID = 4;
		
	/**
	 * Holds both Line and DNode entries; the indices returned by AddUniqueNode point into this
	 * list.
	 */
	public ArrayList<DNode> objs = new ArrayList<DNode>();
	/**
	 * Drawn by DrawAll only while showint is true.
	 */
	public ArrayList<GPoint> intersectnodes = new ArrayList<GPoint>();
    /**
     * Stays null until RunStaticLinear runs; while it is null, DrawAll skips the deformation
     * overlay.
     */
    public MathMod femsolv = null;
	private boolean showint;
		
	public long CheckVer(){
		return serialVersionUID;
	}
	
	/**
	 * The contains check uses equals, so an entry already held is not added twice and the solution
	 * flag stays as it was.
	 */
	public void Add(DNode obj){
		if (!objs.contains(obj)){
		  objs.add(obj);
		  MathMod.successfullrun = false;
		}
	}
	
	/**
	 * The line is placed at the first point and Modify gets the end-minus-start difference, e.g.
	 * (1,2,0) to (4,6,0) passes (3,4,0).
	 */
	public Line AddLine(float x1, float y1, float z1, float x2, float y2, float z2){
		Line elem = new Line();
		elem.MoveTo(x1,y1,z1);
		elem.Modify(x2-x1,y2-y1,z2-z1);
	    Add(elem);
	    return elem;
	}
	
	/**
	 * GetPoint fills locs with both end coordinates, indices 0-2 then 3-5; n is read once, so the
	 * nodes appended here are not scanned again as lines.
	 */
	public void AddNodeFromLines()
	{
		int i, n;
		DNode tmp;
		float[] locs = {0,0,0,0,0,0};
		
		n = objs.size();
		for (i=0; i<n; i++){
			tmp=objs.get(i);
			if (tmp.getClass().getSimpleName().endsWith("Line")){
				((Line) tmp).GetPoint(locs);
				AddUniqueNode(new DNode(locs[0],locs[1],locs[2]));
				AddUniqueNode(new DNode(locs[3],locs[4],locs[5]));
			}
		}
	}
	
	/**
	 * Goes through SearchNodes rather than Add, so lines that share an end get one node and the
	 * solution flag is not cleared.
	 */
	public int AddUniqueNode(DNode node){
        int idx;
		idx = SearchNodes(node);
		if (idx < 0){
			objs.add(node);
			idx =objs.size()-1;
		}
		return idx;
	}
		
	/**
	 * Entries whose simple class name does not end in "DNode", such as lines, are skipped; a match
	 * is decided by GPoint.IsSameLoc.
	 */
	int SearchNodes(GPoint node) {
		int n=objs.size();
		for (int i=0; i<n; i++){
			DNode tmp=objs.get(i);
			if (tmp.getClass().getSimpleName().endsWith("DNode") && node.IsSameLoc(tmp))
				return i;
		}
		return -1;
	}
			
	/**
	 * Clears the list and rebuilds it; L is the panel width and h the rise per panel, e.g. W=12,
	 * H=3, NDIV=6 gives L=2, h=1; because NDIV/2 is integer division, NDIV of 0 or 1 makes the
	 * divisor zero and h infinite or NaN.
	 */
	public void GenerateTruss (int type, float W, float H, int NDIV){
		 float L, h;
		 int i,j,k1,k2;
		 float[] po = new float[6];
		 
		 DNode tmpLine;
		 L=W/NDIV;
		 h=H/(NDIV/2);
		 
		 objs.clear(); // clean all previous obj nodes
		 
		 switch (type) {
		 // Types 0 and 1 share chords and verticals and differ only in the diagonals added by the
		 // second switch.
		 case 0:
		 case 1: // upper and lower chords
		   // Each step adds a sloped upper chord, then reuses the x values with y set to 0 for the
		   // lower chord; with L=2, h=1 and i=0 it adds (0,0)-(2,1) and (0,0)-(2,0).
		   for (i=0; i<NDIV/2;i++){
		    	k1 = i; k2 = i+1;
				po[2] = po[5] = 0;
				po[0] = k1*L;  po[1] = k1*h;
	 			po[3] = k2*L;  po[4] = k2*h;
				tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
		   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);

			    po[1] = 0; po[4] = 0;
				tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
		   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);
		   }
		   // Mirrors the same chords from x=W toward the middle.
		   for (i=0; i<NDIV/2;i++){
		    	k1 = i; k2 = i+1;
				po[2] = po[5] = 0;
				po[0] = W-k1*L;  po[1] = k1*h;
	 			po[3] = W-k2*L;  po[4] = k2*h;
				tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
		   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);

			    po[1] = 0; po[4] = 0;
				tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
		   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);
		   }
		   // vertical members
		   for (i=1; i<NDIV/2;i++){
				po[2] = po[5] = 0;
				po[0] = i*L;  po[1] = 0;
	 			po[3] = i*L;  po[4] = i*h;
				tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
		   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);

			    po[0] = W-i*L;
			    po[3] = W-i*L;
				tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
		   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);
		   }
		   // center vertical
		   po[2] = po[5] = 0;
		   // With NDIV even, i*L is W/2 and i*h is H, so this vertical runs from midspan at the
		   // base to the apex.
		   po[0] = i*L;  po[1] = 0;
		   po[3] = i*L;  po[4] = i*h;
		   tmpLine = new Line(); 
		   tmpLine.MoveTo(po[0],po[1],po[2]); 
		   tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
		   Add(tmpLine);
		   break;
		 case 2:
		  // Type 2 always uses 8 panels whatever NDIV was passed, and fills 15 points following
		  // the index map below.
		  NDIV=8; L=W/NDIV; h=H/(NDIV/2);
		 	  float[] xp = new float[5*3];
		   	  float[] yp = new float[5*3];
		   	  // Right-half points go to indices 5-8, so index 8 ends at (W,0); after the loop j is
		   	  // 4 and index 4 gets (W/2,H).
		   	  for (j=0; j<NDIV/2;j++){
				  xp[j]=j*L; yp[j]=j*h;
				  xp[j+NDIV/2+1]=W-(NDIV/2-1-j)*L; yp[j+NDIV/2+1]=(NDIV/2-1-j)*h;
		    	  }
			  xp[j]=j*L; yp[j]=j*h;
			  // With W=8, H=4 (L=1, h=1) this gives xp[9]=2 and xp[10]=4, both at y=0.
			  for (j=1; j<=2;j++){
				   k1=j+NDIV; xp[k1]=j*L+j*h*h/L; yp[k1]=0;
			   }
			  // Point 11 lies halfway between xp[10] and midspan, at half height; point 14 mirrors
			  // it on the right.
			  xp[11]=(xp[10]+W/2)/2;
			  yp[11]=H/2;
			  for (j=1; j<=2;j++){
				  k1=j+NDIV+3;
				  xp[k1]=W-j*L-j*h*h/L; yp[k1]=0;
			  }
			  xp[14]=(xp[13]+W/2)/2;
			  yp[14]=H/2;
			  
			  // 0-8 upper chord; 9-10 left bottom; 11 left middle; 12-13 right bottom; 14 right middle
			  for (j=0; j<NDIV;j++){
			      AddLine(xp[j],yp[j],0,xp[j+1],yp[j+1],0);
			  }
			  AddLine(xp[0],yp[0],0,xp[9],yp[9],0);
			  AddLine(xp[9],yp[9],0,xp[10],yp[10],0);
			  AddLine(xp[10],yp[10],0,xp[13],yp[13],0);
			  AddLine(xp[13],yp[13],0,xp[12],yp[12],0);
			  AddLine(xp[12],yp[12],0,xp[8],yp[8],0);
			  
			  AddLine(xp[9],yp[9],0,xp[1],yp[1],0);
			  AddLine(xp[9],yp[9],0,xp[2],yp[2],0);
			    
			  AddLine(xp[10],yp[10],0,xp[2],yp[2],0);
			  AddLine(xp[10],yp[10],0,xp[11],yp[11],0);
			  AddLine(xp[2],yp[2],0,xp[11],yp[11],0);
			  AddLine(xp[11],yp[11],0,xp[3],yp[3],0);
			  AddLine(xp[11],yp[11],0,xp[4],yp[4],0);
			  
			  AddLine(xp[12],yp[12],0,xp[7],yp[7],0);
			  AddLine(xp[12],yp[12],0,xp[6],yp[6],0);
			  AddLine(xp[14],yp[14],0,xp[6],yp[6],0);
			  AddLine(xp[13],yp[13],0,xp[6],yp[6],0);
			  
			  AddLine(xp[13],yp[13],0,xp[14],yp[14],0); 
			  AddLine(xp[14],yp[14],0,xp[5],yp[5],0);
			  AddLine(xp[14],yp[14],0,xp[4],yp[4],0);
			  
			  break;
		    default:
		    }
		 
		// set diagonal members
		 switch (type) {
		 // Type 0 diagonals rise from the base at k1*L to the top at k2*L; type 1 runs from the
		 // top at k1*L down to the base at k2*L; other types add none here.
		 case 0:
		   for (i=1; i<NDIV/2;i++){
		    	k1 = i; k2 = i+1;
				po[2] = po[5] = 0;
				po[0] = k1*L;
				po[1] = 0;
	 			po[3]=k2*L;	
				po[4]=k2*h;
				tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
		   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);
		   
			    po[0] = W-k1*L;
			    po[1] = 0;
			    po[3] = W-k2*L;	
			    po[4] = k2*h;
			    tmpLine = new Line(); 
			    tmpLine.MoveTo(po[0],po[1],po[2]); 
			    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
			    Add(tmpLine);
		   }
	       break;
		 case 1:
			   for (i=1; i<NDIV/2;i++){
			    	k1 = i; k2 = i+1;
					po[2] = po[5] = 0;
					po[0] = k1*L;  po[1] = k1*h;
		 			po[3]=k2*L;	   po[4] = 0;
					tmpLine = new Line(); 
				    tmpLine.MoveTo(po[0],po[1],po[2]); 
			   	    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
				    Add(tmpLine);
			   
				    po[0] = W-k1*L;
				    po[3] = W-k2*L;
				    tmpLine = new Line(); 
				    tmpLine.MoveTo(po[0],po[1],po[2]); 
				    tmpLine.Modify(po[3]-po[0], po[4]-po[1], po[5]-po[2]);
				    Add(tmpLine);
			   }
		       break;
		 default:
		 }
	     
		
	    // Adds nodes at both base ends; the contains check in Add only blocks an equal object that
	    // is already present.
	    Add(new DNode(0,0,0)); // add support nodes
		Add(new DNode(W,0,0));
		MathMod.successfullrun = false;
	}


    /**
     * Each call replaces femsolv; only a positive solver result copies 3 displacement values into
     * each node, otherwise the nodes keep their old values.
     */
    public int RunStaticLinear(){
        int i, ndof = 3, result;
        DNode n;

        femsolv = new MathMod(objs);
        int n_objs = objs.size();
        float[] loc = {0,0,0,0,0,0};
        result = femsolv.RunStaticLinearFrame2D();
        if (result>0){
          for (i=0; i<n_objs; i++) {
            n = objs.get(i);
            if (n.getClass().getSimpleName().endsWith("DNode")){
               femsolv.RetrieveDisp(n,loc,ndof);
               n.SetNodeProp(loc,ndof);
            }
          }
        }

        return result;
    }

 	
	/**
	 * Returns the first object in list order that reports a hit, or null if none does.
	 */
	public DNode HitObj (float ptx, float pty, int window, float scale) {
	   int i, n;
	   DNode tmpObj=null;
	   
	   n=objs.size();
	   for (i=0; i<n; i++) {
		   tmpObj = objs.get(i);
		   if (tmpObj.CheckHit(ptx, pty, window, scale)) return tmpObj;
	   }
	   return null;
	}
	
	/**
	 * Unlike HitObj, it keeps looping after the first hit and calls CheckHit on every object.
	 */
	public boolean CheckHit (float ptx, float pty, int window, float scale){
		int i, n;
		boolean hit = false;
		
		n=objs.size();
		for (i=0; i<n; i++) {
			if (objs.get(i).CheckHit(ptx, pty, window, scale)) hit = true;
		}
		return hit; 
	}
	
	/**
	 * A non-positive onwhat returns 0 at once; otherwise the first positive result wins, else the
	 * last object's result is returned (0 for an empty list).
	 */
	public int SnapPoint(float[] pixcoor, int onwhat) {
	  int chk=0, i, n=0;  
	  if (onwhat<=0) return chk;
	  
	  n=objs.size();
	  for (i=0; i<n; i++) {
		 chk = objs.get(i).SnapPoint(pixcoor, onwhat);  
		 if (chk>0) return chk;
	  }
	  return chk;	
	}
	
		
	/**
	 * Draws objects in list order, then the deformation when a solver exists and the ShowDeform
	 * preference is on (it defaults to true), then the intersection markers.
	 */
	public void DrawAll(Canvas cv, Paint pt, int window, float scale){
		int i, n;
		DNode tmpObj;
		
		n=objs.size();
		for (i=0; i<n; i++)  {
			tmpObj= objs.get(i);
		    tmpObj.Draw(cv, pt, window, scale);
		}

        if ( femsolv!=null &&
                PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext()).getBoolean("ShowDeform", true))
            femsolv.Draw(cv, pt, window, scale);
						
       // show intersection points
		DNode objR = new DNode(0,0,0);
		objR.SetWidth(3);
		objR.SetColorNo(Color.rgb(255, 0, 0));
				
		if(showint){
		 n=intersectnodes.size();
		 for (i=0; i<n; i++){
				 objR.setXYZ(intersectnodes.get(i));
	             objR.Draw(cv, pt, window, scale);
		    }
		 
		}
	}
	
	/**
	 * Only selected nodes are changed; each match clears the solution flag.
	 */
	public void SetNodeProp(float[] loc,int dim){
		for(DNode n : objs) {
		 if ( n.selected && n.getClass().getSimpleName().endsWith("DNode") ) {
			 n.SetNodeProp(loc,dim);
			 MathMod.successfullrun = false;
		 }	
		}
	}
	
    /**
     * Same pattern as SetNodeProp, but for selected lines.
     */
    public void SetLineProp(float[] aset, int n){

        for(DNode obj : objs) {
        if ( obj.selected && obj.getClass().getSimpleName().endsWith("Line") ) {
            ((Line) obj).SetLineProp(aset,n);
            MathMod.successfullrun = false;
        }
         }
    }

    /**
     * Returns the first selected node in list order, or null if there is none.
     */
    public DNode GetFirstSelectedNode(){
        DNode elem =null;
        for(DNode obj : objs) {
            if ( obj.selected && obj.getClass().getSimpleName().endsWith("DNode") ) {
                elem = obj;
                break;
            }
        }
        return elem;
    }

    /**
     * Returns the first selected line in list order, or null if there is none.
     */
    public Line GetFirstSelectedLine(){
        Line elem =null;
        for(DNode obj : objs) {
            if ( obj.selected && obj.getClass().getSimpleName().endsWith("Line") ) {
                 elem = (Line)obj;
                 break;
            }
        }
        return elem;
    }


	/**
	 * Toggles instead of setting, so an object inside the window that was already selected becomes
	 * deselected.
	 */
	public void SelWindow(float[] pxy){ // selection window
		for(DNode n : objs) {
		 if (n.insideWindow(pxy) ) n.toggleselected();
		}	
		return;
	}

    public void DeSelect(){
		int n, i;
		
		n=objs.size();
		for (i=0; i<n; i++) {
			objs.get(i).selected = false;
		}
	}
	
	
	/**
	 * offset holds a start point (0-2) and an end point (3-5); copies move by end minus start, are
	 * appended unselected, and the originals stay selected.
	 */
	public void CopySelection(float[] offset){
		int i, n, m;
		float dx, dy, dz;
		
		dx=offset[3]-offset[0];
		dy=offset[4]-offset[1];
		dz=offset[5]-offset[2];

		ArrayList<DNode> rlt = new ArrayList<DNode>();
		n=objs.size();
		for (i=0; i<n; i++) {
		  DNode tmpL = objs.get(i);
		  if (tmpL.selected) {
			  DNode elem = tmpL.Copy();
			  elem.Move(dx, dy, dz);
			  elem.selected = false;
			  rlt.add(elem);
		  }
		}	 //new copied obj
		m = rlt.size();
	    for (i=0; i<m; i++) {
	    	objs.add(rlt.get(i));
	    }             //push into obj
	    rlt.clear();
	    if(m>0) MathMod.successfullrun = false;
	}
	
    /**
     * For ndiv=3 the copies get Shorten(1/3,1/3) and Shorten(2/3,0), and the original gets
     * Shorten(0,2/3); ndiv=1 makes no copies and calls Shorten(0,0).
     */
    public void DivideLineSelection(int ndiv){
		int i, n, m;
		
		n=objs.size();
		for (i=0; i<n; i++) {
		  DNode tmpL = objs.get(i);
		  if (tmpL.selected && tmpL.getClass().getSimpleName().endsWith("Line")) {
			  Line obj = (Line)tmpL;
			  
		      float rop1, rop2;
		      rop1=1.0f/ndiv; rop2=1.0f/ndiv;
		      for (m=1; m<ndiv; m++) {
		    	 Line elem = obj.Copy();
		    	 elem.Shorten(rop1*m,rop2*(ndiv-m-1));
		    	 objs.add(elem); 
		       }
		      obj.Shorten(0,rop1*(ndiv-1));
		      tmpL.selected = false;
		      MathMod.successfullrun = false;
		  }
		}	
	}
	
	/**
	 * Uses the same offset layout as CopySelection; each moved object is deselected.
	 */
	public void MoveSelection(float[] offset){
		int i, n;
		float dx, dy, dz;
		
		dx=offset[3]-offset[0];
		dy=offset[4]-offset[1];
		dz=offset[5]-offset[2];
		
		n=objs.size();	
		for (i=0; i<n; i++) {
		  DNode tmpL = objs.get(i);
		  if (tmpL.selected) {
			  tmpL.Move(dx, dy, dz);
			  tmpL.selected = false;
			  MathMod.successfullrun = false;
		  }
		}					
		return;
	}
	
	/**
	 * Removing an entry shifts later ones down, so i-- checks the same index again and n-- keeps
	 * the bound right; survivors keep their order.
	 */
	public void DelSelection(){  //order change
		int i, n;
		DNode tmpL;
		
		n=objs.size();
		for (i=0; i<n; i++) {
		  tmpL=objs.get(i);
		  if (tmpL.selected) {
		     objs.remove(i);  //after remove obj was moved up
		     i--; n--;
		     MathMod.successfullrun = false;
		  }
		}	
		return;
	}
	
	/**
	 * Writes the count, then each object; readObject expects this same layout.
	 */
	public void writeObject(ObjectOutputStream out) throws IOException{
		int i, n = objs.size();
		out.writeInt(n);
		for (i=0; i<n; i++) {
		    out.writeObject(objs.get(i)); //Polymorphic 
		}
	}
	
	/**
	 * Clears the list before reading, so the stream fully replaces the current model; each entry
	 * is cast to DNode.
	 */
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		int i, n;
		
		n=in.readInt();
		objs.clear();
		for (i=0; i<n; i++){
			DNode tmp =(DNode) in.readObject(); //polymorphic
			objs.add(tmp);
		}
	}

}
