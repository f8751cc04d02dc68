/*
 * Hosts the main screen: it builds the toolbar, navigation drawer, floating button, tab strip and
 * a Draw2D view placed between the head and foot text views. Drawer and toolbar menu choices
 * either launch helper activities (file chooser, preferences, login, help, result viewer) with a
 * request code, or are passed straight to the drawing view. onActivityResult maps each returned
 * request code back to the matching Draw2D call and stores the chosen path and file name, so the
 * next chooser launch starts there. Login state lives in static fields and is shown in the drawer
 * header.
 */
package com.velrotia.frame2d;

import Draw.Draw2D;

import adrt.ADRTLogCatReader;

import com.Explorer.FileChooser;
import com.login.LoginActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import math.MathMod;

public class MainActivity extends AppCompatActivity
                          implements NavigationView.OnNavigationItemSelectedListener {

    private static final int INTENT_PREF_CODE 	    = 4568;
    private static final int RESULTVIEW    		    = 4567;

    /**
     * Set to the base context in onCreate and returned by getAppContext; it stays null until the
     * first onCreate has run.
     */
    public static Context appContext;

    /**
     * Request codes for the chooser and login launches, told apart in onActivityResult. The
     * permission request code is also 1, but permission results arrive through
     * onRequestPermissionsResult, so the two do not meet.
     */
    private int RESULT_OPEN   = 1;
    private int RESULT_SAVE   = 2;
    private int RESULT_LOGIN  = 3;
    private int RESULT_IMPORT = 4;
    private int RESULT_EXPORT = 5;

    /**
     * Both start empty and are overwritten by every successful chooser result, then sent back as
     * the GetPath and GetFileName extras on the next launch.
     */
    String curPath = "", curFname ="";
    /**
     * Sent as the GetExt extra on every chooser launch.
     */
    String[] curExt={".csv",".txt",".f2d",".fr2"};

    /**
     * One drawing view that every menu handler and dialog listener acts on; it is replaced each
     * time onCreate runs.
     */
    private static Draw2D dview =null;
    private TabLayout tabLayout;

    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 1;
    private static TextView head;
    private static TextView head_right;
    private static TextView foot;

    /**
     * Written by the login branch of onNavigationItemSelected on logout and by the RESULT_LOGIN
     * branch of onActivityResult on return from LoginActivity.
     */
    public static String username = "";
    public static boolean islogged = false;
    TextView userinfo;
    MenuItem nav_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        appContext = this.getBaseContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // Header view 0 holds the login text; nav_login is the drawer item whose title switches
        // between Login and Logout.
        View hView      = navigationView.getHeaderView(0);
        userinfo        = (TextView) hView.findViewById(R.id.logininfo);
        Menu menu       = navigationView.getMenu();
        nav_login       = menu.findItem(R.id.action_login);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener());

        // Asks for storage permission only when it is not yet granted. onCreate does not wait for
        // the answer; the reply comes later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setOnTabSelectedListener(new TabSelectListener());

        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);

        head = (TextView) findViewById(R.id.head);
        head_right = (TextView) findViewById(R.id.head_right);
        foot = (TextView) findViewById(R.id.foot);

        RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.mainLayout);
        dview = new Draw2D(this);

        // Full width and wrap-content height, placed below head and above foot, so the drawing
        // fills the band between the two text views.
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lparams.addRule (RelativeLayout.BELOW, R.id.head);
        lparams.addRule (RelativeLayout.ABOVE, R.id.foot);

        dview.setLayoutParams(lparams);

        rlayout.addView(dview);
        // Argument order is head, foot, head_right, which differs from the field order above.
        dview.SetTViews(head, foot, head_right);

        // The strip is empty at this point, so the first tab is named "Sheet 0".
        onAddTab(null);

    }

    public static Context getAppContext(){
        return appContext;
    }

    class FabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showNewDialog(view);
        }
    }

    class TabSelectListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Only a toast is shown; no earlier action is retried, so the user has to repeat it
            // after granting.
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(), "You grant write external storage permission. Please click original button again to continue.",
                            Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), "You denied write external storage permission.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Needs a window token to hide the soft keyboard. When nothing has focus, a new View is made
     * so getWindowToken has an object to be called on.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void onToggleTabs(View view) {
    }

    /**
     * Names the tab by the count before adding, so with two tabs the new one is "Sheet 2". After
     * removals, names can repeat. The null check covers calls made before onCreate has assigned
     * tabLayout.
     */
    public void onAddTab(View view) {
        if (tabLayout != null) {
            int n = tabLayout.getTabCount();
            String tabname = "Sheet " + n;
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabname);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Removes the last tab and does nothing when the strip is empty.
     */
    public void onRemoveTab(View view) {
        if (tabLayout.getTabCount() > 0)
            tabLayout.removeTabAt(tabLayout.getTabCount()-1);
    }

    public void onRemoveAllTabs(View view) {
        tabLayout.removeAllTabs();
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it ask to exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
             ConfirmExit();
          }
    }

    /**
     * The "No" button has no listener, so it only dismisses the dialog.
     */
    public void ConfirmExit() {
        Drawable warning = getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Warning").setMessage("Are you sure you want to exit?")
          .setIcon(warning)
          .setPositiveButton("Yes", new ExitConfirmListener())
          .setNegativeButton("No", null).show();
    }

    /**
     * Calls the superclass onBackPressed directly, skipping this class's override, so confirming
     * does not reopen the dialog.
     */
    class ExitConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // default back handling, bypassing the confirmation
            MainActivity.super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles drawer items. File open and save launch the chooser with the current path, name and
     * extensions. The drawer is closed after every branch, including exit, and true marks the item
     * as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        switch (id) {
            case R.id.file_open: {

                Intent iob = new Intent(this, FileChooser.class);
                iob.putExtra("GetPath",curPath);
                iob.putExtra("GetFileName",curFname);
                iob.putExtra("GetExt",curExt);

                startActivityForResult(iob, RESULT_OPEN);
                break;
            }

            case R.id.file_save:{

                Intent iob = new Intent(this, FileChooser.class);
                iob.putExtra("GetPath",curPath);
                iob.putExtra("GetFileName",curFname);
                iob.putExtra("GetExt",curExt);

                startActivityForResult(iob, RESULT_SAVE);
                break;
            }

            case R.id.print:{
                dview.printPDF();
                break;
            }

            case R.id.action_settings:{

                startActivityForResult(new Intent(this, Draw2DPreferencesActivity.class), INTENT_PREF_CODE);
                break;
            }

            case R.id.action_help: {

                startActivity(new Intent(this, WebActivity.class));

                break;
            }
            // Logged in: logs out locally by clearing the static state and resetting the item
            // title and header text. Logged out: starts LoginActivity, and the outcome is applied
            // in onActivityResult.
            case R.id.action_login: {

                if(islogged)
                {
                    islogged  = false;
                    username  = "";
                    nav_login.setTitle("Login");
                    userinfo.setText("Not Logged");
                }
                else
                {
                    startActivityForResult(new Intent(this, LoginActivity.class), RESULT_LOGIN);
                }

                break;
            }
            case R.id.action_exit: {
                finish();
                break;
            }
            default:{
                // Any other drawer id goes through the options handler, whose own default passes
                // it to the drawing view; the returned flag is ignored here.
                onOptionsItemSelected(item);
            }
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;

    }

    /**
     * Handles toolbar menu items. The four file actions launch the same chooser and differ only in
     * request code. Ids this switch does not know go to the drawing view, and its boolean becomes
     * this method's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case R.id.file_open:   {

                Intent iob = new Intent(this, FileChooser.class);
                iob.putExtra("GetPath",curPath);
                iob.putExtra("GetFileName",curFname);
                iob.putExtra("GetExt",curExt);

                startActivityForResult(iob, RESULT_OPEN);

                break;
            }

            case R.id.file_save: {

                Intent iob = new Intent(this, FileChooser.class);
                iob.putExtra("GetPath",curPath);
                iob.putExtra("GetFileName",curFname);
                iob.putExtra("GetExt",curExt);

                startActivityForResult(iob, RESULT_SAVE);

                break;
            }
            case R.id.file_import: {

                Intent iob = new Intent(this, FileChooser.class);
                iob.putExtra("GetPath",curPath);
                iob.putExtra("GetFileName",curFname);
                iob.putExtra("GetExt",curExt);

                startActivityForResult(iob, RESULT_IMPORT);

                break;
            }
            case R.id.file_export: {

                Intent iob = new Intent(this, FileChooser.class);
                iob.putExtra("GetPath",curPath);
                iob.putExtra("GetFileName",curFname);
                iob.putExtra("GetExt",curExt);

                startActivityForResult(iob, RESULT_EXPORT);

                break;
            }

            // Pratt, Howe and Fink pass truss index 0, 1 and 2 to onGenerateTruss; invalidate then
            // schedules a redraw of the new frame.
            case R.id.pratt:
                dview.onGenerateTruss(this,0);
                dview.invalidate(); break;
            case R.id.howe:
                dview.onGenerateTruss(this,1);
                dview.invalidate(); break;
            case R.id.fink:
                dview.onGenerateTruss(this,2);
                dview.invalidate(); break;

            case R.id.node_properties:
                dview.onNodeProperty(this); break;
            case R.id.line_properties:
                dview.onLineProperty(this); break;
            // Opens the result viewer only when MathMod.successfullrun is set, passing its result
            // file name and path as the FNAME and PATH extras; otherwise it shows a hint.
            case R.id.resultpage:{

                if(MathMod.successfullrun) {
                    Intent inp = new Intent(this, ResultView.class);
                    inp.putExtra("FNAME", MathMod.resultFile);
                    inp.putExtra("PATH", MathMod.resultPath);
                    startActivityForResult(inp, RESULTVIEW);
                }
                else
                    Toast.makeText(getBaseContext(), "Run static linear analysis to see result.", Toast.LENGTH_SHORT).show();
                break;
            }

            case R.id.action_settings: {

                startActivityForResult(new Intent(this, Draw2DPreferencesActivity.class), INTENT_PREF_CODE);

                break;
            }
            case R.id.action_help:{

                startActivity(new Intent(this, WebActivity.class));
                break;
            }

            default:{
                return dview.MenuItemSelected(item);  }
        }

        return true;
    }

    /**
     * Enables or dims six items according to the drawing view's selection. Copy, move and delete
     * (indices 0 to 2) need a node or a line selected. Divider and line properties (3 and 4) need
     * a line. Node properties (5) needs a node. Enabled icons get alpha 255 and the rest get 130.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        invalidateOptionsMenu();

        MenuItem copy         = menu.findItem(R.id.action_copy);
        MenuItem move         = menu.findItem(R.id.action_move);
        MenuItem delete       = menu.findItem(R.id.action_delete);
        MenuItem divider      = menu.findItem(R.id.divideline);
        MenuItem line_property= menu.findItem(R.id.line_properties);
        MenuItem node_property= menu.findItem(R.id.node_properties);

        MenuItem[] items = {copy, move, delete, divider, line_property, node_property};

        boolean ifnode = dview.isNodeSelected();
        boolean ifline = dview.isLineSelected();

        // Example: only a line selected gives ifnode false and ifline true, so indices 0 to 4 are
        // enabled and index 5, node properties, falls through to the dimmed branch.
        for (int i = 0; i < items.length; i++) {

            if( (ifnode || ifline) && i < 3 ) {
                items[i].setEnabled(true);
                items[i].getIcon().setAlpha(255);
            }
            else
            if(ifnode && i == 5){
                items[i].setEnabled(true);
                items[i].getIcon().setAlpha(255);
            }
            else
            if(ifline && (i == 3 || i == 4)){
                items[i].setEnabled(true);
                items[i].getIcon().setAlpha(255);
            }
            else {
                items[i].setEnabled(false);
                items[i].getIcon().setAlpha(130);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any result code other than RESULT_OK, such as a cancelled chooser, is ignored, so curPath
     * and curFname keep their previous values. The preferences check is a separate if; the other
     * codes form one else-if chain.
     */
    @Override
    // Recieves back informations to MainActivity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to

        if(resultCode==RESULT_OK) {

            if(requestCode==INTENT_PREF_CODE){
                dview.updateFromPref();
                dview.invalidate();
                Toast.makeText(this, "Pref: "+"updated", Toast.LENGTH_LONG).show();
            }

            if(requestCode==RESULT_OPEN) {

                // Each chooser branch stores the returned path and name before calling the view,
                // so the next chooser launch opens at the last file used.
                curPath  = data.getStringExtra("GetPath");
                curFname = data.getStringExtra("GetFileName");
                dview.onFileOpen(curPath, curFname);

            }
            else if(requestCode==RESULT_SAVE){

                curPath  = data.getStringExtra("GetPath");
                curFname = data.getStringExtra("GetFileName");

                dview.onFileSave(curPath, curFname);
            }
            else
            if(requestCode==RESULT_IMPORT)
            {
                curPath  = data.getStringExtra("GetPath");
                curFname = data.getStringExtra("GetFileName");
                dview.Import(curPath, curFname);
            }
            else
            if(requestCode==RESULT_EXPORT)
            {
                curPath  = data.getStringExtra("GetPath");
                curFname = data.getStringExtra("GetFileName");
                dview.Export(curPath, curFname);
            }
            else
            if(requestCode==RESULT_LOGIN)
            {
                // A missing islogged extra counts as false. A failed login clears username and
                // leaves the item title and header text as they were; only a success sets Logout
                // and "Logged in as" plus the name.
                username = data.getStringExtra("username");
                islogged = data.getBooleanExtra("islogged",false);

                if(!islogged)
                   username = "";
                else
                    nav_login.setTitle("Logout");

                if(userinfo != null && islogged)
                   userinfo.setText("Logged in as " + username);
            }
        }
    }

    /**
     * -1 means no choice has been made, so the first dialog opens with nothing checked. The value
     * persists across dialogs and is passed as the initially checked row.
     */
    private int checkedItem = -1;

    private void doOnDone()
    {
    }

    /**
     * Row 0 is "new Node" and row 1 is "new Line". The tap is recorded by ItemChoiceListener and
     * acted on only by DoneListener.
     */
    public void showNewDialog(View view) {

        final String[] items = {"new Node","new Line"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select an item");
        builder.setSingleChoiceItems(items, checkedItem, new ItemChoiceListener());
        builder.setPositiveButton("Done", new DoneListener());
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the remembered choice: 0 sends R.id.node and 1 sends R.id.line to DoCmd. With -1
     * (nothing ever chosen), Done leaves the view unchanged.
     */
    class DoneListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            int nch = checkedItem;
            if(nch==0){
                dview.DoCmd (R.id.node);
            }
            else if(nch==1){
                dview.DoCmd (R.id.line);
            }
            doOnDone();
        }
    }

    /**
     * Records each tapped row at once. Cancel has no listener and does not reset it, so a choice
     * followed by Cancel is still checked the next time the dialog opens.
     */
    class ItemChoiceListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int item) {

            checkedItem = item;
        }
    }

}
