/*
 * Shows a model of nodes and lines in an Android View, lets the user pan, zoom, pick points and
 * run editing commands, and moves the model to and from files and dialogs. DoCmd picks a mode, a
 * command id and a point count. onTouchEvent maps each touch through the inverted view matrix, the
 * Y0 flip and the chosen plane into a 3D point, snaps it and stores it in coords. finishcmd then
 * either commits the command to frame or, during onDraw, draws it as a preview. SetTViews must run
 * before touches or commands, because they write status text to the views it supplies.
 */
package Draw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Print.ViewPrintAdapter;
import com.velrotia.frame2d.LForceView;
import com.velrotia.frame2d.MainActivity;
import com.velrotia.frame2d.R;

import dobj.DNode;
import dobj.Line;
import dobj.LineProp;
import dobj.NodeProp;
import dobj.Rectangle;
import dobj.collect.Objs;

import html.htmlString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import math.Geom;
import math.MathMod;

/**
 * Owns the model, the view transform and the input state of the command in progress. The dialog
 * listeners at the end are inner classes, so they reach frame, getContext and invalidate of this
 * view.
 */
public class Draw2D extends View{

	public Paint mPaint;
	/**
	 * Built in the constructor as a copy of mPaint's settings; DrawCursor passes it to finishcmd
	 * to draw the rubber-band preview.
	 */
	public Paint mPaintGray;
	public MaskFilter mEmboss;
	public MaskFilter mBlur;
    /**
     * The model that every command reads and edits. onFileOpen replaces this reference with a
     * freshly read object, so code should read the field each time rather than keep an old
     * reference.
     */
    public Objs frame;
    
	// These matrices are used to transform between screen and world coordinates
	Matrix matrix = new Matrix();
	/**
	 * matrix maps world coordinates to screen pixels. savedMatrix is a snapshot taken when a pan
	 * or pinch starts, and each MOVE rebuilds matrix from it, so the total drag or scale is
	 * measured from the gesture start instead of adding up per event.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * Inverse of matrix, used to turn screen pixels into world units. Touch handlers and DrawGrid
	 * call matrix.invert just before use, so it follows the current matrix.
	 */
	Matrix mInverse = new Matrix();
	
	/**
	 * Holds one of NONE, PAN, ZOOM, EDIT or INPUT; onTouchEvent branches on it and DoCmd and the
	 * gestures change it.
	 */
	public int mode = NONE;

	// these PointFs will be used to perform various intermediate calculations
	PointF cursor = new PointF();
	/**
	 * Touch-down position with ox added and oy subtracted; PAN measures its drag from here.
	 */
	PointF start = new PointF();
	/**
	 * Midpoint of the two fingers in screen pixels when a pinch starts; the pinch scales about
	 * this point.
	 */
	PointF mid = new PointF();
	/**
	 * Finger spacing at pinch start. A MOVE at spacing newDist scales by newDist / oldDist, so
	 * going from 100 px to 150 px gives 1.5.
	 */
	float oldDist = 1f;
	/**
	 * Chooses the drawing plane; DrawOrigin labels 0 as X-Y, 1 as X-Z and 2 as Y-Z. updateFromPref
	 * overwrites this initial value in the constructor.
	 */
	int plane=2;
	/**
	 * Out-of-plane coordinate given to every point picked on screen, and passed to drawing and hit
	 * tests.
	 */
	float depth=15;
	
	/**
	 * Packed x, y, z triples, with point i at indexes 3*i to 3*i+2. With at most two points per
	 * command, touch handling writes up to triple 3 (floats 9 to 11), which fits in 20.
	 */
	float[] coords = new float[20];
	/**
	 * Number of points fixed by ACTION_UP so far in the current command.
	 */
	int pointCount = 0;
	/**
	 * Points the current command needs. DoCmd sets 1 for a node, 2 for line, window, move and
	 * copy, and 0 for pan and select.
	 */
	int pointsRequired = 4;

	public static final int LFORCE = 9999;
	
// These are the modes that the application is allowed to perform
	static final int NONE = 0;
	static final int PAN = 1;
	static final int ZOOM = 2;
	static final int EDIT = 3;
	/**
	 * In INPUT mode touches collect points for the command in cmd instead of moving the view.
	 */
	static final int INPUT = 4;
	
	Paint mGridLinePaint = new Paint();
	Paint mSnapPaint = new Paint();
	Paint mLinePaintCrossHairs = new Paint();
	/**
	 * Command that finishcmd completes, one of the *_CMD_ID values below; only DoCmd sets it.
	 */
	private int cmd = 0;
	private boolean startedpoint = false;
	/**
	 * Baseline for the y flip. Points are drawn at Y0 - y, so world y grows upward on screen, and
	 * DrawGrid anchors a grid row at world y = Y0.
	 */
	public float Y0 = 800;
	private int BackgroundColor;
	private static final int DRAW_NODE_CMD_ID = 1;
	private static final int DRAW_LINE_CMD_ID = 2;
	private static final int EDIT_MOVE_CMD_ID = 3;
	private static final int EDIT_COPY_CMD_ID = 4;
	private static final int EDIT_SELW_CMD_ID = 5;

	/**
	 * Bit flags returned by the last snap. They choose the marker in DrawSnap and the label in
	 * ShowSnapInfo, and a new INPUT command resets them to 0.
	 */
	private int SnapHit = 0;	
	/**
	 * Static, so it holds the context of the most recently built Draw2D and is shared by every
	 * instance.
	 */
	private static Context sContext = null;
    /**
     * Powers of two, so they can be OR-ed into snapmode and tested with &.
     */
    public static final int SNAP_GRID = 1;
    public static final int SNAP_END = 2;
    public static final int SNAP_MID = 4;
    public static final int SNAP_CENTER = 8;
    public static final int SNAP_INT = 16;

	/**
	 * With starttime and oldtime, decides double taps: a DOWN within 300 ms of the last counted
	 * DOWN, while this flag is set, is a double tap.
	 */
	boolean firstTouch = false;
	long starttime = 0;
	/**
	 * Default mask 1 | 2 | 4 | 16 = 23: every snap except center.
	 */
	public int snapmode = SNAP_GRID | SNAP_END | SNAP_MID | SNAP_INT;
	public boolean showgrid = true;
	/**
	 * Grid spacing in world units; updateFromPref replaces these values from the XSpac and YSpac
	 * settings.
	 */
	public int xgrid = 50;
	public int ygrid = 50;
	/**
	 * Screen offsets added to touch x and subtracted from touch y before mapping to world
	 * coordinates; updateFromPref replaces these defaults.
	 */
	public float ox = 0;
	public float oy = 300;

	/**
	 * Status views set by SetTViews; they stay null until then.
	 */
	private TextView head;
	private TextView foot;
	private TextView head_right;

	/**
	 * Sends this view to the system print service through ViewPrintAdapter, using the context kept
	 * by the constructor.
	 */
	public void printPDF() 
	{
	    // Get a PrintManager instance
	    PrintManager printManager = (PrintManager) Draw2D.getAppContext().getSystemService(Context.PRINT_SERVICE);
	 
	    // Set job name, which will be displayed in the print queue
	    String jobName = "SSLApp" + " printing pdf";
	     
	    // Start a print job, passing in a PrintDocumentAdapter implementation
	    // to handle the generation of a print document
	    printManager.print(jobName,
	        new ViewPrintAdapter(Draw2D.getAppContext(), this), 
	        null);
	}
	
	/**
	 * Returns null until a Draw2D has been built.
	 */
	public static Context getAppContext()
	{
		return sContext;
	}

