/*
 * Drives MainActivity under Robolectric through its drawer, its toolbar options and the screens
 * they start, and checks each round trip by the foot text, the toasts and the model text that
 * Export writes. start() builds the activity with frames paused and removes the first result
 * request. After that, each later started screen is one that a test opened. drawer and option fire
 * an item and drain the main looper. screen builds the started activity from its intent and stores
 * that intent in started. reply returns the result with that stored intent, so reply must follow a
 * matching screen call.
 */
package com.velrotia.frame2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Explorer.FileChooser;
import com.login.LoginActivity;

import Draw.Draw2D;

import html.htmlString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens MainActivity starts, each through its real UI. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Builds a string of n NUL characters and replaces each one with "0.0,", so zeros(2) gives
     * "0.0,0.0," and zeros(0) gives an empty string.
     */
    static String zeros(int n) {
        return new String(new char[n]).replace("\0", "0.0,");
    }

    /** A 100 long cantilever in Export's own format: fixed at x 0, 10 down at x 100; P set. */
    static final String MODEL = "NODE,0.0,0.0,0.0,7," + zeros(18) + "\r\n"
            + "NODE,100.0,0.0,0.0,0,0.0,-10.0," + zeros(16) + "\r\n"
            + "LINE,0.0,0.0,0.0,100.0,0.0,0.0,10.0,100.0,100.0,200.0,29000.0,0.3,0.0," + zeros(3)
            + "1.0,2.0,3.0,4.0,5.0,6.0,\r\n";

    /**
     * Every file a test writes or imports is placed here, and Export writes its probe file here
     * too.
     */
    final File sd = Environment.getExternalStorageDirectory();
    MainActivity main;
    NavigationView nav;
    Menu options;
    /**
     * Intent of the screen most recently built by screen(); reply() sends the result back against
     * it.
     */
    Intent started;

    @Before
    public void start() {
        // Frames run on the clock: onPrepareOptionsMenu asks for a new menu each frame.
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the paused clock by 20 ms and runs the tasks that fall due, so the frame-driven
        // work has run before the menus are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Removing this request now means the first screen() call returns the screen the test
        // opened.
        shadowOf(main).getNextStartedActivityForResult(); // the storage permission request
        nav = main.findViewById(R.id.nav_view);
        // The toolbar's menu holds the items that option() looks up by id.
        options = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Runs every pending main-looper task, so clicks, dialogs and delivered results have taken
     * effect before an assertion reads them.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void drawer(int id) {
        // Flags 0 fires the item the way a tap on the drawer entry would.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    void option(int id) {
        // Calls the handler directly with the toolbar's item; an id that is not in that menu
        // passes null.
        main.onOptionsItemSelected(options.findItem(id));
        idle();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The screen MainActivity has just started for a result, built from its intent. */
    <T extends Activity> T screen(Class<T> c) {
        // Takes the request off the queue; if nothing was started for a result, the field access
        // throws a NullPointerException.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), started.getComponent().getClassName());
        // Building from the captured intent gives the screen the same extras MainActivity put in.
        return Robolectric.buildActivity(c, started).setup().get();
    }

    /** Hands the finished screen's result back to MainActivity. */
    void reply(Activity s) {
        // A screen that has not called finish() fails here before its result is delivered.
        assertTrue(s.isFinishing());
        // Delivers the screen's result code and data to MainActivity's result handler, keyed by
        // the intent the screen was started with.
        shadowOf(main).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    /** The file chooser from a drawer item: types the name and presses OK. */
    void choose(int item, String name) {
        drawer(item);
        FileChooser fc = screen(FileChooser.class);
        ((EditText) fc.findViewById(R.id.chooser_name)).setText(name);
        fc.findViewById(R.id.chooser_ok).performClick();
        reply(fc);
    }

    Draw2D canvas() {
        ViewGroup g = main.findViewById(R.id.mainLayout);
        // The Draw2D is taken to be the last child of mainLayout; if another view were added after
        // it, the cast would fail.
        return (Draw2D) g.getChildAt(g.getChildCount() - 1);
    }

    /** The model on the canvas, written by Export. */
    String model() throws Exception {
        // Overwrites probe.csv on each call, so the text returned is always the current model.
        canvas().Export(sd.getPath(), "probe.csv");
        return read(new File(sd, "probe.csv"));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    void importModel() throws Exception {
        // Writes MODEL, imports it through the chooser, then requires Export to give back the same
        // text byte for byte.
        Files.write(new File(sd, "model.csv").toPath(), MODEL.getBytes(StandardCharsets.UTF_8));
        choose(R.id.file_import, "model.csv");
        assertEquals(MODEL, model());
    }

    /** Generates a Pratt truss with the dialog's values, replacing the model. */
    void pratt() {
        // Opens the Pratt dialog, and its positive button accepts the default values.
        option(R.id.pratt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void resultPageNeedsAnAnalysisThenShowsTheHtmlResult() throws Exception {
        importModel();
        option(R.id.resultpage);
        assertEquals("Run static linear analysis to see result.", ShadowToast.getTextOfLatestToast());
        // The refused request leaves nothing in the started-for-result queue.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        option(R.id.static_linear);
        assertEquals("Static linear analysis is complete.", text(R.id.foot));
        option(R.id.resultpage);
        ResultView rv = screen(ResultView.class);
        WebView web = rv.findViewById(R.id.result_web);
        // The HTML that ResultView last loaded with a base URL.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(htmlString.styleHtml()));
        assertTrue(page.contains(htmlString.tabScript()));
        assertTrue(page.contains("<caption>Connectivity Data</caption>"));
        assertTrue(page.contains("openTab(event, 'ElementForces')"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void saveThroughTheChooserThenOpenItBack() throws Exception {
        importModel();
        File models = new File(sd, "models");
        models.mkdir();
        // An empty file with an extension the save chooser should not list.
        Files.write(new File(models, "notes.doc").toPath(), new byte[0]);

        // Save: the chooser starts at external storage; go into models, name the file, OK.
        drawer(R.id.file_save);
        FileChooser fc = screen(FileChooser.class);
        assertEquals(sd.getAbsolutePath(), ((TextView) fc.findViewById(R.id.chooser_path)).getText().toString());
        ListView list = fc.findViewById(R.id.chooser_list);
        shadowOf(list).performItemClick(entry(list, "models/"));
        // Only the parent entry is left; m.f2d does not exist yet.
        assertEquals(1, list.getCount()); // "..", not notes.doc
        ((EditText) fc.findViewById(R.id.chooser_name)).setText("m.f2d");
        fc.findViewById(R.id.chooser_ok).performClick();
        reply(fc);
        assertEquals("File is saved in SD.", text(R.id.foot));
        assertTrue(new File(models, "m.f2d").exists());

        // Replacing the model makes the later MODEL comparison prove that opening m.f2d restored
        // it.
        pratt();
        // Open: the chooser starts in models; a tap on the file takes its name.
        drawer(R.id.file_open);
        fc = screen(FileChooser.class);
        list = fc.findViewById(R.id.chooser_list);
        EditText name = fc.findViewById(R.id.chooser_name);
        // Clearing the name first shows that the tap alone filled it in.
        name.setText("");
        shadowOf(list).performItemClick(entry(list, "m.f2d"));
        assertEquals("m.f2d", name.getText().toString());
        fc.findViewById(R.id.chooser_ok).performClick();
        reply(fc);
        assertEquals("File is loaded from SD.", text(R.id.foot));
        assertEquals(MODEL, model());

        choose(R.id.file_open, "none.f2d");
        assertEquals("File IO error.", text(R.id.foot));

        // Back cancels: the model stays as it is.
        drawer(R.id.file_open);
        fc = screen(FileChooser.class);
        // Back gives RESULT_CANCELED, and MainActivity must leave the model untouched.
        fc.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fc).getResultCode());
        reply(fc);
        assertEquals(MODEL, model());
    }

    /**
     * Linear scan that compares the name to each adapter item with equals and returns the first
     * match. It fails the test if the name is absent.
     */
    static int entry(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                return i;
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void exportedCsvImportsBackTheSameModel() throws Exception {
        importModel();
        choose(R.id.file_export, "out.csv");
        assertEquals("File is exported in SD.", text(R.id.foot));
        // The exported file must match the imported text exactly.
        assertEquals(MODEL, read(new File(sd, "out.csv")));

        // Replaces the model so that importing out.csv has a visible effect.
        pratt();
        choose(R.id.file_import, "out.csv");
        assertEquals(MODEL, model());

        // A file that is not there says so and leaves the model as it was.
        choose(R.id.file_import, "none.csv");
        assertEquals("File IO error.", text(R.id.foot));
        assertEquals(MODEL, model());
    }

    @Test
    public void aLoadedNodeOffTheLinesIsLeftOutAndAFailedRunDrawsAndShowsNoOldResult() throws Exception {
        pratt();
        choose(R.id.file_save, "pratt.f2d");
        // Adds a fourth node at (50, 50), which is on no line, after the cantilever.
        String off = MODEL + "NODE,50.0,50.0,0.0,0,0.0,-10.0," + zeros(16) + "\r\n";
        Files.write(new File(sd, "off.csv").toPath(), off.getBytes(StandardCharsets.UTF_8));
        choose(R.id.file_import, "off.csv");
        option(R.id.static_linear);
        // The run completes with the stray node present.
        assertEquals("Static linear analysis is complete.", text(R.id.foot));

        // The saved truss has no properties: its run fails after the solved one.
        choose(R.id.file_open, "pratt.f2d");
        option(R.id.static_linear);
        assertEquals("Static linear analysis is not complete.0", text(R.id.foot));
        // Draws onto a 100 by 100 bitmap; this passes as long as drawing after the failed run does
        // not throw.
        canvas().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        option(R.id.resultpage);
        // After the failed run, the result page refuses just as it does before any run.
        assertEquals("Run static linear analysis to see result.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChangeTheCanvas() {
        Draw2D canvas = canvas();
        // Defaults before settings are touched.
        assertEquals(50, canvas.xgrid);
        assertEquals(400, canvas.oy, 0);
        assertTrue(canvas.showgrid);

        drawer(R.id.action_settings);
        Draw2DPreferencesActivity s = screen(Draw2DPreferencesActivity.class);
        ((EditTextPreference) s.findPreference("XSpac")).setText("25");
        ((EditTextPreference) s.findPreference("Yoff")).setText("300");
        ((CheckBoxPreference) s.findPreference("Grid")).setChecked(false);
        ((ListPreference) s.findPreference("Plane")).setValue("1");
        // Leaving the settings screen with back returns RESULT_OK, which MainActivity treats as an
        // update.
        s.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        reply(s);

        assertEquals("Pref: updated", ShadowToast.getTextOfLatestToast());
        assertEquals(25, canvas.xgrid);
        assertEquals(300, canvas.oy, 0);
        assertFalse(canvas.showgrid);

        // What updateToPref saves, a new canvas reads back.
        canvas.oy = 250;
        // updateToPref stores the canvas values, and a fresh Draw2D built on the same activity
        // reads 250 back.
        canvas.updateToPref();
        assertEquals(250, new Draw2D(main).oy, 0);
    }

    @Test
    public void helpPageLoadsAndNamesEveryMenuItem() throws Exception {
        drawer(R.id.action_help);
        // Help is started without a result request, so it is read from the plain started-activity
        // queue.
        Intent help = shadowOf(main).getNextStartedActivity();
        WebActivity w = Robolectric.buildActivity(WebActivity.class, help).setup().get();
        WebView web = w.findViewById(R.id.help_web);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());

        // The \A delimiter makes the whole asset a single token.
        String page = new Scanner(w.getAssets().open("help.html"), "UTF-8").useDelimiter("\\A").next();
        Menu[] menus = {nav.getMenu(), options};
        // Each title from both the drawer and the toolbar menu must appear wrapped in bold tags in
        // the help page.
        for (Menu m : menus)
            for (int i = 0; i < m.size(); i++)
                assertTrue(m.getItem(i).getTitle().toString(),
                        page.contains("<b>" + m.getItem(i).getTitle() + "</b>"));
    }

    @Test
    public void loginWithANameThenLogoutAndWithAnEmptyName() {
        TextView info = nav.getHeaderView(0).findViewById(R.id.logininfo);
        login("Ann");
        assertEquals("Logged in as Ann", info.getText().toString());
        assertEquals("Logout", nav.getMenu().findItem(R.id.action_login).getTitle().toString());

        // With a user logged in, the same item logs out without starting a screen.
        drawer(R.id.action_login);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("Not Logged", info.getText().toString());
        assertEquals("Login", nav.getMenu().findItem(R.id.action_login).getTitle().toString());

        login("");
        // An empty name comes back with islogged false, so MainActivity stays logged out.
        assertFalse(MainActivity.islogged);
        assertEquals("Not Logged", info.getText().toString());
        assertEquals("Login", nav.getMenu().findItem(R.id.action_login).getTitle().toString());
    }

    /**
     * Opens the login screen from the drawer, types the name, presses the button and returns its
     * result.
     */
    void login(String name) {
        drawer(R.id.action_login);
        LoginActivity l = screen(LoginActivity.class);
        ((EditText) l.findViewById(R.id.login_name)).setText(name);
        l.findViewById(R.id.login_button).performClick();
        reply(l);
    }
}
