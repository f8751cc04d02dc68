/*
 * Robolectric tests that bring up the real MainActivity and check its main screen through view
 * ids. They cover the first texts, the canvas placement and the toolbar menu state, then the
 * storage permission request and its toasts, the sheet tab buttons, back handling with the drawer
 * and the exit dialog, and the drawer's exit item. Each test starts from a fresh activity built in
 * start().
 */
package com.velrotia.frame2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import Draw.Draw2D;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The main screen: start, exit and the sheet tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    @Before
    public void start() {
        // With the choreographer paused, frames run only when the main looper's clock is advanced,
        // so the toolbar menu is not built until a test idles the looper.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Casts the found view to TextView, so an id of any other view type throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheMainScreen() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Not Logged", ((TextView) nav.getHeaderView(0).findViewById(R.id.logininfo)).getText().toString());
        assertEquals("Login", nav.getMenu().findItem(R.id.action_login).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Sheet 0", tabs.getTabAt(0).getText().toString());
        assertEquals("Mode", text(R.id.head));
        assertEquals("Snap", text(R.id.head_right));
        assertEquals("Cmd info", text(R.id.foot));
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(activity.getSupportActionBar());

        RelativeLayout main = activity.findViewById(R.id.mainLayout);
        // The Draw2D canvas is the last child of mainLayout, placed between the head and foot bars
        // by its RelativeLayout rules.
        Draw2D canvas = (Draw2D) main.getChildAt(main.getChildCount() - 1);
        int[] rules = ((RelativeLayout.LayoutParams) canvas.getLayoutParams()).getRules();
        assertEquals(R.id.head, rules[RelativeLayout.BELOW]);
        assertEquals(R.id.foot, rules[RelativeLayout.ABOVE]);

        // Advancing 20 ms lets one frame run and fill the toolbar menu; copy is disabled because
        // nothing is selected yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.static_linear));
        assertFalse(menu.findItem(R.id.action_copy).isEnabled());
    }

    @Test
    public void storagePermissionIsAskedAndItsAnswerToasted() {
        // setup() already asked for the permission, so the last recorded request holds it.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Each result shows a new toast and the test reads only the latest; the granted message is
        // matched by prefix because more text follows it.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("You denied write external storage permission.", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You grant write external storage permission."));
    }

    @Test
    public void sheetTabButtonsAddRemoveAndClear() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // From the initial Sheet 0, two adds give three tabs named Sheet 0 to Sheet 2; remove
        // drops the last, leaving Sheet 1 at index 1.
        activity.findViewById(R.id.add_tab).performClick();
        activity.findViewById(R.id.add_tab).performClick();
        assertEquals("Sheet 2", tabs.getTabAt(2).getText().toString());
        activity.findViewById(R.id.remove_tab).performClick();
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sheet 1", tabs.getTabAt(1).getText().toString());
        activity.findViewById(R.id.remove_all_tabs).performClick();
        assertEquals(0, tabs.getTabCount());
        // Removing when no tab is left does nothing and does not throw.
        activity.findViewById(R.id.remove_tab).performClick();
        assertEquals(0, tabs.getTabCount());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExiting() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes isDrawerOpen true at once, so the first back press
        // closes the drawer instead of asking to exit.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back shows the exit question; the negative button leaves the
        // activity running.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // A second back shows a second dialog, and its positive button continues the normal back
        // handling.
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes goes on to the plain back handling; it does not ask again.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void drawerExitFinishes() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the navigation listener directly with the exit item, which finishes the activity.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_exit));
        assertTrue(activity.isFinishing());
    }
}