	/**
	 * Sets up paints and the start transform, then loads settings last, so the stored offsets,
	 * grid, plane and depth replace the field defaults.
	 */
	public Draw2D(Context context) {
		
		super(context);

		Draw2D.sContext = context;
		
		// The view must take focus for onKeyDown to receive D-pad keys.
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		mLinePaintCrossHairs.setColor(Color.GREEN);
		mLinePaintCrossHairs.setStrokeWidth(1);
		mLinePaintCrossHairs.setStyle(Paint.Style.STROKE);
		mLinePaintCrossHairs.setAntiAlias(true);

		mGridLinePaint.setColor(Color.GRAY);
		mGridLinePaint.setStrokeWidth(1);
		mGridLinePaint.setStyle(Paint.Style.STROKE);
		mGridLinePaint.setAntiAlias(true);

		BackgroundColor = Color.rgb(0, 60, 150);

		mSnapPaint.setColor(Color.GREEN);
		mSnapPaint.setStrokeWidth(2);
		mSnapPaint.setStyle(Paint.Style.STROKE);
		mSnapPaint.setAntiAlias(true);

		// preTranslate applies the shift before the scale, so world (0, 0) maps to 0.8 * (0 + 20)
		// = 16 on each axis, and the inverse is built to match.
		matrix.setScale(0.8f,0.8f);
		matrix.preTranslate(20,20);
		matrix.invert(mInverse);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(1);

		mPaintGray = new Paint(mPaint);
		
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1, }, 0.4f, 6, 3.5f);

		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		
		frame = new Objs();
		
		updateFromPref();
	}

    static long oldtime = 0;
    

	/**
	 * commit writes synchronously. Only offsets, grid visibility and plane are written; spacing
	 * and depth keep whatever the settings hold.
	 */
	public void updateToPref() {
		final SharedPreferences pref =
		    PreferenceManager.getDefaultSharedPreferences(getContext());
		  SharedPreferences.Editor editor = pref.edit();
		  // Saved as text, as the settings screen saves them and updateFromPref reads them.
		  editor.putString("Xoff", Float.toString(this.ox));
		  editor.putString("Yoff", Float.toString(this.oy));
		  editor.putBoolean("Grid", this.showgrid);
		  editor.putString("Plane", Integer.toString(this.plane));
		  editor.commit();
	}
	
	/**
	 * Each numeric value is stored as text and parsed here. A stored value that does not parse
	 * throws NumberFormatException out of this method, and so out of the constructor. Missing keys
	 * fall back to offsets 0 and 400, spacing 50, plane 0 and depth 0.
	 */
	public void updateFromPref() {
	final SharedPreferences pref =
		    PreferenceManager.getDefaultSharedPreferences(getContext());
		this.ox = Float.valueOf(pref.getString("Xoff", "0"));
		this.oy = Float.valueOf(pref.getString("Yoff", "400"));
		this.xgrid = Integer.valueOf(pref.getString("XSpac", "50"));
		this.ygrid = Integer.valueOf(pref.getString("YSpac", "50"));
		this.showgrid =  pref.getBoolean("Grid", true);
		this.plane = Integer.valueOf(pref.getString("Plane", "0"));
		this.depth = Float.valueOf(pref.getString("Depth", "0"));
		
	}
	
    /**
     * Keeps the three status views and writes their initial captions.
     */
    public void SetTViews(TextView head, TextView foot, TextView head_right)
    {
    	this.head = head;
    	this.foot = foot;
    	this.head_right = head_right;
		this.foot.setText("Cmd info");
		this.head.setText("Mode");
		this.head_right.setText("Snap");
    }

	/**
	 * Order matters: background and grid are drawn in screen pixels, because DrawGrid maps its own
	 * points. concat then switches to world coordinates for the preview, origin and model, and
	 * restore undoes that for the next frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		canvas.save();

		// A new paint each frame; it is recoloured magenta and reused for the picked-point
		// circles.
		Paint background = new Paint();
		background.setStyle(Paint.Style.FILL);
		background.setColor(this.BackgroundColor);
		canvas.drawPaint (background);
		
		if (this.showgrid)
			DrawGrid(canvas, this.getgridx(), this.getgridy());
		// From here on, drawing coordinates are world units.
		canvas.concat(matrix);
		
		// Preview only while a command still needs points. Once the count is reached, the next
		// DOWN resets it.
		if (mode == INPUT && pointCount < pointsRequired)
		{
			background.setColor(Color.MAGENTA);
			DrawCursor(canvas, background);
			// Triple pointCount is the point under the finger; it is mapped into the plane and
			// marked with the snap symbol.
			float[] gpoint = Geom.Real2Plane(coords[3*pointCount], coords[3*pointCount+1], coords[3*pointCount+2], this.plane);
			DrawSnap(canvas, gpoint[0], gpoint[1]);
		}

		DrawOrigin(canvas, mLinePaintCrossHairs);
		frame.DrawAll(canvas, mPaint, this.plane, this.depth);
		canvas.restore();
	}

	int getgridx()
	{
		return this.xgrid;
	}

	int getgridy()
	{
		return this.ygrid;
	}
	
	/**
	 * Maps the world anchor (0, Y0) and one cell step through matrix to get the screen start and
	 * cell size, then draws lines outward to each edge. With the start matrix, Y0 800 and spacing
	 * 50, (0, 800) maps to (16, 656) and (50, 850) to (56, 696), so cells are 40 px. The loops
	 * advance only by these steps, so spacing must map to a positive pixel step.
	 */
	protected void DrawGrid(Canvas canvas, float unitx, float unity) {
		
		float w = this.getWidth();
		float h = this.getHeight();
		float[] grid = new float[10];
		float horz;
		float vert;
		
		horz = Y0;
		vert = 0f;
 
		// Keeps mInverse in step with matrix for DrawSnap, DrawCursor and DrawOrigin later in the
		// same frame.
		matrix.invert(mInverse);
		grid[0] = 0;
		grid[1] = horz;
		grid[2] = unitx;
		grid[3] = horz + unity;
		matrix.mapPoints(grid);

		float xstart = grid[0];
		float ystart = grid[1];
		unitx = grid[2] - xstart;
		unity = grid[3] - ystart;

		/* Horizontal grid */
		for (float y = ystart; !(y >= h); y += unity)
			canvas.drawLine(0, y, w, y, mGridLinePaint);

		// Starts one step above ystart, so the line at ystart is not drawn twice.
		for (float y = ystart - unity; !(y <= 0); y -= unity)
			canvas.drawLine(0, y, w, y, mGridLinePaint);

		/* Vertical grid */
		for (float x = xstart; !(x >= w); x += unitx)
			canvas.drawLine(x, vert, x, h, mGridLinePaint);

		// Likewise starts one step left of xstart.
		for (float x = xstart - unitx; !(x <= 0); x -= unitx)
			canvas.drawLine(x, vert, x, h, mGridLinePaint);

	}

    /**
     * Draws the snap marker at world (x, Y0 - y), sized to 10 screen pixels. Each set bit adds its
     * own shape: a square for end or grid, a triangle for mid, a circle for center and an X for
     * intersection. No bits draws an X inside a circle.
     */
    protected void DrawSnap(Canvas canvas, float x, float y) {
    	
    	int size = 10;

    	// mapVectors ignores translation, so only the zoom scales the size. At scale 0.8, 10 px
    	// becomes 12.5 world units.
    	float[] vect = { size, size };
    	
		/*
		 * invert transform, from matrix to world coordinate
		 */
		mInverse.mapVectors(vect);
		float sizex = vect[0];
		float sizey = vect[1];

	// Hit Snap points
        if (SnapHit > 0)
        {
        	if ((SnapHit  & SNAP_END) > 0 || (SnapHit  & SNAP_GRID) > 0)
        	{
            	canvas.drawLine(x - sizex, Y0 - y - sizey, x - sizex, Y0 - y + sizey, mSnapPaint);
               	canvas.drawLine(x - sizex, Y0 - y + sizey, x + sizex, Y0 - y + sizey, mSnapPaint);
               	canvas.drawLine(x + sizex, Y0 - y + sizey, x + sizex, Y0 - y - sizey, mSnapPaint);
               	canvas.drawLine(x + sizex, Y0 - y - sizey, x - sizex, Y0 - y - sizey, mSnapPaint);
        	}
        	if ((SnapHit  & SNAP_MID) > 0)
        	{
            	canvas.drawLine(x - sizex/2, Y0 - y - sizey/3, x, Y0 - y + 2*sizey/3, mSnapPaint);
               	canvas.drawLine(x + sizex/2, Y0 - y - sizey/3, x, Y0 - y + 2*sizey/3, mSnapPaint);
               	canvas.drawLine(x - sizex/2, Y0 - y - sizey/3, x + sizex/2, Y0 - y - sizey/3, mSnapPaint);
        	}
        	if ((SnapHit  & SNAP_CENTER) > 0)
        	{
        		canvas.drawCircle(x, Y0 - y, sizex, mSnapPaint);
        	}
        	if ((SnapHit  & SNAP_INT) > 0)
        	{
        		canvas.drawLine(x - sizex, Y0 - y - sizey, x + sizex, Y0 - y + sizey, mSnapPaint);
               	canvas.drawLine(x - sizex, Y0 - y + sizey, x + sizex, Y0 - y - sizey, mSnapPaint);
               	
        	}
        }
        else
        {
        	canvas.drawLine(x - sizex, Y0 - y - sizey, x + sizex, Y0 - y + sizey, mSnapPaint);
           	canvas.drawLine(x - sizex, Y0 - y + sizey, x + sizex, Y0 - y - sizey, mSnapPaint);
        	canvas.drawCircle(x, Y0 - y, sizey, mSnapPaint);
        }
    }
    
	/**
	 * Writes triple i into cd; the caller must size cd so that 3*i+2 is in range.
	 */
	private static void setXYZ(float[] cd, int i, float x, float y, float z) {
		cd[3 * i + 0] = x;
		cd[3 * i + 1] = y;
		cd[3 * i + 2] = z;
	}

	/**
	 * Circles each fixed point with a 10 px radius, then has finishcmd draw the shape from coords
	 * in preview mode. It expects the canvas already concatenated with matrix.
	 */
	private void DrawCursor(Canvas canvas, Paint pn) {
		
			float sizex = mInverse.mapRadius(10);
			for(int i = 0; i< pointCount; i++)
			{
				float[] gpoint = Geom.Real2Plane(coords[3*i + 0], coords[3*i + 1], coords[3*i + 2], this.plane);
				canvas.drawCircle(gpoint[0], Y0 - gpoint[1], sizex, pn);
			}
			// With no fixed point there is nothing to connect, so no preview shape is drawn.
			if (pointCount > 0)
				finishcmd(true, canvas, mPaintGray);

	}

	/**
	 * Draws axes 100 screen px long at world (0, Y0), each with a second line that forms a thin
	 * arrow, plus letters naming the two axes of the current plane.
	 */
	private void DrawOrigin(Canvas canvas, Paint pn) {
		float size = mInverse.mapRadius(100);
		float size1;
		float textsize = pn.getTextSize();
		
		size1 = size/4;
		// Letters are a quarter of the axis length. The paint's text size is saved first and
		// restored before drawing the lines.
		pn.setTextSize(size1);
		switch(this.plane)
		{
		case 0:
			canvas.drawText("X", 0, 1, size, Y0, pn);
			canvas.drawText("Y", 0, 1, 0, Y0 - size, pn);
			break;
		case 1:
			canvas.drawText("X", 0, 1, size, Y0, pn);
			canvas.drawText("Z", 0, 1, 0, Y0 - size, pn);
			break;
		case 2:
			canvas.drawText("Y", 0, 1, size, Y0, pn);
			canvas.drawText("Z", 0, 1, 0, Y0 - size, pn);
			break;
		// Any other plane value draws the axes without letters.
		default:		
		}
		pn.setTextSize(textsize);
		canvas.drawLine(0, Y0 - 0, size, Y0 - 0, pn);
		canvas.drawLine(0, Y0 - size/4, size, Y0 - 0, pn);
		canvas.drawLine(0, Y0 - 0, 0, Y0 - size, pn);
		canvas.drawLine(size/4, Y0 - 0, 0, Y0 - size, pn);
	}

	/**
	 * Always consumes the event and redraws at the end. INPUT points are found by adding ox,
	 * subtracting oy, mapping through mInverse, flipping y about Y0 and converting with
	 * Geom.Plane2Real at the current depth.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		// mapPoints transforms every x, y pair in this array, including the pair formed by slots 2
		// and 3, so slot 2 is set back to depth after each mapping.
		float[] pntd = new float[10];

		// ACTION_MASK removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			starttime = System.currentTimeMillis();
			// Example: a counted DOWN at 1000 ms sets firstTouch; a DOWN at 1200 ms is 200 ms
			// later, so it is a double tap and clears firstTouch, so a third quick tap starts
			// over.
			if (!firstTouch || (starttime - oldtime) > 300)
			{
				firstTouch = true;
				oldtime = starttime;
	        	// MOVE applies the same offsets, so they cancel out of the pan distance.
	        	start.set(event.getX() + this.ox, event.getY() - this.oy);
	           	cursor.set(event.getX() + this.ox, event.getY() - this.oy);
				if (mode == INPUT) {
					// Only a node command leaves pointCount equal to pointsRequired after
					// committing; line chaining sets it to 1 and the edit commands set it to 0.
					if (pointCount >= pointsRequired) {
						pointCount = 0;
						SnapHit = 0;
					}
				} else if (mode == EDIT) {
					// Here the raw touch point is mapped without the ox and oy offsets that INPUT
					// applies.
					setXYZ(pntd, 0, event.getX(), event.getY(), 0);
					/*
					 * invert the Matrix transform, from matrix to world
					 * coordinate
					 */
					matrix.invert(mInverse);
					/* transform the point to get the point in world coordinate */
					mInverse.mapPoints(pntd);
					pntd[2] = this.depth;
					CheckHit(pntd[0], (Y0 - pntd[1]), this.plane, this.depth);
					invalidate();
					break;
				} else
				{
	       			// NONE, PAN or ZOOM starts a one-finger pan from a snapshot of the current
	       			// matrix.
	       			savedMatrix.set(matrix);
	       			mode = PAN;
	   				head.setText("Pan");
				}
			}
			else
			{
				// A double tap opens the object under the finger and leaves the mode unchanged.
				firstTouch = false;
				oldtime = starttime;
				onDoubleTap(event.getX(), event.getY());
			}
			break;
		// On lift, the point is fixed as triple pointCount. The next two triples are seeded from
		// it so the following preview starts at zero length, and reaching the count commits the
		// command.
		case MotionEvent.ACTION_UP:
			if (mode == INPUT) {
				setXYZ(pntd, 0, event.getX() + this.ox, event.getY() -  this.oy, 0);
				matrix.invert(mInverse);
				mInverse.mapPoints(pntd);
				// Flips screen-down y into world-up y about Y0.
				pntd[1] = (Y0 - pntd[1]);
				pntd[2] = this.depth;
	
				float[] gpoint = Geom.Plane2Real(pntd[0], pntd[1], this.plane, this.depth);
				
				// SnapPoint may rewrite gpoint in place (its grid branch does), so the stored
				// point is the snapped one.
				if (this.snapmode > 0) {
					SnapHit = SnapPoint(gpoint, this.snapmode);
					ShowSnapInfo(gpoint);
				}
				setXYZ(coords, pointCount, gpoint[0], gpoint[1], gpoint[2]);
				pointCount++;
				// This triple gets depth as its third value, while the triple after it gets
				// gpoint[2].
				setXYZ(coords, pointCount, gpoint[0], gpoint[1], pntd[2]);
				setXYZ(coords, pointCount+1, gpoint[0], gpoint[1], gpoint[2]);
				if (pointCount == pointsRequired)
					finishcmd(false, null, null);
			}
			break;
		// In INPUT, the moving point fills triple pointCount and the two after it. For a line with
		// one point fixed, triples 1 to 3 follow the finger and the preview runs from triple 0 to
		// triple 1.
		case MotionEvent.ACTION_MOVE:
        	cursor.set(event.getX() + this.ox, event.getY() - this.oy);
       		if (mode == INPUT && pointCount < pointsRequired)
       		{
				setXYZ(pntd, 0, event.getX() + this.ox, event.getY() -  this.oy, this.depth);
				matrix.invert(mInverse);
				mInverse.mapPoints(pntd);
				pntd[1] = (Y0 - pntd[1]);
				pntd[2] = this.depth;
				float[] gpoint = Geom.Plane2Real(pntd[0], pntd[1], this.plane, this.depth);
				if (this.snapmode > 0) {
					SnapHit = SnapPoint(gpoint, this.snapmode);
					ShowSnapInfo(gpoint);
				}
				
				
				setXYZ(coords, pointCount, gpoint[0], gpoint[1], gpoint[2]);
				setXYZ(coords, pointCount + 1, gpoint[0], gpoint[1], gpoint[2]);
				setXYZ(coords, pointCount + 2, gpoint[0], gpoint[1], gpoint[2]);
       		}
			// postTranslate applies the drag after the saved transform, so the view moves by the
			// finger's pixel distance at any zoom.
			if (mode == PAN) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() +  this.ox - start.x, event.getY() -  this.oy - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Spacings of 10 px or less are ignored, so nearly touching fingers cannot give a
				// huge or zero scale.
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		// Lifting one of two fingers ends a pan or pinch. EDIT and INPUT keep their mode, so the
		// command continues.
		case MotionEvent.ACTION_POINTER_UP:
			if (mode != EDIT && mode != INPUT)
	   			mode = NONE;
			break;
		// In EDIT, the newest pointer is mapped to world coordinates and handed to touch_start. In
		// other modes except INPUT, a second finger starts a pinch.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (mode == EDIT) {
				int pointerRemoved = event.getPointerCount() - 1;
				int x = event.findPointerIndex(pointerRemoved);
				int y = event.findPointerIndex(pointerRemoved);
				setXYZ(pntd, 0, event.getX(x), event.getY(y), 0);
				/*
				 * invert the Matrix transform, from matrix to world coordinate
				 */
				matrix.invert(mInverse);
				/*
				 * transform the point to get the point in world coordinate
				 */
				mInverse.mapPoints(pntd);
				touch_start(pntd[0], pntd[1], 1);
				invalidate();
			} else if (mode != INPUT){
				oldDist = spacing(event);
				if (oldDist > 10f) {
	       			savedMatrix.set(matrix);
	       			midPoint(mid, event);
	       			mode = ZOOM;
	       			head.setText("Zoom");
				}
			}
			break;
		}
		// Every event, handled or not, triggers a redraw.
		invalidate();
		return true;
	}
	
	/**
	 * Hit-tests the tapped world point. A node only updates the status text; any other hit is
	 * treated as a Line and opens LForceView with a chart script and an HTML summary.
	 */
	private void onDoubleTap(float x, float y) {
		
		// Four floats are two x, y pairs for mapPoints; slot 2 is then set to depth.
		float[] pntd = new float[4];
		setXYZ(pntd, 0, x, y, 0);
		/*
		 * invert the Matrix transform, from matrix to world coordinate
		 */
		matrix.invert(mInverse);
		/*
		 * transform the point to get the point in world coordinate
		 */
		mInverse.mapPoints(pntd);
		pntd[2] = this.depth;
		DNode o = frame.HitObj(pntd[0], (Y0 - pntd[1]), this.plane, this.depth);
	    if (o != null)
	    {
	    	// Decides by class-name suffix; every other hit is cast to Line below.
	    	if (o.getClass().getSimpleName().endsWith("DNode"))
	    	{
	    		foot.setText("Node is selected");		                	
	    	}
	    	else
	    	{
	    		String xfer = "";
	    		String data;
	            float[] lforce = { 0, 0, 0, 0, 0, 0 };

	    		// lforce stays zero and the chart script stays empty unless a solver exists and
	    		// MathMod reports a successful run.
	    		if (frame.femsolv != null && MathMod.successfullrun) {
	    			frame.femsolv.RetrieveLForce(o, lforce, 3);
	    			xfer = this.ChartScript((Line)o, lforce);
	    		}
	    		data = lineHtml((Line)o, lforce);
	
	        	Intent intent = new Intent(MainActivity.getAppContext(), LForceView.class);
	        	intent.putExtra("FNAME", "");
	        	intent.putExtra("PATH", "");
	        	intent.putExtra("CODE", xfer);
	        	intent.putExtra("DATA", data);
	        	
	        	// Starting an activity from a context that is not an Activity requires
	        	// FLAG_ACTIVITY_NEW_TASK.
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	MainActivity.getAppContext().startActivity(intent);
	    		foot.setText("Line is selected");
			}
		}		
	}

	/**
	 * Passes the point to the model, which decides what a hit selects.
	 */
	private void CheckHit(float x, float y, int plane, float depth)
	{
		frame.CheckHit(x, y, plane, depth);
	}
	
	/**
	 * Returns snap flags: 0 when mode is 0 or less, otherwise the model's result. When the model
	 * finds nothing, the grid is shown and the grid bit is set, the result is SNAP_GRID whether or
	 * not a grid corner is hit.
	 */
	private int SnapPoint(float[] gpoint, int mode)
	{
		int hitmode = 1;
		
		if (mode > 0)
		{
			hitmode = frame.SnapPoint(gpoint, mode);
			if (hitmode <= 0 ) 
			{
				// Builds the four corners of the grid cell around the in-plane point. With spacing
				// 50 and point (73, 121), the corners are (50, 100), (50, 150), (100, 100) and
				// (100, 150).
				if (this.showgrid && (mode & SNAP_GRID) > 0)
				{
					hitmode = 1;
					/*grid snap snap */
					float[] pnt1 = Geom.Real2Plane(gpoint[0], gpoint[1], gpoint[2], this.plane);
			    	// floor and ceil give the same value when the point lies exactly on a grid
			    	// line.
			    	float x1 = (float) Math.floor(pnt1[0]/this.getgridx())*this.getgridx();
			       	float x2 = (float) Math.ceil(pnt1[0]/this.getgridx())*this.getgridx();
			        float y1 = (float) Math.floor(pnt1[1]/this.getgridy())*this.getgridy();
			       	float y2 = (float) Math.ceil(pnt1[1]/this.getgridy())*this.getgridy();
			        DNode[] pline = {new DNode(x1, y1, depth), new DNode(x1, y2, depth), new DNode(x2, y1, depth), new DNode(x2, y2, depth)};
	
			        for (int i = 0; i< 4; i++)
			        {
			        	// On the first corner that reports a hit, pnt1 is converted back to 3D and
			        	// written into gpoint, so any change the corner's SnapPoint makes to pnt1
			        	// reaches the caller.
			        	if (pline[i].SnapPoint(pnt1, mode|SNAP_END) > 0)
			        	{
			        		float[] pnt2 = Geom.Plane2Real(pnt1[0], pnt1[1], this.plane, this.depth);
			        		setXYZ(gpoint, 0, pnt2[0], pnt2[1], pnt2[2]);
			        		break;
			        	}
			        }
				}
			}
		}
		else
			hitmode = 0;
	    return hitmode;
	}
		
	/**
	 * Shows the point as [x:y:z] in head_right. Only a single flag earns a label; a combination
	 * such as 2 | 4 = 6 falls to default and shows the coordinates alone.
	 */
	private void ShowSnapInfo(float[] gpoint) {		
		String text = (gpoint[0] + ":" + gpoint[1] + ":" + gpoint[2]);
		String texta =  "[" + text +"]";
		
		switch(SnapHit)
		{
		case SNAP_GRID:
			head_right.setText( "Grid point:" + texta);
			break;
		case SNAP_END:
			head_right.setText("End point:" + texta);
			break;
		case SNAP_MID:
			head_right.setText("Mid point:" + texta);
			break;
		case SNAP_CENTER:
			head_right.setText("Center point:" + texta);
			break;
		case SNAP_INT:
			head_right.setText("Intersection:" + texta);
			break;
		default:
			head_right.setText(texta);
		}
	}

	/**
	 * Distance between pointers 0 and 1. Callers use it only while two fingers are down, during
	 * POINTER_DOWN or a ZOOM move. Fingers at (0, 0) and (30, 40) give 50.
	 */
	private float spacing(MotionEvent event) {
	      float xa = event.getX(0);
	      float xb = event.getX(1);
	      float ya = event.getY(0);
	      float yb = event.getY(1);
	      return (float) Math.sqrt(((xa - xb) * (xa - xb) + (ya - yb)
	         * (ya - yb)));
	}

	/**
	 * Writes into the given point, so the caller's mid field is updated without a new object.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float xa = event.getX(0);
		float xb = event.getX(1);
		float ya = event.getY(0);
		float yb = event.getY(1);
		point.set((xa + xb) / 2, (ya + yb) / 2);
	}

	private static Path makePathDash()
	 {
		 Path p = new Path();
		 p.moveTo(4, 0);
		 p.lineTo(0, -4);
		 p.lineTo(8, -4);
		 p.lineTo(12, 0);
		 p.lineTo(8, 4);
		 p.lineTo(0, 4);
		 return p;
	 }

	 private void touch_start(float x, float y, int mode) {
		
		 switch (mode) {
		 default:
			 return;
		 }
	 }
	
	/**
	 * Each D-pad key shifts the view 10 screen pixels through postTranslate; any other key goes to
	 * the default View handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			matrix.postTranslate(0, -10);
			invalidate();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			matrix.postTranslate(0, 10);
			invalidate();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			matrix.postTranslate(-10, 0);
			invalidate();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			matrix.postTranslate(10, 0);
			invalidate();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

    public boolean MenuItemSelected (MenuItem item)
	{
		return DoCmd(item.getItemId());
	}

    
    /**
     * Runs the command for a menu id and returns true for every id, listed or not. Point-picking
     * commands reset pointCount, set pointsRequired, mode and cmd, and write the step hints to the
     * status views.
     */
    public boolean DoCmd( int i)
	{
	    switch(i)
	    {
	        case R.id.fill_nodes:
	        	// Add nodes by lines
	        	this.frame.AddNodeFromLines();
	    		foot.setText("Nodes from lines are added.");
	    	    invalidate();
	        	break;
	            
	        case R.id.static_linear:
	        	// RunStaticLinear 
	        	this.RunStaticLinear();
	    	    invalidate();
	        	break;
	        
	        // Starts in PAN with no points required. A second finger can still switch to ZOOM.
	        case R.id.zoom:
       			mode = PAN;
       			this.pointsRequired = 0;  
       			this.pointCount = 0;
       			this.invalidate();
       			break;
	        // A single point places one node; the next DOWN resets the count for another node.
	        case R.id.node:
	            this.pointsRequired = 1;        	
	        	this.pointCount = 0;
	        	mode = INPUT;
	            cmd = DRAW_NODE_CMD_ID;
	       		head.setText("Draw Node");
	       		foot.setText("Point");
	        	break;

	        // After the second point, finishcmd keeps the end as the next start, so lines chain
	        // until another command is chosen.
	        case R.id.line:
	        	this.pointsRequired = 2;        	
	    		this.pointCount = 0;
	        	mode = INPUT;
	        	cmd = DRAW_LINE_CMD_ID;
	       		head.setText("Draw Line");
	       		foot.setText("First Point, Second Point");
	        	break;
	 
	        // EDIT mode: a tap hit-tests and a double tap opens properties. It needs no points.
	        case R.id.pointer:
               	this.mode = EDIT;
               	this.pointCount = 0;
               	this.pointsRequired = 0;        	
               	head.setText("Select Object");
        		foot.setText("");
	        	break;
            
	        // Two corner points; the preview draws a rectangle between them.
	        case R.id.selwindow:
               	this.pointsRequired = 2;        	
               	this.pointCount = 0;
	        	this.mode = INPUT;
	        	cmd = EDIT_SELW_CMD_ID;
	       		head.setText("Select Windows");
	       		foot.setText("First Corner Point, Second Point");
	        	break;
            
	        case R.id.deselect:
           		this.frame.DeSelect();
           		invalidate();
	        	break;

	        // Two points; finishcmd passes the filled coords to MoveSelection.
	        case R.id.action_move:
               	this.pointsRequired = 2;        	
               	this.pointCount = 0;
	        	this.mode = INPUT;
	        	cmd = EDIT_MOVE_CMD_ID;
	       		head.setText("Move selection");
	       		foot.setText("Point, Point");
	        	break;

	        case R.id.action_copy:
               	this.pointsRequired = 2;        	
               	this.pointCount = 0;
	        	this.mode = INPUT;
	        	cmd = EDIT_COPY_CMD_ID;
	       		head.setText("Copy selection");
	       		foot.setText("Point, Point");
	        	break;
	        	
	        case R.id.action_delete:
	        	this.frame.DelSelection();
           		invalidate();
           		break;

	        // Passes 2 to the model's DivideLineSelection for the selected lines.
	        case R.id.divideline:
	        	this.frame.DivideLineSelection(2);
           		invalidate();
           		break;
         }
	     return true;
	}

	/**
	 * Has two roles. With enter false, called from ACTION_UP, it commits the command to frame.
	 * With enter true, called from DrawCursor during onDraw, it only draws the shape from coords
	 * with the given canvas and paint. Both read triple 0 as the start and triple 1 as the end.
	 */
	private void finishcmd(boolean enter, Canvas canvas, Paint pn) {
		
		DNode obj = null;

		switch (cmd) {
		case DRAW_NODE_CMD_ID:
			obj = new DNode(coords[0], coords[1], coords[2]);
			break;
		case DRAW_LINE_CMD_ID:
				obj = new Line();
				obj.MoveTo(coords[0], coords[1], coords[2]);
				// Modify takes the change from start to end, not the end point; a line from (0, 0,
				// 15) to (100, 50, 15) gets (100, 50, 0).
				obj.Modify(coords[3] - coords[0], coords[4] - coords[1], coords[5] - coords[2]);
				if (!enter)
				{
					Toast.makeText(getContext(),
							"New Line is created!", Toast.LENGTH_SHORT)
							.show();
					// The end becomes the new start and one point counts as fixed, so the next
					// lift completes the next line.
					pointCount = 1;
					coords[0] = coords[3];
					coords[1] = coords[4];
					coords[2] = coords[5];
				}
				break;
			
		case EDIT_MOVE_CMD_ID:
			// Edits run only on commit. The count is reset to 0 so the next pair of points starts
			// a fresh operation with the same command.
			if (!enter)
			{
				this.frame.MoveSelection(coords);
				this.pointsRequired = 2;        	
				this.pointCount = 0;
	    		this.invalidate();
			}
			break;

		case EDIT_COPY_CMD_ID:
			if (!enter)
			{
				this.frame.CopySelection(coords);
				this.pointsRequired = 2;        	
				this.pointCount = 0;
				this.invalidate();
			}
			break;

		case EDIT_SELW_CMD_ID:
			if (!enter)
			{
				this.frame.SelWindow(coords);
				this.pointsRequired = 2;        	
				this.pointCount = 0;
				this.invalidate();
			}
			break;
			
		}
			
		// Only nodes and lines produce an object to add; edit commands already acted on frame
		// above.
		if (!enter)
		{
			if (obj != null)
			{
				this.frame.Add(obj);
				this.invalidate();
			}
		}
		else
		{
			// A node or line built for preview is drawn but never added.
			if (obj != null)
			{
				obj.Draw(canvas, pn, this.plane, this.depth);
			}
			else if (obj == null && this.pointsRequired > 1) {
				// Window selection previews as a rectangle; move and copy preview as a line from
				// the first point to the second.
				if (cmd == EDIT_SELW_CMD_ID)
				{
					Rectangle o = new Rectangle();
					o.MoveTo(coords[0], coords[1], coords[2]);
					o.Modify(coords[3] - coords[0], coords[4] - coords[1], coords[5] - coords[2]);
					o.Draw(canvas, pn, this.plane, this.depth);
				}
				else
				{
					Line o = new Line();
					o.MoveTo(coords[0], coords[1], coords[2]);
					o.Modify(coords[3] - coords[0], coords[4] - coords[1], coords[5] - coords[2]);
					o.Draw(canvas, pn, this.plane, this.depth);
				}
			}
		}
		return;
	}

	/**
	 * Reports success only when the model returns 1; any other code is appended to the failure
	 * message.
	 */
	public void RunStaticLinear()
	{
		int err = this.frame.RunStaticLinear();
		
		if (err != 1)
			foot.setText("Static linear analysis is not complete." + err);
		else
			foot.setText("Static linear analysis is complete.");
	}

	public void SetSnap(int val)
	{
		this.snapmode  = val;
	}

	public int GetSnap()
	{
		return this.snapmode;
	}
	
