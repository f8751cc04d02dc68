package com.velrotia.frame2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Draw.Draw2D;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Matrix;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.Print.ViewPrintAdapter;
import dobj.DNode;
import dobj.GPoint;
import dobj.collect.Objs;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import math.Arith;
import math.MathMod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The analyses, the line diagram, printing, PanZoomView, and the
 * rules under them (singular models, K read back exactly, reactions that balance the loads).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalysisTest {

    /** Keeps the adapter that the app hands to the print framework. */
    @Implements(PrintManager.class)
    public static class ShadowPrint {
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter a, PrintAttributes attrs) {
            adapter = a;
            return null;
        }
    }

    /** PdfDocument has no natives here: its page is a Rec, and it writes its count of pages. */
    @Implements(PdfDocument.class)
    public static class ShadowPdf {
        static Rec page;
        int pages;

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            page = new Rec();
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, page), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page p) { pages++; }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException { out.write(("%PDF pages " + pages).getBytes()); }

        @Implementation
        protected void close() {}
    }

    /** Counts what is drawn on it; m is the transform of the first drawing, circle the screen point of the last circle. */
    static class Rec extends Canvas {
        int paths, bitmaps, draws;
        float[] circle;
        Matrix m;

        Rec() { super(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)); }
        void hit() { if (draws++ == 0) m = getMatrix(); }
        @Override public void drawPath(Path p, Paint q) { paths++; hit(); }
        @Override public void drawLine(float a, float b, float c, float d, Paint q) { hit(); }
        @Override public void drawBitmap(Bitmap b, float l, float t, Paint q) { bitmaps++; hit(); }
        @Override public void drawCircle(float x, float y, float r, Paint q) {
            hit();
            circle = new float[] {x, y};
            getMatrix().mapPoints(circle);
        }
    }

    static float value(Matrix m, int i) {
        float[] v = new float[9];
        m.getValues(v);
        return v[i];
    }

    MainActivity act;
    Draw2D dview;

    void start() {
        // frames run on the clock, as on a device: onPrepareOptionsMenu asks for a menu each frame
        ShadowChoreographer.setPaused(true);
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup main = act.findViewById(R.id.mainLayout);
        dview = (Draw2D) main.getChildAt(main.getChildCount() - 1);
        idle();
    }

    /** Runs the due tasks and a frame, which lifts the barrier that a layout request sets. */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); }

    void item(int id) { shadowOf(act).clickMenuItem(id); idle(); }

    String foot() { return ((TextView) act.findViewById(R.id.foot)).getText().toString(); }

    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap on the canvas; taps more than 300 ms apart are not a double tap. */
    void tap(float x, float y, boolean wait) throws InterruptedException {
        if (wait) Thread.sleep(320);
        touch(dview, MotionEvent.ACTION_DOWN, x, y);
        touch(dview, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * From the start: a 1200 x 360 Pratt truss, which is not analysable without line properties
     * nor, with them, without supports; then its supports restrained, its apex loaded with 10
     * down and analysed. The canvas maps world (x, y) to screen (0.8 (x + 20), 0.8 (820 - y)).
     */
    void analysedPratt() throws InterruptedException {
        start();
        item(R.id.pratt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        item(R.id.fill_nodes);
        item(R.id.static_linear);
        assertEquals("Static linear analysis is not complete.0", foot());
        Objs frame = dview.frame;
        // Selection window around all (its points are shifted by the Yoff of 400)
        item(R.id.selwindow);
        tap(-64, 1136, false);
        tap(1056, 688, true);
        // E 29000, A 10, Ixx 100 on every line, as the line dialog sets them
        frame.SetLineProp(new float[] {10, 100, 100, 200, 29000, 0.3f, 0}, 5);
        item(R.id.static_linear);
        assertEquals("Static linear analysis is not complete.0", foot());
        item(R.id.deselect);
        item(R.id.pointer);
        tap(16, 656, true);
        tap(976, 656, true);
        frame.SetNodeProp(new float[] {3}, 5);
        item(R.id.deselect);
        tap(496, 368, true);
        frame.SetNodeProp(new float[] {0, -10, 0}, 1);
    }

    /** Checks that the two supports (x 0 and x span) take the load, half each, and no other node. */
    static void assertBalanced(MathMod m, int ns, float span, float load) {
        float rx = 0;
        for (int i = 0; i < m.nodes.size(); i++) {
            GPoint g = m.nodes.get(i);
            boolean support = g.getY() == 0 && (g.getX() == 0 || g.getX() == span);
            for (int k = 0; k < ns; k++) {
                float r = m.Reaction[i * ns + k];
                if (support && k == 0) rx += r;
                else assertEquals(support && k == 1 ? load / 2 : 0, r, load * 1e-4);
            }
        }
        assertEquals(0, rx, load * 1e-4);
    }

    @Test
    public void staticLinearAnalysisSolvesDrawsAndWritesHtml() throws Exception {
        analysedPratt();
        Rec before = new Rec();
        dview.draw(before);
        item(R.id.static_linear);
        assertEquals("Static linear analysis is complete.", foot());
        MathMod m = dview.frame.femsolv;
        assertBalanced(m, 3, 1200, 10);
        // the deformed shape: one path a line
        Rec after = new Rec();
        dview.draw(after);
        assertEquals(m.lines.size(), after.paths - before.paths);
        String html = new String(Files.readAllBytes(new File(act.getFilesDir(), MathMod.resultFile).toPath()));
        for (String id : new String[] {"Node", "Connectivity", "Result", "ElementForces"}) {
            assertTrue(html.contains("openTab(event, '" + id + "')"));
            assertTrue(html.contains("<div id=\"" + id + "\" class=\"tabcontent\"><table class=\"zebra\">"));
        }
    }

    @Test
    public void doubleTapOnAnalysedLineShowsItsDiagrams() throws Exception {
        analysedPratt();
        item(R.id.static_linear);
        // a double tap in the middle of the first line, (0, 0) to (300, 180)
        tap(136, 584, true);
        tap(136, 584, false);
        assertEquals("Line is selected", foot());
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LForceView.class.getName(), in.getComponent().getClassName());
        LForceView lf = Robolectric.buildActivity(LForceView.class, in).setup().get();
        assertEquals("Element Diagram", ((TextView) lf.findViewById(R.id.header)).getText().toString());
        WebView web = lf.findViewById(R.id.lineforce);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<body onLoad=\"init()\">"));
        assertTrue(page.contains("<caption>Section Data</caption>"));
        // the 13 stations of each diagram, and init() drawing both on their canvases
        for (String v : new String[] {"Moment", "Shear", "xAxis"}) {
            Matcher mt = Pattern.compile("var " + v + " = \\[([^\\]]*)\\];").matcher(page);
            assertTrue(mt.find());
            assertEquals(13, mt.group(1).split(",").length);
        }
        assertTrue(page.matches("(?s).*function init\\(\\) \\{[^}]*\"canvas1\"[^}]*Moment[^}]*\"canvas2\"[^}]*Shear.*"));
        assertTrue(page.contains("getContext(\"2d\")"));
        lf.findViewById(R.id.back).performClick();
        assertTrue(lf.isFinishing());
    }

    /** Lays out and writes what an adapter prints, checking each answer, cancellation included. */
    static void assertOnePagePdf(PrintDocumentAdapter a, View v) throws Exception {
        assertTrue(a instanceof ViewPrintAdapter);
        PrintAttributes at = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        final Object[] got = new Object[2];
        CancellationSignal cancelled = new CancellationSignal();
        cancelled.cancel();
        a.onLayout(null, at, cancelled, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override public void onLayoutCancelled() { got[0] = "cancelled"; }
        }, null);
        a.onWrite(new PageRange[] {PageRange.ALL_PAGES}, null, cancelled, new PrintDocumentAdapter.WriteResultCallback() {
            @Override public void onWriteCancelled() { got[1] = "cancelled"; }
        });
        assertArrayEquals(new Object[] {"cancelled", "cancelled"}, got);
        a.onLayout(null, at, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { got[0] = info; }
        }, null);
        PrintDocumentInfo info = (PrintDocumentInfo) got[0];
        assertEquals(1, info.getPageCount());
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info.getContentType());
        // (the destination is left open: closing one here needs java.io opened to Robolectric)
        File f = File.createTempFile("print", ".pdf", v.getContext().getCacheDir());
        a.onWrite(new PageRange[] {PageRange.ALL_PAGES}, ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override public void onWriteFinished(PageRange[] p) { got[1] = p; }
        });
        assertArrayEquals(new PageRange[] {PageRange.ALL_PAGES}, (PageRange[]) got[1]);
        assertEquals("%PDF pages 1", new String(Files.readAllBytes(f.toPath())));
        // the view is drawn on the page, scaled to fit A4 (595 x 841 points)
        assertTrue(ShadowPdf.page.draws > 0);
        assertEquals(Math.min(595f / v.getWidth(), 841f / v.getHeight()), value(ShadowPdf.page.m, Matrix.MSCALE_X), 1e-4);
    }

    @Test
    @Config(shadows = {ShadowPrint.class, ShadowPdf.class})
    public void printHandsTheCanvasAsOnePagePdf() throws Exception {
        start();
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.print, 0);
        assertOnePagePdf(ShadowPrint.adapter, dview);
    }

    @Test
    @Config(shadows = {ShadowPrint.class, ShadowPdf.class})
    public void panZoomViewPansDrawsPrintsAndZooms() throws Exception {
        start();
        MainView v = new MainView(act);
        v.layout(0, 0, 400, 300);
        // one finger drags by (60, 40): the content follows, and the touch mark is under the finger
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 160, 140);
        touch(v, MotionEvent.ACTION_UP, 160, 140);
        Rec c = new Rec();
        v.draw(c);
        assertEquals(1, c.bitmaps);
        assertArrayEquals(new float[] {60, 40}, new float[] {value(c.m, Matrix.MTRANS_X), value(c.m, Matrix.MTRANS_Y)}, 1e-4f);
        assertArrayEquals(new float[] {160, 140}, c.circle, 1e-3f);
        v.printPDF();
        assertOnePagePdf(ShadowPrint.adapter, v);
        // two fingers going from 500 to 750 apart zoom by 1.5; a tap then is marked under it
        touch(v, MotionEvent.ACTION_DOWN, 100, 200);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 500, 200);
        touch(v, MotionEvent.ACTION_MOVE, 100, 200, 600, 200);
        touch(v, MotionEvent.ACTION_MOVE, 100, 200, 850, 200);
        touch(v, MotionEvent.ACTION_DOWN, 775, 350);
        touch(v, MotionEvent.ACTION_UP, 775, 350);
        c = new Rec();
        v.draw(c);
        assertEquals(1.5f, value(c.m, Matrix.MSCALE_X), 1e-4);
        assertArrayEquals(new float[] {775, 350}, c.circle, 1e-3f);
    }

    @Test
    public void trussAnalysisSolvesAndSavesItsReport() throws Exception {
        MainActivity.appContext = RuntimeEnvironment.getApplication();
        Objs o = new Objs();
        o.GenerateTruss(0, 1200, 360, 4);
        for (DNode d : o.objs) d.selected = true;
        // A 10, E 29000, density 0.001: self weight only
        o.SetLineProp(new float[] {10, 100, 100, 200, 29000, 0.3f, 0.001f}, 5);
        assertEquals(0, new MathMod(o.objs).RunStaticLinearTruss2D());
        o.SetNodeProp(new float[] {3}, 5);
        MathMod m = new MathMod(o.objs);
        assertEquals(1, m.RunStaticLinearTruss2D());
        float w = 0, p[] = new float[6];
        for (DNode d : o.objs) {
            if (d instanceof dobj.Line) {
                ((dobj.Line) d).GetPoint(p);
                w += 0.01f * (float) Math.hypot(p[3] - p[0], p[4] - p[1]);
            }
        }
        assertBalanced(m, 2, 1200, w);
        // the bottom chord pulls, the top chord pushes
        assertTrue(m.eForce[1][0] > 0 && m.eForce[0][0] < 0);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        m.Save(dir.getPath(), "truss.txt");
        String txt = new String(Files.readAllBytes(new File(dir, "truss.txt").toPath()));
        assertEquals(13, txt.split("E= 29000.0 A= 10.0").length - 1);
        assertEquals(16, txt.split(" > ").length / 2);
    }

    @Test
    public void arith_readKRoundTripPivotingAndSingular() {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        float[][] k = {{1f / 3, -7.1e12f, Float.MIN_VALUE}, {0.1f, 0, 3e-8f}, {Float.MAX_VALUE, 5, -6}};
        Arith.SaveKnF(dir, "K.txt", k, new float[] {9, 8, 7}, true);
        float[][] r = Arith.ReadK(dir, "K.txt", " ");
        assertEquals(3, r.length);
        for (int i = 0; i < 3; i++) assertArrayEquals(k[i], r[i], 0f);
        // a zero first pivot takes a row swap
        float[] d = {4, 9};
        assertEquals(1, Arith.GeneralSolver(new float[][] {{0, 2}, {3, 0}}, d));
        assertArrayEquals(new float[] {3, 2}, d, 1e-6f);
        // rows dependent but for float rounding: singular, and D is left as it was
        float[] e = {1, 1, 1};
        assertEquals(0, Arith.GeneralSolver(new float[][] {{0.1f, 0.2f, 0.3f}, {0.3f, 0.6f, 0.9f}, {1, 0, 1}}, e));
        assertArrayEquals(new float[] {1, 1, 1}, e, 0f);
    }
}
