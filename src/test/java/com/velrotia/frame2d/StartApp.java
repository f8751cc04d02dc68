package com.velrotia.frame2d;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The README's start example: opens MainActivity under Robolectric, the app's host here, and
 * prints what the main screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Frames run on the clock, as on a device: onPrepareOptionsMenu asks for a new menu each frame.
        ShadowChoreographer.setPaused(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        TabLayout tabs = a.findViewById(R.id.tabs);
        NavigationView nav = a.findViewById(R.id.nav_view);
        System.out.println("Title:  " + toolbar.getTitle());
        System.out.println("Drawer: " + ((TextView) nav.getHeaderView(0).findViewById(R.id.logininfo)).getText());
        for (int i = 0; i < nav.getMenu().size(); i++)
            System.out.println("  drawer item: " + nav.getMenu().getItem(i).getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab:    " + tabs.getTabAt(i).getText());
        System.out.println("Head:   " + ((TextView) a.findViewById(R.id.head)).getText()
                + " | " + ((TextView) a.findViewById(R.id.head_right)).getText());
        System.out.println("Canvas: " + ((android.view.ViewGroup) a.findViewById(R.id.mainLayout)).getChildAt(3));
        System.out.println("Foot:   " + ((TextView) a.findViewById(R.id.foot)).getText());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("  option: " + menu.getItem(i).getTitle());
    }
}