/**
 * These two let callers enable property commands only when a matching object is selected.
 */
public boolean isNodeSelected() {
	return frame.GetFirstSelectedNode( ) != null;
}

public boolean isLineSelected() {
	return frame.GetFirstSelectedLine( ) != null;
}

/**
 * Fills the dialog from the first selected node, or with zeros when it has no properties, and
 * returns at once if no node is selected. The dialog cannot be cancelled by back or outside taps,
 * so only its two buttons close it.
 */
public void onNodeProperty(Context context) {
	
	final EditText Xctrl, Yctrl, Zctrl, dXctrl, dYctrl, dZctrl, sXctrl, sYctrl, sZctrl;
	final CheckBox dxctrl, dyctrl, dzctrl;
	DNode obj = frame.GetFirstSelectedNode( );
	
	if (obj == null) return;
	
	LayoutInflater inflater = LayoutInflater.from(context);
	
	View dialogView = inflater.inflate(R.xml.node_prop, null);
	
	Xctrl = (EditText) dialogView.findViewById(R.id.X);
	Yctrl = (EditText) dialogView.findViewById(R.id.Y);
	Zctrl = (EditText) dialogView.findViewById(R.id.Z);
	dXctrl = (EditText) dialogView.findViewById(R.id.dX);
	dYctrl = (EditText) dialogView.findViewById(R.id.dY);
	dZctrl = (EditText) dialogView.findViewById(R.id.dZ);
	sXctrl = (EditText) dialogView.findViewById(R.id.sX);
	sYctrl = (EditText) dialogView.findViewById(R.id.sY);
	sZctrl = (EditText) dialogView.findViewById(R.id.sZ);
	dxctrl = (CheckBox) dialogView.findViewById(R.id.dx);
	dyctrl = (CheckBox) dialogView.findViewById(R.id.dy);
	dzctrl = (CheckBox) dialogView.findViewById(R.id.dz);

	// Displacement fields start disabled; each is enabled only while its checkbox is checked.
	dXctrl.setEnabled(false);
	dYctrl.setEnabled(false);
	dZctrl.setEnabled(false);

		
    // Listeners are attached before the restraint bits are applied, so checking a box from the
    // stored bits also enables its field.
    dxctrl.setOnCheckedChangeListener(
        new DxCheckListener(dXctrl)
    );
    dyctrl.setOnCheckedChangeListener(
        new DyCheckListener( dYctrl)
    );
    dzctrl.setOnCheckedChangeListener(
        new DzCheckListener(   dZctrl)
    );

	NodeProp objp = (NodeProp) obj.GetProp( );
	if (objp != null)
	{
		Xctrl.setText( Float.toString(objp.F[0]));
		Yctrl.setText( Float.toString(objp.F[1]));
		Zctrl.setText( Float.toString(objp.F[2]));
		dXctrl.setText( Float.toString(objp.Disp[0]));
		dYctrl.setText( Float.toString(objp.Disp[1]));
		dZctrl.setText( Float.toString(objp.Disp[2]));
		sXctrl.setText( Float.toString(objp.Sk[0]));
		sYctrl.setText( Float.toString(objp.Sk[1]));
		sZctrl.setText( Float.toString(objp.Sk[2]));
		// restraint bits: 1 = x, 2 = y, 4 = z
		if ((objp.res & 1) == 1)
			dxctrl.setChecked(true);
		if ((objp.res & 2) == 2)
			dyctrl.setChecked(true);
		if ((objp.res & 4) == 4)
			dzctrl.setChecked(true);
	}
	else
	{
		Xctrl.setText( "0");
		Yctrl.setText( "0");
		Zctrl.setText( "0");
		sXctrl.setText( "0");
		sYctrl.setText( "0");
		sZctrl.setText( "0");
		dXctrl.setText( "0");
		dYctrl.setText( "0");
		dZctrl.setText( "0");
	}
	// The Done listener writes through frame.SetNodeProp, not to obj directly.
	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,  R.style.MyDialog));
	builder.setTitle("Properties");
	builder.setView(dialogView);
	builder.setCancelable(false);
	builder.setNegativeButton("Cancel",  new NodeCancelListener());
