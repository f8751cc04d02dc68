/*
 * Robolectric tests that drive MainActivity's Draw2D canvas the way a user would. They pick modes
 * with menu items, tap at screen points computed from plane coordinates, and press dialog buttons,
 * then inspect the frame's object list, the header and footer texts, toasts, enabled menu items,
 * and what the canvas draws into a recording Canvas. Taps are spaced more than 300 ms apart unless
 * a test deliberately sends a quick second touch to make a double tap. Several tests call the dobj
 * entities directly to check their geometry, serialization and DXF input and output.
 */
package com.velrotia.frame2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import Draw.Draw2D;
import dobj.DNode;
import dobj.GPoint;
import dobj.Line;
import dobj.LineProp;
import dobj.NodeProp;
import dobj.Rectangle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drawing, selection, editing, trusses, properties, pan and zoom, the entities and the double
 * tap, driven through MainActivity and its Draw2D canvas with the default settings (Xoff 0,
 * Yoff 400, grid 50).
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    /**
     * The Recorder counts only lines drawn with exactly this paint colour, which is how load
     * arrows are told apart from other strokes.
     */
    private static final int LOAD = Color.rgb(220, 200, 20);

    private MainActivity activity;
    private Draw2D view;
    /**
     * Wall-clock time of the last tap's down event, used by tap() to keep consecutive taps from
     * forming a double tap.
     */
    private long lastDown;

    @Before
    public void start() {
        // Frames run on the clock, as on a device: onPrepareOptionsMenu asks for a new menu each frame.
        ShadowChoreographer.setPaused(true);
        // setup() runs the full create, start and resume sequence, so the canvas and the menus
        // exist before any test step.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup main = activity.findViewById(R.id.mainLayout);
        // The canvas is the last child of mainLayout; tests reach its frame and draw it directly.
        view = (Draw2D) main.getChildAt(main.getChildCount() - 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Passes a bare menu item straight to the handler, so the mode or action runs even when the
     * toolbar item would be disabled.
     */
    private void menu(int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /**
     * Builds a single-pointer event at screen pixels with event time 0, dispatches it to the
     * canvas, then recycles it.
     */
    private void touch(int action, float sx, float sy) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, sx, sy, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** One tap, more than 300 ms after the last so that Draw2D does not take it as a double tap. */
    private void tap(float sx, float sy) throws InterruptedException {
        // For example, if the last down was at 1000 ms and it is now 1100 ms, the test sleeps 220
        // ms; on the first tap lastDown is 0, so the wait is negative and there is no sleep.
        long wait = lastDown + 320 - System.currentTimeMillis();
        if (wait > 0)
            Thread.sleep(wait);
        lastDown = System.currentTimeMillis();
        touch(MotionEvent.ACTION_DOWN, sx, sy);
        touch(MotionEvent.ACTION_UP, sx, sy);
    }

    /** Input tap at plane point (u, v): Draw2D maps it back through the offsets and the 0.8 scale. */
    private void point(float u, float v) throws InterruptedException {
        // Inverts the canvas mapping, screen = 0.8 × (u + 20, 820 − v) plus Yoff 400: point(112,
        // 93) taps at (105.6, 981.6).
        tap(0.8f * (u + 20), 0.8f * (820 - v) + 400);
    }

    /** Pointer and double taps map the screen point without the offsets. */
    private void pick(float u, float v) throws InterruptedException {
        // Same mapping without the 400 offset: pick(100, 5) taps at (96, 652).
        tap(0.8f * (u + 20), 0.8f * (820 - v));
    }

    /**
     * Each pair after the first extends the chain from the previous end, so n points make n − 1
     * lines.
     */
    private void line(float... uv) throws InterruptedException {
        menu(R.id.line);
        for (int i = 0; i < uv.length; i += 2)
            point(uv[i], uv[i + 1]);
    }

    private List<DNode> objs() {
        return view.frame.objs;
    }

    /**
     * Treats every non-Line object as a node, including other DNode subclasses such as truss
     * supports.
     */
    private List<DNode> nodes() {
        List<DNode> n = new ArrayList<>();
        for (DNode o : objs())
            if (!(o instanceof Line))
                n.add(o);
        return n;
    }

    private List<Line> lines() {
        List<Line> n = new ArrayList<>();
        for (DNode o : objs())
            if (o instanceof Line)
                n.add((Line) o);
        return n;
    }

    /**
     * GetPoint fills six floats, x, y, z of the start and then of the end.
     */
    private static float[] ends(Line l) {
        float[] p = new float[6];
        l.GetPoint(p);
        return p;
    }

    private static void assertLine(Line l, float... xy) {
        float[] p = ends(l);
        assertArrayEquals(new float[] {xy[0], xy[1], 0, xy[2], xy[3], 0}, p, 1e-3f);
    }

    private static void assertAt(GPoint p, float x, float y) {
        assertArrayEquals(new float[] {x, y, 0}, new float[] {p.getX(), p.getY(), p.getZ()}, 1e-3f);
    }

    /**
     * Compares exactly, with no tolerance and in end order, so it only finds lines whose ends land
     * exactly on these values.
     */
    private boolean hasLine(float... xy) {
        for (Line l : lines())
            if (java.util.Arrays.equals(ends(l), new float[] {xy[0], xy[1], 0, xy[2], xy[3], 0}))
                return true;
        return false;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs a frame: a pending layout pass holds back the dialog's button messages until then. */
    private void frame() {
        // Also lets the menu be rebuilt, since onPrepareOptionsMenu runs on each frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void done(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
    }

    private EditText field(AlertDialog d, int id) {
        return d.findViewById(id);
    }

    /**
     * Order of the result: copy, move, delete, divide, line properties, node properties.
     */
    private boolean[] enabled() {
        frame();
        Menu m = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        int[] ids = {R.id.action_copy, R.id.action_move, R.id.action_delete, R.id.divideline,
                R.id.line_properties, R.id.node_properties};
        boolean[] on = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++)
            on[i] = m.findItem(ids[i]).isEnabled();
        return on;
    }

    /** Keeps what the canvas view draws: bitmaps (centre x, top), load-coloured lines, its matrix. */
    private static class Recorder extends Canvas {
        final List<String> bitmaps = new ArrayList<>();
        int loadLines;
        Matrix matrix;

        Recorder() {
            super(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap b, float left, float top, Paint p) {
            // Records the bitmap's horizontal centre and its top, so a picture centred on a node
            // shows the node's x.
            bitmaps.add((left + b.getWidth() / 2f) + "," + top);
        }

        @Override
        public void drawLine(float x1, float y1, float x2, float y2, Paint p) {
            // Counts only strokes in the load colour; other lines are ignored.
            if (p.getColor() == LOAD)
                loadLines++;
        }

        @Override
        public void concat(Matrix m) {
            // Copies the matrix and keeps only the last concat, which holds the canvas's pan and
            // zoom.
            matrix = new Matrix(m);
        }
    }

    /**
     * Draws the whole canvas into a fresh recorder, so each call starts with empty counts.
     */
    private Recorder render() {
        Recorder r = new Recorder();
        view.draw(r);
        return r;
    }

    @Test
    public void fabNodeGoesToTheTappedPointSnappedToGridThenToANode() throws Exception {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog d = dialog();
        // Item 0 of the FAB's choice dialog selects node drawing.
        shadowOf(d).clickOnItem(0);
        done(d);
        assertEquals("Draw Node", text(R.id.head));

        // (112, 93) snaps to the nearest 50 grid point (100, 100); the second tap at (120, 80)
        // snaps to the existing node's point, and both nodes are kept at the same spot.
        point(112, 93);
        assertEquals("Grid point:[100.0:100.0:0.0]", text(R.id.head_right));
        point(120, 80);
        assertEquals("End point:[100.0:100.0:0.0]", text(R.id.head_right));
        assertEquals(2, nodes().size());
        assertAt(nodes().get(0), 100, 100);
        assertAt(nodes().get(1), 100, 100);
    }

    @Test
    public void linesChainFromTheLastEndAndSnapToMidPoints() throws Exception {
        // The grid turns (3, −4) and (196, 6) into (0, 0) and (200, 0).
        line(3, -4, 196, 6);
        assertEquals("New Line is created!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, objs().size());
        assertLine(lines().get(0), 0, 0, 200, 0);

        // A tap near the middle snaps to (100, 0), and the new line starts from the previous end
        // (200, 0).
        point(104, 12);
        assertEquals("Mid point:[100.0:0.0:0.0]", text(R.id.head_right));
        assertEquals(2, objs().size());
        assertLine(lines().get(1), 200, 0, 100, 0);
    }

    @Test
    public void tapsAndWindowsToggleSelectionAndGateTheMenu() throws Exception {
        menu(R.id.node);
        point(0, 200);
        line(0, 0, 200, 0);
        DNode node = nodes().get(0);
        Line ln = lines().get(0);
        // With nothing selected, all six selection items are disabled.
        assertArrayEquals(new boolean[6], enabled());

        menu(R.id.pointer);
        pick(0, 200);
        assertTrue(node.selected);
        // A node selection enables copy, move, delete and node properties but not divide or line
        // properties.
        assertArrayEquals(new boolean[] {true, true, true, false, false, true}, enabled());
        // Taps toggle selection: this one adds the line, and the next one removes the node.
        pick(100, 5);
        assertTrue(ln.selected);
        pick(0, 200);
        assertFalse(node.selected);
        assertArrayEquals(new boolean[] {true, true, true, true, true, false}, enabled());
        // A tap far from every object leaves the existing selection as it was.
        pick(100, 300);
        assertTrue(ln.selected);

        menu(R.id.deselect);
        assertFalse(ln.selected);
        assertArrayEquals(new boolean[6], enabled());

        menu(R.id.selwindow);
        // Window corners use point() because window mode maps taps through the offsets, unlike the
        // pointer.
        point(-50, -50);
        point(250, 250);
        assertTrue(node.selected && ln.selected);
        // A second window covering only the line toggles it off and leaves the node, which lies
        // outside it, selected.
        point(-50, -50);
        point(250, 50);
        assertTrue(node.selected);
        assertFalse(ln.selected);
    }

    @Test
    public void copyMoveDivideAndDeleteTheSelection() throws Exception {
        line(0, 0, 200, 0);
        Line first = lines().get(0);
        menu(R.id.pointer);
        pick(100, 0);

        // Copy takes a base point and a target point; the offset (0, 100) places the copy at y =
        // 100, and only the original stays selected.
        menu(R.id.action_copy);
        point(0, 0);
        point(0, 100);
        assertEquals(2, objs().size());
        Line copy = lines().get(1);
        assertLine(copy, 0, 100, 200, 100);
        assertTrue(first.selected);
        assertFalse(copy.selected);

        // Moving by (50, 0) shifts the line to 50..250 and clears its selection.
        menu(R.id.action_move);
        point(0, 0);
        point(50, 0);
        assertLine(first, 50, 0, 250, 0);
        assertFalse(first.selected);

        menu(R.id.pointer);
        pick(100, 100);
        // Divide cuts the selected copy at its middle and appends the second half at the end of
        // the list.
        menu(R.id.divideline);
        assertEquals(3, objs().size());
        assertLine(copy, 0, 100, 100, 100);
        assertLine(lines().get(2), 100, 100, 200, 100);

        // (150, 0) lies on the moved original (50..250), so only that line is selected and
        // deleted.
        pick(150, 0);
        menu(R.id.action_delete);
        assertEquals(2, objs().size());
        assertFalse(objs().contains(first));
    }

    @Test
    public void oneNodeAtEachDistinctLineEnd() throws Exception {
        line(0, 0, 200, 0, 200, 200);
        // Two chained lines have three distinct ends; running the command a second time adds no
        // duplicate nodes.
        menu(R.id.fill_nodes);
        assertEquals("Nodes from lines are added.", text(R.id.foot));
        menu(R.id.fill_nodes);
        List<DNode> n = nodes();
        assertEquals(3, n.size());
        assertAt(n.get(0), 0, 0);
        assertAt(n.get(1), 200, 0);
        assertAt(n.get(2), 200, 200);
    }

    @Test
    public void trussDialogsReplaceTheModel() throws Exception {
        menu(R.id.node);
        point(50, 50);

        // The truss replaces the whole model, so the node drawn before is gone and only the two
        // support nodes remain.
        menu(R.id.pratt);
        AlertDialog d = dialog();
        assertEquals("1200.0", field(d, R.id.span).getText().toString());
        field(d, R.id.span).setText("2400");
        field(d, R.id.npan).setText("6");
        done(d);
        assertEquals(21, lines().size());
        assertEquals(2, nodes().size());
        assertAt(nodes().get(0), 0, 0);
        assertAt(nodes().get(1), 2400, 0);
        // With a 2400 span and 6 panels each panel is 400 wide, which fits a member from (400, 0)
        // to (800, 240).
        assertTrue(hasLine(400, 0, 800, 240));

        menu(R.id.howe);
        // This and the next dialog are confirmed as they open; the Fink result's right support
        // lands at x = 1200.
        done(dialog());
        assertEquals(13, lines().size());
        assertTrue(hasLine(300, 180, 600, 0));
        assertFalse(hasLine(300, 0, 600, 360));

        menu(R.id.fink);
        done(dialog());
        assertEquals(27, lines().size());
        assertAt(nodes().get(1), 1200, 0);
    }

    @Test
    public void nodeDialogSetsEverySelectedNodeAndTheCanvasShowsIt() throws Exception {
        menu(R.id.node);
        point(100, 100);
        point(300, 100);
        menu(R.id.pointer);
        pick(100, 100);
        pick(300, 100);
        Recorder before = render();
        // Plain nodes draw no support pictures and no load arrows.
        assertTrue(before.bitmaps.isEmpty());
        assertEquals(0, before.loadLines);

        menu(R.id.node_properties);
        AlertDialog d = dialog();
        assertEquals("0", field(d, R.id.X).getText().toString());
        // Each displacement field stays disabled until its checkbox is ticked.
        assertFalse(field(d, R.id.dX).isEnabled());
        ((CheckBox) d.findViewById(R.id.dx)).performClick();
        assertTrue(field(d, R.id.dX).isEnabled());
        field(d, R.id.X).setText("10");
        field(d, R.id.Y).setText("-5");
        field(d, R.id.dX).setText("0.5");
        field(d, R.id.sY).setText("7");
        done(d);

        // Values go into six-component arrays, with X and Y as the first two.
        for (DNode n : nodes()) {
            NodeProp p = (NodeProp) n.GetProp();
            assertArrayEquals(new float[] {10, -5, 0, 0, 0, 0}, p.F, 0);
            assertArrayEquals(new float[] {0.5f, 0, 0, 0, 0, 0}, p.Disp, 0);
            assertArrayEquals(new float[] {0, 7, 0, 0, 0, 0}, p.Sk, 0);
            assertEquals(1, p.res);
        }
        menu(R.id.node_properties);
        d = dialog();
        // Reopening shows the stored force as a float ("10.0"), the ticked dx box, and the enabled
        // field.
        assertEquals("10.0", field(d, R.id.X).getText().toString());
        assertTrue(((CheckBox) d.findViewById(R.id.dx)).isChecked());
        assertFalse(((CheckBox) d.findViewById(R.id.dy)).isChecked());
        assertTrue(field(d, R.id.dX).isEnabled());

        Recorder after = render();
        // The support picture hangs from each node's screen point (u, 800 - v).
        assertEquals(java.util.Arrays.asList("100.0,700.0", "300.0,700.0"), after.bitmaps);
        assertTrue(after.loadLines > 0);
    }

    @Test
    public void lineDialogSetsEverySelectedLineAndLoadsDrawArrows() throws Exception {
        line(0, 0, 200, 0, 200, 200);
        menu(R.id.pointer);
        pick(100, 0);
        pick(200, 100);
        // The two selected lines are (0,0)–(200,0) and (200,0)–(200,200); they have no load yet.
        assertEquals(0, render().loadLines);

        menu(R.id.line_properties);
        AlertDialog d = dialog();
        assertEquals("0", field(d, R.id.E).getText().toString());
        // Values in the same order as ids; the last three form the load vector w.
        String[] v = {"200000", "0.3", "10", "1000", "500", "50", "7.85", "1", "-2", "0"};
        int[] ids = {R.id.E, R.id.nu, R.id.A, R.id.Ixx, R.id.Iyy, R.id.Ip, R.id.dens, R.id.wx, R.id.wy, R.id.wz};
        for (int i = 0; i < ids.length; i++)
            field(d, ids[i]).setText(v[i]);
        done(d);

        for (Line l : lines()) {
            LineProp p = (LineProp) l.GetProp();
            assertArrayEquals(new float[] {200000, .3f, 10, 1000, 500, 50, 7.85f},
                    new float[] {p.E, p.nu, p.A, p.Ixx, p.Iyy, p.Ip, p.dens}, 0);
            assertArrayEquals(new float[] {1, -2, 0}, p.w, 0);
        }
        menu(R.id.line_properties);
        d = dialog();
        // The reopened fields are compared as floats, since their text may be formatted
        // differently, for example "200000.0".
        for (int i = 0; i < ids.length; i++)
            assertEquals(Float.valueOf(v[i]), Float.valueOf(field(d, ids[i]).getText().toString()));
        // Seven arrows of three strokes and one joining line on each loaded line.
        assertEquals(44, render().loadLines);

        // A cleared field is refused and changes nothing.
        field(d, R.id.E).setText("");
        done(d);
        assertEquals("Invalid number.", ShadowToast.getTextOfLatestToast());
        assertEquals(200000, ((LineProp) lines().get(0).GetProp()).E, 0);
    }

    @Test
    public void doubleTapOpensTheLineDiagramButNothingOnEmptyCanvas() throws Exception {
        line(0, 0, 200, 0);
        // Pan mode lets double taps be tested without adding objects.
        menu(R.id.zoom);
        String foot = text(R.id.foot);
        // Drops any earlier started activities, so the checks below see only what the double tap
        // launches.
        shadowOf(activity).clearNextStartedActivities();

        pick(100, 300);
        // The same screen point as the preceding pick(100, 300), sent at once, so it is the second
        // touch of a double tap on empty canvas.
        touch(MotionEvent.ACTION_DOWN, 0.8f * 120, 0.8f * 520);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(foot, text(R.id.foot));

        pick(100, 0);
        // The second touch lands on the line at (100, 0); this opens LForceView and selects the
        // line.
        touch(MotionEvent.ACTION_DOWN, 0.8f * 120, 0.8f * 820);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(LForceView.class.getName(), i.getComponent().getClassName());
        assertEquals("Line is selected", text(R.id.foot));
    }

    @Test
    public void afterADoubleTapInNodeModeTheNextTapsAddNodesAgain() throws Exception {
        menu(R.id.node);
        point(0, 200);
        // The second touch of a double tap, within 300 ms of the first.
        touch(MotionEvent.ACTION_DOWN, 0.8f * 20, 0.8f * 620 + 400);
        touch(MotionEvent.ACTION_UP, 0.8f * 20, 0.8f * 620 + 400);
        // Taps at (100,0), (200,0), (0,100), (100,100), (200,100) and (0,200); the last repeats
        // the first node's spot and still adds a node.
        for (int i = 1; i <= 6; i++)
            point(100 * (i % 3), 100 * (i / 3));
        // Seven nodes: the double tap added none, and the six later taps each added one.
        assertEquals(7, nodes().size());
    }

    private static MotionEvent pinch(int action, float x1, float x2) {
        // Two pointers, ids 0 and 1, at the same height y = 100; only their x values differ.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pp[1].id = 1;
        pc[0].x = x1;
        pc[1].x = x2;
        pc[0].y = pc[1].y = 100;
        return MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragPansPinchZoomsDpadMovesAndZoomItemReturnsToPanning() throws Exception {
        float[] o = {0, 0};
        render().matrix.mapPoints(o);
        // Before any pan or zoom the matrix is scale 0.8 with offset 16, so the plane origin maps
        // to (16, 16).
        assertArrayEquals(new float[] {16, 16}, o, 1e-3f);

        // Setting lastDown makes the later tap() wait, so that tap is not read as a double tap
        // with the drag.
        lastDown = System.currentTimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 130);
        touch(MotionEvent.ACTION_UP, 150, 130);
        assertEquals("Pan", text(R.id.head));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        o = new float[] {0, 0};
        render().matrix.mapPoints(o);
        // The drag moved (50, 30) and the right key added 10 more in x: (16 + 60, 16 + 30) = (76,
        // 46).
        assertArrayEquals(new float[] {76, 46}, o, 1e-3f);

        tap(100, 100);
        // The second pointer goes down at index 1; the pointer spread grows from 100 to 200,
        // doubling the zoom: 0.8 × 2 = 1.6.
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        assertEquals("Zoom", text(R.id.head));
        view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 50, 250));
        float[] m = new float[9];
        render().matrix.getValues(m);
        assertEquals(1.6f, m[Matrix.MSCALE_X], 1e-4f);

        menu(R.id.node);
        // Choosing zoom after node mode returns the canvas to panning, so the tap adds no node.
        menu(R.id.zoom);
        tap(100, 100);
        assertEquals("Pan", text(R.id.head));
        assertTrue(nodes().isEmpty());
    }

    @Test
    public void entityOperationsOnADrawnLine() throws Exception {
        line(0, 0, 200, 0);
        Line l = lines().get(0);

        Line c = l.Copy();
        // Moving the copy leaves the original untouched.
        c.Move(10, 20, 0);
        assertLine(c, 10, 20, 210, 20);
        assertLine(l, 0, 0, 200, 0);
        // Mirroring across the line through (0,0) and (100,100) sends (200, 0) to (0, 200).
        assertLine(l.Mirror(0, 0, 100, 100), 0, 0, 0, 200);
        assertAt(new DNode(10, 10, 0).Mirror(0, 0, 1, 0), 10, -10);
        assertLine(l.Offset(50), 0, 50, 200, 50);
        c = l.Copy();
        // Rotating 90° about (100, 0) turns the line upright through that point.
        c.Rotate(100, 0, 90);
        assertLine(c, 100, -100, 100, 100);
        c = l.Copy();
        // The start moves in by 0.1 × 200 = 20 and the end by 0.2 × 200 = 40.
        c.Shorten(.1f, .2f);
        assertLine(c, 20, 0, 160, 0);

        Line cut = new Line();
        cut.setOrdinate(100, -50, 0, 100, 50, 0);
        assertAt(l.Intersect(cut)[0], 100, 0);
        // Parallel lines have no intersection, so the result is null.
        assertNull(l.Intersect(l.Offset(50)));
        c = l.Copy();
        // The pick point (180, 0) lies on the part beyond the cutter at x = 100, and that part is
        // removed.
        c.Trim(new float[] {100, -50, 100, 50, 180, 0});
        assertLine(c, 0, 0, 100, 0);

        float[] p = {195, 5, 0};
        // The return value and the moved point show which snap was applied; the second point moves
        // only with the wider argument.
        assertEquals(2, l.SnapPoint(p, 2));
        assertArrayEquals(new float[] {200, 0, 0}, p, 0);
        p = new float[] {98, -3, 0};
        assertEquals(0, l.SnapPoint(p, 2));
        assertEquals(4, l.SnapPoint(p, 6));
        assertArrayEquals(new float[] {100, 0, 0}, p, 0);
        // A hit also marks the line as selected.
        assertFalse(l.CheckHit(5, 0, 0, 0));
        assertFalse(l.CheckHit(100, 30, 0, 0));
        assertTrue(l.CheckHit(100, 20, 0, 0));
        assertTrue(l.selected);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Round trip through Java object streams; the DXF outputs are compared as well.
        l.writeObject(out);
        out.close();
        c = new Line();
        c.readObject(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertLine(c, 0, 0, 200, 0);
        assertEquals(dxf(l), dxf(c));

        // DXF: an exported entity reads back after its "0 / LINE" header.
        BufferedReader r = new BufferedReader(new StringReader(dxf(l.Mirror(0, 0, 100, 100))));
        assertEquals("0", r.readLine().trim());
        assertEquals("LINE", r.readLine().trim());
        c = new Line();
        // Reads the entity body after the header that the test already consumed.
        assertFalse(c.importDXF(r));
        r.close();
        assertLine(c, 0, 0, 0, 200);

        // DXF colors are indexes: red is 1, and index 3 draws green.
        DNode n = new DNode();
        n.SetRGB(255, 0, 0);
        assertTrue(dxf(n).startsWith("  0\r\nPOINT\r\n 62\r\n1\r\n"));
        n.importDXF(new BufferedReader(new StringReader(" 62\n3\n  0\n")));
        final int[] drawn = new int[1];
        n.Draw(new Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPoint(float x, float y, Paint p) {
                drawn[0] = p.getColor();
            }
        }, new Paint(), 0, 0);
        assertEquals(Color.GREEN, drawn[0]);
    }

    private static String dxf(DNode n) throws Exception {
        // Writes to a real temporary file because exportDXF takes a FileWriter, then reads the
        // whole file back as UTF-8.
        File f = File.createTempFile("entity", ".dxf");
        FileWriter w = new FileWriter(f);
        n.exportDXF(w);
        w.close();
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void rectangleIntersectsAndTrimsAlongItsDiagonal() {
        // The diagonal runs from the first corner to n2.
        Rectangle a = new Rectangle();
        a.Modify(100, 60, 0);
        Rectangle b = new Rectangle();
        // For the crossing at (50, 30), b's diagonal must run from (0, 60) to (100, 0), so Modify
        // offsets n2 from where Move left it.
        b.Move(0, 60, 0);
        b.Modify(100, -60, 0);
        assertAt(a.Intersect(b)[0], 50, 30);
        // The cutter is the vertical line at x = 50; the pick point (90, 50) is on the far side,
        // so the diagonal is cut back to end at the crossing (50, 30).
        a.Trim(new float[] {50, -10, 50, 100, 90, 50});
        float[] p = new float[6];
        a.GetPoint(p);
        assertArrayEquals(new float[] {0, 0, 0, 50, 30, 0}, p, 1e-3f);
    }
}
