package math;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Time;

import com.velrotia.frame2d.MainActivity;

import dobj.DNode;
import dobj.GPoint;
import dobj.Line;
import dobj.LineProp;
import dobj.NodeProp;

import html.htmlString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MathMod implements Serializable {
	/**
	 * type information, may use for updating
	 */
	static final long serialVersionUID = 4L;

	// common properties
	private ArrayList<DNode> objs;
	//node and connectivity created for FEM
	public ArrayList<GPoint> nodes = new ArrayList<GPoint>();
	public ArrayList<lineConnect> lines = new ArrayList<lineConnect>();
	// nodal and member forces
	public float[][] eForce = null;
	public float[] Disp = null;
	public float[] Reaction = null;
	// common private properties
	private float K[][] = null;
	private float F[] = null;
	private String  Kname = "K.txt";

	//Flag for solution successful
	public static boolean successfullrun = false;  // singular decompose and HTML result both succeeded
	public static String  resultFile = "RFrame2D.txt";
	public static String  resultPath = "";

	public MathMod(ArrayList<DNode> objs) {
		this.objs = objs;
		// A new model is not solved yet, whatever an earlier instance's run left in the flag.
		successfullrun = false;
		generateFEMdata();
		// resultPath is static and is reset by every new instance. It is set after node
		// generation, before any solve writes files.
		resultPath = MainActivity.getAppContext().getFilesDir().getAbsolutePath();
	}
	public long CheckVer(){//version information for updating
		return serialVersionUID;
	}
	//Draw
	/**
	 * draw the deformation and forces on the canvas
	 * parameters  c canvas
	 *             p internal use
	 */
	public int Draw(Canvas c, Paint p, int t, float z) {
		int no = lines.size();
		float zoom = 1;
		// Before any solve there is no Disp, and nothing is drawn.
		if (Disp == null)
			return 0;
		// Reads Disp with a stride of 3, as for a frame. Only the two translations set the scale,
		// so the largest one is drawn as 60 units; 60 is used when all translations are zero.
		int ndof = Disp.length/3;
		float tmp = 0;
		for (int i=0; i<ndof; i++){
			if(Math.abs(Disp[i*3]) > tmp) tmp = Math.abs(Disp[i*3]);
			if(Math.abs(Disp[i*3+1]) > tmp) tmp = Math.abs(Disp[i*3+1]);
		}
		if(tmp==0){ zoom = 60; }
		else {zoom = 60/tmp;}
		// Only geometry lines are drawn after a successful solve; otherwise nothing is drawn and 0
		// is returned.
		if (successfullrun){
			for(int i=0; i<no; i++){
				float p1[] = {0,0,0};  //previous position of start node
				float p2[] = {0,0,0};  //previous position of end node
				lineConnect lc = lines.get(i);
				GPoint pStart = new GPoint(nodes.get(lc.j1));
				GPoint pEnd   = new GPoint(nodes.get(lc.j2));
				RetrieveDisp(pStart, p1, 3);
				RetrieveDisp(pEnd,   p2, 3);
				for(int k=0; k<2; k++){
					p1[k] = zoom * p1[k];
					p2[k] = zoom * p2[k];
				}
				Line lineDrawn = new Line();
				pStart.Move(p1[0], p1[1], 0);
				pEnd.Move(p2[0], p2[1], 0);
				lineDrawn.setOrdinate(pStart.getX(), pStart.getY(), pStart.getZ(),
									  pEnd.getX(),pEnd.getY(), pEnd.getZ());
				// The colour follows the sign of the first end force of each element.
				if(eForce[i][0] > 0) {
					lineDrawn.SetRGB(0, 200, 100);
				}else {
					lineDrawn.SetRGB(200, 100, 0);
				}
				lineDrawn.SetWidth(2);
				lineDrawn.Draw(p1[2], p2[2], zoom, c, p, t, z);
			}
			return 0;
		}
		else
			return 0;
	}
	
	/**
	 * Linear scan that returns the first node at the same location, or -1 if there is none.
	 * Building the node list therefore costs O(nodes²).
	 */
	int SearchNodes (GPoint np){
		int i, ns;
		ns = nodes.size();
		
		for (i=0; i<ns; i++){
			if ( np.IsSameLoc(nodes.get(i)) ) {
				// found the same node;
				return i; 
			}
		}

		return -1;
	}

	/**
	 * Create structure nodes and connectivity for finite element analysis
	 */
	public void  generateFEMdata (){
		int i, ns;
		ns = objs.size();
		for(i=0; i<ns; i++){
			DNode dn = objs.get(i);
			String objName = dn.getClass().getSimpleName();
			if (objName.endsWith("Line")){
				float p[] = new float[6];
				((Line) dn).GetPoint(p);
				GPoint sp = new GPoint(0, 0, 0);
				GPoint ep = new GPoint(0, 0, 0);
				sp.MoveTo(p[0], p[1], p[2]);
				ep.MoveTo(p[3], p[4], p[5]);
				int index;
                // Ends that share a location share one node index. Nodes are numbered in order of
                // first appearance, and node n owns DOFs n*ns to n*ns+ns-1.
                index = SearchNodes(sp);
				if(index < 0) {//not record yet, add a new node
					nodes.add(sp);
					index = SearchNodes(sp);
				}
				int jindex;
				jindex = SearchNodes(ep);
				if(jindex < 0) {
					nodes.add(ep);  //Add it
					jindex = SearchNodes(ep);
				}
				//Add this line to connectivity list
				lines.add(new lineConnect(i, index, jindex));
			}
		}
	}
	
	public int  RunStaticLinearFrame2D()
	{
		int ns = 3;
		K = AssembleK(ns);
		F = AssembleF(ns);
		int nrows = F.length;
		// K is saved before modifyK overwrites it. ReadK below restores the unmodified K, so
		// reactions come from the original stiffness: R = K·D − F.
		Arith.SaveKnF(resultPath, Kname, K, F, true);
		Disp = modifyK(K, F, ns);
		
		// Disp goes in holding the modified load vector and is read as the displacement vector
		// afterwards. A result of 0 or less leaves Reaction and eForce unset and successfullrun
		// false, as the constructor set it.
		int success = Arith.GeneralSolver(K, Disp);
		
		if(success > 0) {		//Successfully solved D	
			K = Arith.ReadK(resultPath, Kname, " ");
			Reaction = Arith.KmulD(K, Disp); 	//calculate Reaction
			for(int k=0; k<nrows; k++){
				Reaction[k] -= F[k];  //May reaction forces are involved in F
			}
			// Calculate element force
			eForce = new float[lines.size()][6];
			float d[] = new float[6];  //element displacement
			for(int k=0; k<lines.size(); k++){
				lineConnect lc = lines.get(k);
				float K1[][] = KFrame2DLocal(lc);
				float T1[][] = TFrame2D(lc);
				for(int ie=0; ie<ns; ie++){
					d[ie] = Disp[lc.j1 * ns + ie];
					d[3+ie] = Disp[lc.j2 * ns + ie];
				}
				// Element displacements are turned into local axes before applying the local
				// stiffness. Subtracting the fixed-end forces gives the member end forces P, V, M
				// at each end.
				d = Arith.KmulD(T1, d);
				float P[] = Arith.KmulD(K1, d);   //local P
				float fl[] = FFrame2DLocal(lc);
				for (int ie = 0; ie < 6; ie++){
					eForce[k][ie] = P[ie] - fl[ie];
				}
			}
			if (SaveHtml(resultPath, resultFile, ns))
				successfullrun = true;
		}
		//Release Memory
		K = null;
		return success;
	}

	/**
	 * Do computing 2D truss analysis
	 * @return the result of the solver
	 */
	public int  RunStaticLinearTruss2D (){
		int ns = 2;
		K = AssembleK(ns);
		F = AssembleF(ns);
		int nrows = F.length;
		Arith.SaveKnF(resultPath, Kname, K, F, true);
		Disp = modifyK(K, F, ns);

		int success = Arith.GeneralSolver(K, Disp);

		if(success > 0) {		//Successfully solved D
			K = Arith.ReadK(resultPath, Kname, " ");
			Reaction = Arith.KmulD(K, Disp); 	//calculate Reaction
			for(int k=0; k<nrows; k++){
				Reaction[k] -= F[k];  //May reaction forces are involved in F
			}
			// Calculate element force
			eForce = new float[lines.size()][1];
			float d[] = new float[4];  //element displacement
			for(int k=0; k<lines.size(); k++){
				lineConnect lc = lines.get(k);
				LineProp lp = (LineProp) ((Line) objs.get(lc.ln)).GetProp();
				float E = lp.E;    //Young's Modulus
				float A = lp.A;    //area A
				float dx = nodes.get(lc.j2).getX() - nodes.get(lc.j1).getX();
				float dy = nodes.get(lc.j2).getY() - nodes.get(lc.j1).getY();
				float L = (float) Math.sqrt(dx*dx + dy*dy);//length
				float kl= E*A/L;
				float K1[][] = KTruss2D(lc);
				d[0] = Disp[lc.j1 * ns];
				d[1] = Disp[lc.j1 * ns + 1];
				d[2] = Disp[lc.j2 * ns];
				d[3] = Disp[lc.j2 * ns + 1];
				float P[] = Arith.KmulD(K1, d);
				// axial force from the end forces
				eForce[k][0] = P[3]*(dy/L) + dx/L*P[2];
			}
			if (SaveHtml(resultPath, resultFile, ns))
				successfullrun = true;
		}
		//Release Memory
		K = null;
		return success;
	}
	// Retrieve Node displacement
	public void  RetrieveDisp( GPoint pg, float d[], int ns){
		int ndf;
		ndf = SearchNodes(pg);
		// If the point matches no node, d is left untouched. d must hold at least ns entries.
		if(ndf >  -1) {
			ndf = ndf * ns; //Start index
			for(int i=0; i<ns; i++) {
				d[i] = Disp[ndf+i];
			}
		}
	}
	/* Retrieve member force of the given object
	 *  return the index number of Line corresponding to element number
	 */
	public int RetrieveLForce(DNode dn, float P[], int ns) {
		int no = lines.size();
		int index = -1;
		if (successfullrun){
			for(int i=0; i<no; i++){
				lineConnect lc = lines.get(i);
				DNode lp = objs.get(lc.ln);   //get the line corresponding to this element
				if (dn == lp) {
					index = i;
					// Copies ns*2 values from the row for element i.
					for(int k=0; k<ns*2; k++)
						P[k] = eForce[i][k];
					break;
				}
			}
		}
		return index;
	}
	/*
	 * Calculate fixed end forces for the member
	 */
	float[] FTruss2D(lineConnect lc){
		float f[] = new float[4];
		
		LineProp lp = (LineProp) ((Line) objs.get(lc.ln)).GetProp();		//Get the properties
		if(lp!=null) {
			// Calculate L
			float dx, dy, l;
			dx = nodes.get(lc.j2).getX() - nodes.get(lc.j1).getX();
			dy = nodes.get(lc.j2).getY() - nodes.get(lc.j1).getY();
			
 			l = (float) Math.sqrt(dx*dx + dy*dy);
 			
			f[0] = f[2] = 0;
			// Self weight dens·A·l is split equally between the two ends as a downward y force.
			// For dens = 78.5, A = 0.01 and l = 4, each end gets −1.57.
			f[1] = f[3] = - lp.dens *lp.A * l/2 ;		
		}		
		return f;
	}	
	
	float[][] KTruss2D(lineConnect lc){
		float k[][] = new float[4][4];
		
		LineProp lp = (LineProp) ((Line) objs.get(lc.ln)).GetProp();		//Get the properties
		if(lp!=null) {
			// Calculate L and direction cosines
			float dx, dy, l;
			float E = lp.E;
			float A = lp.A;  
			dx = nodes.get(lc.j2).getX() - nodes.get(lc.j1).getX();
			dy = nodes.get(lc.j2).getY() - nodes.get(lc.j1).getY();
 			l = (float) Math.sqrt(dx*dx + dy*dy);
 			// Direction cosines of the member from j1 to j2. When both ends coincide, l is 0 and
 			// the float entries become NaN or infinite.
 			float curl = dx/l;
 			float curm = dy/l;
			float EA = E*A/l;
 			
 			k[0][0] = k[2][2] = curl*curl*EA;
 			k[1][1] = k[3][3] = curm*curm*EA;
 			k[0][2] = k[2][0] = -curl*curl*EA;
 			k[1][3] = k[3][1] = -curm*curm*EA;
 			k[1][0] = k[0][1] = k[3][2] = k[2][3] = curl*curm*EA;
 			k[2][1] = k[1][2] = k[3][0] = k[0][3] = curm*-curl*EA;
		}		
		return k;
	}
	
	float[][] TFrame2D(lineConnect lc){
		float t[][] = { {0, 0, 0, 0, 0, 0},	//Transformation matrix for frame 
		                {0, 0, 0, 0, 0, 0}, 
		                {0, 0, 0, 0, 0, 0}, 
		                {0, 0, 0, 0, 0, 0},
		                {0, 0, 0, 0, 0, 0}, 
		              	{0, 0, 0, 0, 0, 0}};
		// Calculate L and direction cosines
		float dx, dy, l;
		dx = nodes.get(lc.j2).getX() - nodes.get(lc.j1).getX();
		dy = nodes.get(lc.j2).getY() - nodes.get(lc.j1).getY();
	 
 		l=(float) Math.sqrt(dx*dx + dy*dy);
 			
 		float curl = dx/l;
 		float curm = dy/l;
 		
 		// Each node gets a 2×2 rotation by the direction cosines, and rotations stay unchanged. T
 		// maps global displacements to local: d_local = T·d_global.
 		t[0][0] = t[1][1] = t[3][3] = t[4][4] = curl;
 		t[0][1] = t[3][4] = curm;
 		t[1][0] = t[4][3] = -curm;
 		t[2][2] = t[5][5] = 1;

		return t;
	}
	
	// Calculate Local Fixed end forces
	float[] FFrame2DLocal(lineConnect lc){
		float f[] = new float[6];
		
		LineProp lp = (LineProp) ((Line) objs.get(lc.ln)).GetProp();		//Get the properties
		if(lp!=null) {
			// Calculate L
			float dx, dy, l;
			dx = nodes.get(lc.j2).getX() - nodes.get(lc.j1).getX();
			dy = nodes.get(lc.j2).getY() - nodes.get(lc.j1).getY();
			
 			l = (float) Math.sqrt(dx*dx + dy*dy);
 			
			// Uniform load: w[0] is along the member and w[1] across it. Each end takes half, and
			// the end moments are ±wL²/12. For w[1] = 10 and l = 6, that gives 30 per end and
			// moments of +30 and −30.
			f[0] = f[3] = lp.w[0] * l/2;
			f[1] = f[4] = lp.w[1] * l/2;
			f[2] = lp.w[1] * l*l/12;
			f[5] = -lp.w[1] * l*l/12;
		}		
		return f;
	}
	
	// Calculate Local Stiffness matrix
	float[][] KFrame2DLocal(lineConnect lc){
		float k[][] = { {0, 0, 0, 0, 0, 0},	//Local stiffness matrix for frame 
                		{0, 0, 0, 0, 0, 0}, 
                		{0, 0, 0, 0, 0, 0}, 
                		{0, 0, 0, 0, 0, 0},
                		{0, 0, 0, 0, 0, 0}, 
                		{0, 0, 0, 0, 0, 0}};

		LineProp lp = (LineProp) ((Line) objs.get(lc.ln)).GetProp();		//Get the properties
		if (lp!=null) {
			// get EAIL
			float E = lp.E;
			float A = lp.A;
			float I = lp.Ixx;
			
			// Calculate L and direction cosines
			float dx, dy, l;
			dx = nodes.get(lc.j2).getX() - nodes.get(lc.j1).getX();
			dy = nodes.get(lc.j2).getY() - nodes.get(lc.j1).getY();
 			l=(float) Math.sqrt(dx*dx + dy*dy);
 			float curl = dx/l;
 			float curm = dy/l;
 			float EAL  = E*A/l;
 			// Holds E·I/l. The 12EI/l³ and 6EI/l² terms divide by l again. Local DOF order is u1,
 			// v1, θ1, u2, v2, θ2.
 			float EIL3 = E*I/l;
 			// axial stiffness term
 			k[0][0] = k[3][3] = EAL;
 			k[0][3] = k[3][0] = -EAL;
 			// bending stiffness terms
 			k[1][1] = k[4][4] = 12*EIL3/l/l;
 			k[1][4] = k[4][1] = -12*EIL3/l/l;
 			k[2][2] = k[5][5] = 4*EIL3;   
 			k[2][5] = k[5][2] = 2*EIL3;
 			k[2][1] = k[1][5] = k[1][2] = k[5][1] = 6*EIL3/l;
 			k[4][5] = k[5][4] = k[4][2] = k[2][4] = -6*EIL3/l;
		}
		
		return k;
	}
	
	/** Assemble K matrix
	 *  ns  DOF number per node (2 for truss; 3 for Frame)
	 */
	float[][] AssembleK(int ns){
		float Sk[][] = null;
		float Kg[][] = new float[nodes.size() * ns][nodes.size() *ns];  //Global Stiffness matrix
		//initiate global K
		for(int i=0; i<ns * nodes.size(); i++){
			for(int j=0; j<ns*nodes.size(); j++){
				Kg[i][j] = 0;
			}
		}
		for(int i=0; i<lines.size(); i++){  // i - element loop
			lineConnect lc = lines.get(i);
			if (ns==2)
				Sk = KTruss2D(lc);
			else if (ns==3){
				float K1[][] = KFrame2DLocal(lc);
				float T1[][] = TFrame2D(lc);
				// Global element stiffness is Tᵀ·K·T. Its four ns×ns blocks are scattered below
				// into the rows and columns of nodes j1 and j2.
				Sk = Arith.KmulK(Arith.KmulK(Arith.Transpose(T1), K1),T1);
			}
			
			//assemble DOF
			for(int ie=0; ie<ns; ie++) {
				for(int ig=0; ig<ns; ig++) {
					Kg[lc.j1*ns + ie][lc.j1*ns + ig] += Sk[ie][ig];
					Kg[lc.j2*ns + ie][lc.j2*ns + ig] += Sk[ie+ns][ig+ns];
					Kg[lc.j2*ns + ie][lc.j1*ns + ig] += Sk[ie+ns][ig];
					Kg[lc.j1*ns + ie][lc.j2*ns + ig] += Sk[ie][ig+ns];
				}
			}			
		}
		
		K=Kg;
		return K;
	}
	
	/*
	 * AssembleF Assemble Force Vector 
	 */
	float[] AssembleF(int ns){
		int ne = objs.size();  //number of objects
		int fe = 0;
		float Fe[] = null;
		NodeProp np = null;
		F = new float[ns * nodes.size()];
		for(int i=0; i<nodes.size() * ns; i++){
			F[i] = 0;  //Initialize force vector
		}
		//loop for nodes
		for(int i=0; i< ne; i++) {
			DNode dn1 = objs.get(i);
			String sn = dn1.getClass().getSimpleName();
			if(sn.endsWith("DNode")){//Nodes
				np = (NodeProp) dn1.GetProp();
				if(np != null) {
					//Loop for ns for force term
					fe = SearchNodes(dn1);
					// A node where no line ends has no DOFs, so its loads are left out.
					if (fe < 0)
						continue;
					for(int j=0; j<ns; j++) {
						F[fe*ns + j] += np.F[j];
					}
				}
			}
		}
		//loop for members
		ne = lines.size();
		//Assemble fixed node force
		for(int i=0; i<ne; i++){  // i - element loop
			lineConnect lc = lines.get(i);
			if (ns==2)
				Fe = FTruss2D(lc);
			else if (ns==3) {
				Fe = FFrame2DLocal(lc);
				float T1[][] = TFrame2D(lc);
				// Fixed-end forces are computed in local axes and rotated to global axes with Tᵀ
				// before assembly.
				Fe = Arith.KmulD(Arith.Transpose(T1), Fe);
			}			
			//assemble DOF
			for(int ie=0; ie<ns; ie++) {
					F[lc.j1 * ns + ie] += Fe[ie];
					F[lc.j2 * ns + ie] += Fe[ie + ns];
			}	
		}
		
		return F;
	}
	
	/**
	 * Imposes supports on Kin in place and returns the modified load vector. Bit j of np.res marks
	 * DOF j as restrained, so res = 5 fixes DOFs 0 and 2. Each restrained DOF moves its known
	 * displacement to the right-hand side, then its row and column are zeroed with 1 on the
	 * diagonal, so the solve returns exactly np.Disp[j] there.
	 */
	float[] modifyK(float Kin[][], float Fin[], int ns ){
		int i=-1, j=-1, k=-1;
		int e=0;
		int no = objs.size();  //number objects
		DNode dn; 
		NodeProp np;
		int[] ds = {1, 2, 4, 8, 16, 32}; // bit masks of the six DOFs
		float Fout[] = new float[ns * nodes.size()];
		for(i=0; i<ns * nodes.size(); i++){
			Fout[i] = Fin[i];  //Initialize force vector
		}
		for(i=0; i< no; i++) {
			dn = objs.get(i);
			String sn = dn.getClass().getSimpleName();
			if(sn.endsWith("DNode")){//Nodes
				np = (NodeProp) dn.GetProp();
				if(np != null) {
					//Loop for ns for force term
					e = SearchNodes(dn);
					// A node where no line ends has no DOFs, so its supports are left out.
					if (e < 0)
						continue;
					for(j=0; j<ns; j++) {
						if((np.res & ds[j]) > 0) {
							// restrained DOF
							for(k=0; k<ns*nodes.size(); k++){
								if(k==e*ns+j){
									Fout[k] = np.Disp[j];									
								}
								else {
									// This must read column e*ns+j before the next line zeroes it.
									// Otherwise the prescribed displacement would be lost from the
									// other equations.
									Fout[k] = Fout[k] - Kin[k][e*ns+j] * np.Disp[j];
								} 
								Kin[k][e*ns+j] = Kin[e*ns+j][k] = 0;
							}
							Kin[e*ns+j][e*ns+j] = 1;
						}
						// Spring stiffness is added to free DOFs only, so a restrained DOF keeps 1
						// on its diagonal and takes exactly its prescribed displacement.
						else if(np.Sk[j] != 0) { //May need modification for 3D
							Kin[e*ns+j][e*ns+j] += np.Sk[j];
						}
					}
				}
			}
		}
		return Fout;
	}

	// Save results for DEBUG purpose
	public void Save(String datadir, String fname) {
		FileWriter mWriter = null;
		try {
			File mFile = new File(datadir, fname);
			mWriter = new FileWriter(mFile);
			int  ns = nodes.size();
			// The DOF count assumes 2 per node, as for a truss.
			int  ndof = 2*ns;  //number of DOF
			GPoint gp;
			mWriter.write("\r\n");

			for (int i=0; i<ns; i++){
				gp = nodes.get(i);
				mWriter.write(String.format("%3d %+8.2f, %+8.2f, %+6.2f",
						i, gp.getX(), gp.getY(), gp.getZ()));
				mWriter.write("\r\n");
			}
			mWriter.write("\r\n");
			ns = lines.size();
			for(int i=0; i<ns; i++){
				lineConnect lc = lines.get(i);
				mWriter.write(i + " " + lc.ln + ", " + lc.j1 + ", " + lc.j2 + " ");
				LineProp lp = (LineProp) ((Line) objs.get(lc.ln)).GetProp();
				if (lp!=null){
					mWriter.write("E= " + lp.E + " A= " + lp.A);
				}
				mWriter.write("\r\n");
			}
			mWriter.write("\r\n");
			for(int i=0; i<ndof; i++){
				mWriter.write(String.format(" %+6.4f > %+6.4f > %+6.4f",
						       F[i], Disp[i], Reaction[i]));
				mWriter.write("\r\n");
			}
			mWriter.write("\r\n");
			ns = lines.size();
			for(int i=0; i<ns; i++){
				lineConnect lc = lines.get(i);
				mWriter.write(String.format("%3d %3d %+6.4f", i, 
						      lc.ln, eForce[i][0]));
				mWriter.write("\r\n");
			}
			mWriter.write("\r\n");
			mWriter.close();
		} catch (IOException e) {

		} finally {
			try {
				if (mWriter != null)
					mWriter.close();
			} catch (IOException e) {
			}
		}
	}
	// Save results in Html format
	public boolean SaveHtml(String datadir, String fname, int ns) {
		Time mTime = new Time(Time.getCurrentTimezone());
		mTime.setToNow();
		// Creation time shown at the top of the HTML result.
		String tstr = mTime.format("%Y-%m-%d-%k:%M:%S");
		FileWriter mWriter = null;
		try {
			File mFile = new File(datadir, fname);
			mWriter = new FileWriter(mFile);
			int  i,k;
			int  ns1 = nodes.size();   //number of nodes
			int  ndof = ns1 * ns;   //number of DOF
			GPoint gp;
			mWriter.write("\r\n");
			// write the header
			mWriter.write("<p>Time of creation:"+tstr+"\r\n</p>");
			// write tab
			String[] sA = {"Node","Connectivity","Result","ElementForces"};
			String[] sB = {"Node","Connectivity","Result","Element Forces"};
			mWriter.write(htmlString.tabHtmlDiv(sA,sB));
			//write node table
			mWriter.write("<div id=\"Node\" class=\"tabcontent\">"+"<table class=\"zebra\">"+"<caption>Node Data</caption>"+"<thead><tr>");
			mWriter.write("<th>Node No.</th>");
			mWriter.write("<th>X</th><th>Y</th><th>Z</th>");
			mWriter.write("</tr></thead><tbody>");
			for (i=0; i<ns1; i++){
				gp = nodes.get(i);
				mWriter.write(String.format("<tr><td>%3d</td><td>%+8.2f</td><td>%+8.2f</td><td>%+6.2f</td></tr>",
						              i,gp.getX(), gp.getY(), gp.getZ()));
				mWriter.write("\r\n");
			}
			mWriter.write("</tbody></table></div>");
			mWriter.write("\r\n");
			//write connectivity
			mWriter.write("<div id=\"Connectivity\" class=\"tabcontent\">"+"<table class=\"zebra\">" +"<caption>Connectivity Data</caption>"+"<thead><tr>");
			mWriter.write("<th>No.</th> ");
			mWriter.write("<th>ObjID</th><th>Start</th><th>End</th>");
			mWriter.write("<th>E</th><th>A</th>");
			mWriter.write("</tr></thead><tbody>");
			ns1 = lines.size();
			for(i=0; i<ns1; i++){
				lineConnect lc = lines.get(i);
				mWriter.write("<tr><td>" + i + "</td><td>" + lc.ln + "</td><td>" + lc.j1 + "</td><td>" + lc.j2 + "</td>");
				LineProp lp = (LineProp) ((Line) objs.get(lc.ln)).GetProp();
				if (lp!=null){
					mWriter.write("<td>" + lp.E + "</td><td>" + lp.A + "</td>");
				}
				mWriter.write("</tr>");
				mWriter.write("\r\n");
			}
			mWriter.write("</tbody></table></div>");
			mWriter.write("\r\n");
			//write Result
			mWriter.write("<div id=\"Result\" class=\"tabcontent\">"+"<table class=\"zebra\">"+"<caption>Primary Data</caption>" +"<thead><tr>");
			mWriter.write("<th>Node No.</th>");
			mWriter.write("<th>DOF No.</th>");
			mWriter.write("<th>F</th><th>Displacement</th><th>Reaction</th>");
			mWriter.write("</tr></thead><tbody>");
			for(i=0; i<ndof; i++){
					mWriter.write(String.format("<tr><td>%d</td><td>%d</td><td> %+6.4f</td><td> %+6.4f</td><td> %+6.4f</td></tr>",
						                          i/ns, i, F[i], Disp[i], Reaction[i]));
					mWriter.write("\r\n");
				}
			mWriter.write("</tbody></table></div>");
			mWriter.write("\r\n");
			//write element force
			mWriter.write("<div id=\"ElementForces\" class=\"tabcontent\">"+"<table class=\"zebra\">"+"<caption>Element Forces</caption>"+"<thead><tr>");
			mWriter.write("<th>No.</th>");
			mWriter.write("<th>ObjID</th><th>P1</th><th>V1</th><th>M1</th>");
			mWriter.write("<th>P2</th><th>V2</th><th>M2</th>");
			mWriter.write("</tr></thead><tbody>");
			ns1 = lines.size();
			for(i=0; i<ns1; i++){
				lineConnect lc = lines.get(i);
				mWriter.write(String.format("<tr><td>%3d</td><td>%3d</td>",
						                    i,lc.ln));
				// The truss writes one axial force per element, and the frame writes six local end
				// forces.
				if (ns==2) {
					mWriter.write(String.format("<td>%+6.4f</td>", eForce[i][0]));
				}
				else if (ns==3){
					for(k=0; k<ns*2; k++){
						mWriter.write(String.format("<td>%+6.4f</td>", eForce[i][k]));
					}
				}				
				mWriter.write(String.format("</tr>"));
				mWriter.write("\r\n");
			}
			mWriter.write("</tbody></table></div>");
			mWriter.write("\r\n");
			mWriter.close();
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (mWriter != null)
					mWriter.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	public void writeObject (ObjectOutputStream os) throws IOException {
	}

	public void readObject (ObjectInputStream is) throws IOException, ClassNotFoundException {
	}

}