// Set up the buttons
	builder.setPositiveButton("Done",
			new NodePropDoneListener(Xctrl,Yctrl,Zctrl, dXctrl, dYctrl, dZctrl, sXctrl, sYctrl, sZctrl,
					dxctrl, dyctrl, dzctrl));
	builder.create().show();
}

/**
 * Controls are inflated even with no selection, but the dialog is built and shown only when a line
 * is selected; missing properties show as zeros.
 */
public void onLineProperty(Context context) {

	final EditText Ectrl, nuctrl, Actrl, Ixxctrl, Iyyctrl, Ipctrl, densctrl, wxctrl, wyctrl, wzctrl;
	Line obj = frame.GetFirstSelectedLine( );

	LayoutInflater inflater = LayoutInflater.from(context);
					
	View dialogView = inflater.inflate(R.xml.line_prop, null);
	wxctrl = (EditText) dialogView.findViewById(R.id.wx);
	wyctrl = (EditText) dialogView.findViewById(R.id.wy);
	wzctrl = (EditText) dialogView.findViewById(R.id.wz);
	Ectrl  = (EditText) dialogView.findViewById(R.id.E);
	nuctrl = (EditText) dialogView.findViewById(R.id.nu);
	densctrl = (EditText) dialogView.findViewById(R.id.dens);
	Actrl =  (EditText) dialogView.findViewById(R.id.A);
	Ixxctrl= (EditText) dialogView.findViewById(R.id.Ixx);
	Iyyctrl= (EditText) dialogView.findViewById(R.id.Iyy);
	Ipctrl =   (EditText) dialogView.findViewById(R.id.Ip);

	if (obj != null)
	{
		LineProp objp = (LineProp) obj.GetProp( );
		if (objp != null)
		{
			wxctrl.setText( Float.toString(objp.w[0]));
			wyctrl.setText( Float.toString(objp.w[1]));
			wzctrl.setText( Float.toString(objp.w[2]));
			Ectrl.setText( Float.toString(objp.E));
			nuctrl.setText( Float.toString(objp.nu));
			densctrl.setText( Float.toString(objp.dens));
			Actrl.setText( Float.toString(objp.A));
			Ixxctrl.setText( Float.toString(objp.Ixx));
			Iyyctrl.setText( Float.toString(objp.Iyy));
			Ipctrl.setText( Float.toString(objp.Ip));
		}
		else
		{
			wxctrl.setText( "0");
			wyctrl.setText( "0");
			wzctrl.setText( "0");
			Ectrl.setText( "0");
			nuctrl.setText( "0");
			densctrl.setText( "0");
			Actrl.setText( "0");
			Ixxctrl.setText( "0");
			Iyyctrl.setText( "0");
			Ipctrl.setText( "0");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,  R.style.MyDialog));
		builder.setTitle("Line Properties");
		builder.setView(dialogView);
		builder.setCancelable(false);
		builder.setNegativeButton("Cancel", new LineCancelListener());
	// Set up the buttons
		builder.setPositiveButton("Done", new LinePropDoneListener(Ectrl, nuctrl, Actrl,
				Ixxctrl, Iyyctrl, Ipctrl, densctrl, wxctrl, wyctrl, wzctrl));
		builder.create().show();
	}
	}

/**
 * Prefills span 1200, height 360 and 4 panels. ttype is passed unchanged to the model's
 * GenerateTruss when Done is pressed.
 */
public void onGenerateTruss(Context context, int ttype)
{
	final EditText Cspan, Cheight, Cnpan;
	
	LayoutInflater inflater = LayoutInflater.from( context );
	
	View dialogView = inflater.inflate(R.xml.gen_truss, null);
	
	Cspan  = (EditText) dialogView.findViewById(R.id.span);
	Cheight = (EditText) dialogView.findViewById(R.id.height);
	Cnpan  = (EditText) dialogView.findViewById(R.id.npan);

	Cspan.setText( Float.toString(1200));
	Cheight.setText( Float.toString(360));
	Cnpan.setText( Integer.toString(4));

	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,  R.style.MyDialog));
	builder.setTitle("Generate Truss");
	builder.setView(dialogView);
	builder.setCancelable(false);
	builder.setNegativeButton("Cancel", new TrussCancelListener());
// Set up the buttons
	builder.setPositiveButton("Done", new TrussDoneListener(Cspan, 
			Cheight, Cnpan, ttype));
	builder.create().show();
}

/**
 * Writes the whole model with Java serialization to extdir/name and shows the file name in head.
 */
public void onFileSave(String extdir, String name)
{
	head.setText(name);
	String fname= extdir + File.separator + name;
	FileOutputStream fos = null;
	try {
            fos = new FileOutputStream(new File( fname ) );
            ObjectOutputStream oos = new ObjectOutputStream( fos );
            oos.writeObject( this.frame);
            oos.close();
            foot.setText("File is saved in SD.");
        } catch (IOException e) {
        	foot.setText("File IO error");
        } finally {
        	// Closes the file stream again whether or not writing failed; closing an already
        	// closed FileOutputStream has no effect.
        	try {
        		if (fos != null)
        			fos.close();
        	} catch (IOException e) {
        	}
        }

}

/**
 * Replaces the model with the one read by Java serialization from extdir/name. frame is assigned
 * only after readObject returns, so any failure keeps the current model.
 */
public void onFileOpen(String extdir, String name)
{
	head.setText(name);
	String fname= extdir + File.separator + name;
	FileInputStream fis = null;
	try {
		fis = new FileInputStream(new File(fname));
		ObjectInputStream ois = new ObjectInputStream(fis);
		frame = (Objs) ois.readObject();
		ois.close();
		foot.setText("File is loaded from SD.");
	} catch (IOException e) {
		foot.setText("File IO error.");
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
		foot.setText("File not found");
	} finally {
		try {
			if (fis != null)
				fis.close();
		} catch (IOException e) {
		}
	}
	invalidate();
	
}

/**
 * Writes one comma-separated line per node or line, ended by CRLF, each field with a trailing
 * comma. NODE holds x, y, z, then either res and six values each of F, Disp and Sk (fields 4 to
 * 22) or a single "#". LINE holds six endpoint values, then either A, Ixx, Iyy, Ip, E, nu, dens,
 * three w and six P values (fields 7 to 22) or "#".
 */
public void Export(String extdir, String name)
{
	DNode item;
	Iterator<DNode> itrp = frame.objs.iterator();
	FileWriter fw = null;
	float[] pnt = new float[6];
	
	try
	{
		fw = new FileWriter(new File(extdir, name));
		while (itrp.hasNext()) {
			item = itrp.next();
			
			String typeName = item.getClass().getSimpleName();
			// Class-name suffix decides the row type; objects whose names end in neither suffix
			// are skipped.
			if (typeName.endsWith("DNode"))
			{
		        NodeProp objp = (NodeProp) item.GetProp( );
		        fw.write("NODE,");
		        fw.write(item.getX() + "," + item.getY() + "," + item.getZ() + ",");
		        if (objp != null)
		        {
		            fw.write(objp.res + ",");
		            for (int i = 0; i< 6; i++ ) {
		            	fw.write(objp.F[i] + ",");
		            }
		            for (int i = 0; i< 6; i++) {
		            	fw.write(objp.Disp[i] + ",");
		            }
		            for (int i = 0; i< 6; i++) {
		            	fw.write(objp.Sk[i] + ",");
		            }
		        }
		        else {
		        	// Placed right after the z comma, so Import finds it alone in field 4.
		        	fw.write("#");
		        }
		        fw.write("\r\n");
			}
			else if (typeName.endsWith("Line"))
			{
				int i;
		        LineProp objp = (LineProp) item.GetProp( );
		        fw.write("LINE,");
		        ((Line)item).GetPoint(pnt);
		        // GetPoint fills start x, y, z then end x, y, z.
		        for(i=0; i< 6;i++) {
		        	fw.write(pnt[i] + ",");
		        }
		        if (objp != null)
		        {
		        	fw.write(objp.A + ","+objp.Ixx+","+objp.Iyy+","+objp.Ip+","
		        			+ objp.E+","+objp.nu+","+objp.dens+",");
		        	
		            for (i = 0; i< 3; i++) {
		            	fw.write(objp.w[i] + ",");
		            }
		            for (i = 0; i< 6; i++) {
		            	// i / 3 and i % 3 walk P[0][0..2] then P[1][0..2].
		            	fw.write(objp.P[i/3][i%3] + ",");
		            }
		        }
		        else {
		        	fw.write("#");
		        }
		        fw.write("\r\n");
			}
		}
		fw.close();
		foot.setText("File is exported in SD.");
	} catch (IOException e) {
		foot.setText("File IO error.");
		}
	finally
	{
	    try {
			if (fw != null)
				fw.close();
		} catch (IOException e) {
		}
	}
}

/**
 * Reads rows in the format Export writes and rebuilds the model from them. Only IOException is
 * caught, so a malformed number or short row throws out of here and keeps the rows added before
 * it. Rows with any other first field are skipped.
 */
public void Import(String extdir, String name) {
	String line = null;
	BufferedReader br = null;
	// Eight floats cover the largest group read at once, the seven section values.
	float[] pnt = new float[8];
	String[] datas;
	
	DNode item;
	
	try
	{
	    String fname= extdir + File.separator + name;
		br = new BufferedReader(new FileReader(fname));
		// Cleared only once the file is open, so a file that is not there keeps the model.
		frame.objs.clear();
		while ((line = br.readLine()) != null) {
			// split drops trailing empty strings, so the final comma of each row adds no field.
			datas = line.split(",");
		    if (datas[0].equals("NODE")) {
		    	item =  new DNode();
			    // Fields 1 to 3 are the coordinates; i - 1 puts them in pnt[0..2].
			    for(int i = 1; i < 4 ; i++) {	pnt[i-1] = Float.parseFloat(datas[i].trim());}
			    item.MoveTo(pnt[0], pnt[1], pnt[2]);
		        // Field 4 is either the restraint value or "#". Each following group is loaded
		        // into pnt and handed to the node before pnt is reused.
		        if (!datas[4].equals("#")) {
		        	int i;
		        	pnt[0] = Float.parseFloat(datas[4].trim());
		        	item.SetNodeProp(pnt, 5);
		        	for(i = 5; i < 11; i++) {	pnt[i-5] = Float.parseFloat(datas[i].trim());}
		        	item.SetNodeProp(pnt, 2);
		        	for(i = 11; i < 17; i++) {	pnt[i-11] = Float.parseFloat(datas[i].trim());}
		        	item.SetNodeProp(pnt, 4);
		        	for(i = 17; i < 23; i++) {	pnt[i-17] = Float.parseFloat(datas[i].trim());}
		        	item.SetNodeProp(pnt, 7);
		        }        
				frame.Add(item);
		    }else if (datas[0].equals("LINE")) {
		    	Line lineItem =  new Line();
			    // Fields 1 to 6 are the two endpoints, passed together in one call.
			    for(int i = 1; i < 7 ; i++) {	pnt[i-1] = Float.parseFloat(datas[i].trim());}
			    lineItem.SetLineProp(pnt, 0);
		        // Field 7 is "#" or the first of seven section values. Their order A, Ixx, Iyy,
		        // Ip, E, nu, dens matches the array LinePropDoneListener builds for the same call
		        // code.
		        if (!datas[7].equals("#")) {
		        	int i;
		        	for(i = 7; i < 14; i++) {	pnt[i-7] = Float.parseFloat(datas[i].trim());}
		        	lineItem.SetLineProp(pnt, 5);
		        	for(i = 14; i < 17; i++) {	pnt[i-14] = Float.parseFloat(datas[i].trim());}
		        	lineItem.SetLineProp(pnt, 3);
		        	for(i = 17; i < 23; i++) {	pnt[i-17] = Float.parseFloat(datas[i].trim());}
		        	lineItem.SetLineProp(pnt, 4);
		        }        
				frame.Add(lineItem);
		    }
		}
		invalidate();
	} catch (IOException e) {
		// Nothing is cleared when the file cannot be opened.
		foot.setText("File IO error.");
	}
	finally
	{
	    try {
			if (br != null)
				br.close();
		} catch (IOException e) {
		}
	}
}

/**
 * Builds chart data at 13 evenly spaced stations along the line. Moment at distance loc is
 * lforce[1] * loc + w[1] * loc * loc / 2 - lforce[2], and shear is lforce[1] + w[1] * loc. Without
 * properties the arrays stay empty strings, but the axis limits are still computed.
 */
private String ChartScript(Line m, float[] lforce)
{
	int stationnum = 12;
	float stationlength;
	
	float [] nodes = {0, 0, 0, 0, 0, 0};
	
	LineProp prop = (LineProp) m.GetProp();
	m.GetPoint(nodes);

	// Length uses only x and y differences, so z is left out; a 1200-unit line gives 100 per
	// station.
	stationlength = (float) Math.sqrt((nodes[3] - nodes[0]) * (nodes[3] - nodes[0])
			+ (nodes[4] - nodes[1]) * (nodes[4] - nodes[1]))
			/ stationnum;
	
	float[] maxy = { 0, 0 };
	float[] miny = { 0, 0 };
	float[] ystep = { 0, 0 };
	float loc = 0;
	float taxis = 0;
	String Moment = "";
	String Shear = "";
	String xaxis = "";
	String script="";
	
	if (prop != null)
	{
		Moment = "var Moment = [";
		Shear = "var Shear = [";
		xaxis = "var xAxis = [";
		// The loop runs to stationnum inclusive, giving 13 values, with the closing "];" written
		// after the last.
		for (int i = 0; i <= stationnum; i++)
		{
			loc = i * stationlength;
			taxis = lforce[1] * loc + prop.w[1] * loc * loc / 2 - lforce[2];
			Moment += taxis; 
			// Extremes start at 0, so the axis range always includes zero.
			if (taxis > maxy[0]) maxy[0] = taxis;  //max moment
			if (taxis < miny[0]) miny[0] = taxis;  //min moment
			taxis = lforce[1] + prop.w[1] * loc;
			Shear += taxis; 
			if (taxis > maxy[1]) maxy[1] = taxis;  //max shear
			if (taxis < miny[1]) miny[1] = taxis;  //min shear
			xaxis += String.format("%.0f", loc); 
		 	if (i < stationnum) {Moment += ","; Shear += ","; xaxis += ",";}
		 	else {Moment += "];"; Shear += "];"; xaxis += "];";}
		}
	}

	// The step aims at about 13 ticks; the top is rounded one step above and the bottom one step
	// below. Max 130 and min 0 give step 10, top 10 * round(14) = 140 and bottom 10 * ceil(-1) =
	// -10.
	for (int i = 0; i<2; i++)
	{
		// At least 1, so a range below 6.5 does not divide by a zero step.
		ystep[i] = (float) Math.max(1, Math.round((maxy[i] - miny[i])/13));
		maxy[i] = ystep[i]*(float) Math.round(maxy[i]/ystep[i] + 1);
		miny[i] = ystep[i]*(float) Math.ceil(miny[i]/ystep[i]- 1);
	}
	
	// Hands htmlString the three array declarations, the station count and the limits for both
	// charts; index 0 is moment and 1 is shear.
	script = htmlString.chartScript(Moment, Shear, xaxis, 12, ystep, maxy, miny);
	return script;
}

/**
 * Returns HTML tables: the start and end coordinates of the line, plus E, A and Ixx when it has
 * properties.
 */
private String lineHtml(Line m, float[] lforce)
{
	int stationnum = 12;
	float stationlength;
	
	float[] nodes = {0, 0, 0, 0, 0, 0};
	
	LineProp prop = (LineProp) m.GetProp();
	m.GetPoint(nodes);
	stationlength =
		(float) Math.sqrt((nodes[3] - nodes[0])
				* (nodes[3] - nodes[0])
				+ (nodes[4] - nodes[1])
				* (nodes[4] - nodes[1]))
				/ stationnum;
	
	String html = "";
	
	html += "<table class=\"zebra\">"
		+ "<caption>Connectivity Data</caption>"
		+ "<thead><tr><th>Node</th><th>X</th><th>Y</th><th>Z</th></tr></thead>\n"
		+ "<tbody><tr><td>Start</td><td>"
		+ nodes[0] + "</td><td>" + nodes[1] + "</td><td>"
		+ nodes[2] + "</td></tr>\n"
		+ "<tr><td>End</td><td>" + nodes[3] + "</td><td>"
		+ nodes[4] + "</td><td>" + nodes[5] + "</td></tr>\n"
		+ "</tbody></table>";

	if (prop != null)
	{
		html = html + 
			"<table class=\"zebra\">"
				+ "<caption>Section Data</caption>"
				+ "<thead><tr><th>Name</th><th>Value</th><th>...</th></tr></thead>\n"
				+ "<tr><td>E</td><td>" + prop.E + "</td><td></td></tr>\n"
				+ "<tr><td>A</td><td>" + prop.A + "</td><td></td></tr>\n"
				+ "<tr><td>Ixx</td><td>" + prop.Ixx + "</td><td></td></tr>\n"
				+ "</tbody></table>";
	}
	return html;
}

/**
 * Saves the node dialog into the model on Done. Disabled displacement fields are still read and
 * sent.
 */
class NodePropDoneListener implements DialogInterface.OnClickListener {
	  private  final EditText Xctrl;
	  private  final EditText Yctrl;
	  private  final EditText Zctrl;
	  private  final EditText dXctrl;
	  private  final EditText dYctrl;
	  private  final EditText dZctrl;
	  private  final EditText sXctrl;
	  private  final EditText sYctrl;
	  private  final EditText sZctrl;
	  private final  CheckBox dxctrl;
	  private final  CheckBox dyctrl;
	  private final  CheckBox dzctrl;

	   NodePropDoneListener(EditText Xctrl, EditText Yctrl, EditText Zctrl, 
			   EditText dXctrl, EditText dYctrl, EditText dZctrl, EditText sXctrl, EditText sYctrl,
			   EditText sZctrl, CheckBox dxctrl, CheckBox dyctrl, CheckBox dzctrl)
	   {
		   this.Xctrl = Xctrl;
		   this.Yctrl = Yctrl;
		   this.Zctrl = Zctrl;
		   this.dXctrl = dXctrl;
		   this.dYctrl = dYctrl;
		   this.dZctrl = dZctrl;
		   this.sXctrl = sXctrl;
		   this.sYctrl = sYctrl;
		   this.sZctrl = sZctrl;
		   this.dxctrl = dxctrl;
		   this.dyctrl = dyctrl;
		   this.dzctrl = dzctrl;
	   }
	      @Override
	      public void onClick(DialogInterface dialog, int whichButton) {
		   // Reused for each group; only three slots carry values, and slot 0 later carries the
		   // restraint bits.
		   float[] data = new float[4];
		   
		   try {
	       data[0] = Float.valueOf(Xctrl.getText().toString());
	       data[1] = Float.valueOf(Yctrl.getText().toString());
	       data[2] = Float.valueOf(Zctrl.getText().toString());
		   frame.SetNodeProp(data, 1);
	       data[0] = Float.valueOf(dXctrl.getText().toString());
	       data[1] = Float.valueOf(dYctrl.getText().toString());
	       data[2] = Float.valueOf(dZctrl.getText().toString());
		   frame.SetNodeProp(data, 3);
	       data[0] = Float.valueOf(sXctrl.getText().toString());
	       data[1] = Float.valueOf(sYctrl.getText().toString());
	       data[2] = Float.valueOf(sZctrl.getText().toString());
		   frame.SetNodeProp(data, 6);

		   // restraint bits: 1 = x, 2 = y, 4 = z
		   int res = 0;
		   if (dxctrl.isChecked()) res = res | 1;
		   if (dyctrl.isChecked()) res = res | 2;
		   if (dzctrl.isChecked()) res = res | 4;
	       // The bit mask is sent as a float in the same array; all three unchecked gives 0.
	       data[0] = res;
		   frame.SetNodeProp(data, 5);
		   } catch (NumberFormatException e) {
			   // An empty or mistyped field stops here; the groups set before it stay set.
			   Toast.makeText(getContext(), "Invalid number.", Toast.LENGTH_SHORT).show();
		   }
	 }
	}

/**
 * Only shows a toast; the dialog button closes the dialog itself.
 */
class NodeCancelListener implements DialogInterface.OnClickListener {
    NodeCancelListener() {
	    }
	    @Override
	    public void onClick(DialogInterface dialog, int whichButton) {
	         Toast.makeText( getContext(), "Cancel clicked", Toast.LENGTH_SHORT)
	            .show();
	   }
	}

/**
 * Keeps the dX field enabled exactly while its checkbox is checked.
 */
class DxCheckListener implements 
	    CompoundButton.OnCheckedChangeListener {
	   
	   private final EditText dXctrl;
	   
	   DxCheckListener(EditText dXctrl)
	   {
		   this.dXctrl = dXctrl;
	   }
	   @Override
	   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	    
	    if(isChecked){
	    	dXctrl.setEnabled(true);
	    }else{
	    	dXctrl.setEnabled(false);
	    }
	   }
	         
	}
	
/**
 * Keeps the dY field enabled exactly while its checkbox is checked.
 */
class DyCheckListener implements 
	    CompoundButton.OnCheckedChangeListener {
	   
	   private final EditText dYctrl;
	   
	   DyCheckListener(EditText dYctrl)
	   {
		   this.dYctrl = dYctrl;
	   }
	   @Override
	   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	    
	    if(isChecked){
	    	dYctrl.setEnabled(true);
	    }else{
	    	dYctrl.setEnabled(false);
	    }
	   }
	         
	}

/**
 * Keeps the dZ field enabled exactly while its checkbox is checked.
 */
class DzCheckListener implements 
	    CompoundButton.OnCheckedChangeListener {
	   
	   private final EditText dZctrl;
	   DzCheckListener(EditText dZctrl)
	   {
		   this.dZctrl = dZctrl;
	   }
	   @Override
	   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	    
	    if(isChecked){
	    	dZctrl.setEnabled(true);
	    }else{
	    	dZctrl.setEnabled(false);
	    }
	   }
	         
	}
	   
/**
 * Saves the line dialog into the model on Done, in two calls.
 */
class LinePropDoneListener  implements DialogInterface.OnClickListener {
	  private  final EditText Ectrl;
	  private  final EditText nuctrl;
	  private  final EditText Actrl;
	  private  final EditText Ixxctrl;
	  private  final EditText Iyyctrl;
	  private  final EditText Ipctrl;
	  private  final EditText densctrl;
	  private final  EditText wxctrl;
	  private final  EditText wyctrl;
	  private final  EditText wzctrl;

	   LinePropDoneListener(EditText Ectrl, EditText nuctrl, EditText Actrl, EditText Ixxctrl, EditText Iyyctrl,
				EditText Ipctrl, EditText densctrl, EditText wxctrl, EditText wyctrl, EditText wzctrl)
	   {
		   this.Ectrl = Ectrl;
		   this.nuctrl = nuctrl;
		   this.Actrl = Actrl;
		   this.Ixxctrl = Ixxctrl;
		   this.Iyyctrl = Iyyctrl;
		   this.Ipctrl = Ipctrl;
		   this.densctrl = densctrl;
		   this.wxctrl = wxctrl;
		   this.wyctrl = wyctrl;
		   this.wzctrl = wzctrl;
	   }
	   @Override
	   public  void onClick(DialogInterface dialog, int whichButton) {
		   
		   // Order A, Ixx, Iyy, Ip, E, nu, dens, the same order Export writes and Import reads for
		   // this call code.
		   float[] data = new float[7];

		   try {
	        data[4] = Float.valueOf(Ectrl.getText().toString());
	        data[5] = Float.valueOf(nuctrl.getText().toString());
	        data[0] = Float.valueOf(Actrl.getText().toString());
	        data[1] = Float.valueOf(Ixxctrl.getText().toString());
	        data[2] = Float.valueOf(Iyyctrl.getText().toString());
	        data[3] = Float.valueOf(Ipctrl.getText().toString());
	        data[6] = Float.valueOf(densctrl.getText().toString());
			frame.SetLineProp(data, 5);
	        data[0] = Float.valueOf(wxctrl.getText().toString());
	        data[1] = Float.valueOf(wyctrl.getText().toString());
	        data[2] = Float.valueOf(wzctrl.getText().toString());
			// The first three slots are reused for w; slots 3 to 6 still hold section values from
			// the previous call.
			frame.SetLineProp(data, 3);
		   } catch (NumberFormatException e) {
			   Toast.makeText(getContext(), "Invalid number.", Toast.LENGTH_SHORT).show();
		   }
	   }
	}

class LineCancelListener  implements DialogInterface.OnClickListener {
	  LineCancelListener() {
	    }
	    @Override
	    public  void onClick(DialogInterface dialog, int whichButton) {
	      Toast.makeText( getContext(), "Cancel clicked", Toast.LENGTH_SHORT)
	          .show();
	    }
	}

/**
 * Generates a truss from the dialog values on Done.
 */
class TrussDoneListener implements DialogInterface.OnClickListener {
	  private final EditText Cspan;
	  private final EditText Cheight;
	  private final EditText Cnpan;
	  private final int ttype;

	   TrussDoneListener(EditText Cspan, EditText Cheight, EditText Cnpan,int ttype)
	   {
		   this.Cspan = Cspan;
		   this.Cheight = Cheight;
		   this.Cnpan = Cnpan;
		   this.ttype = ttype;
	   }
	   @Override
	   public void onClick(DialogInterface dialog, int whichButton) {
		   float span, height; 
		   int npan;
		   
	       // All three fields are parsed before the model is touched, so bad input changes
	       // nothing. Integer.valueOf rejects a panel count such as "4.0".
	       try {
	       span = Float.valueOf(Cspan.getText().toString());
	       height = Float.valueOf(Cheight.getText().toString());
	       npan = Integer.valueOf(Cnpan.getText().toString());
	       } catch (NumberFormatException e) {
	    	   Toast.makeText(getContext(), "Invalid number.", Toast.LENGTH_SHORT).show();
	    	   return;
	       }
	       frame.GenerateTruss(ttype, span, height, npan);
	       invalidate();
	     }
	}
	/**
	 * Only shows a toast; the dialog button closes the dialog itself.
	 */
	class TrussCancelListener  implements DialogInterface.OnClickListener {
	  TrussCancelListener() {
	  }
	    @Override
	    public void onClick(DialogInterface dialog, int whichButton) {
	      Toast.makeText(getContext(), "Cancel clicked", Toast.LENGTH_SHORT)
	          .show();
    }
	}
}
