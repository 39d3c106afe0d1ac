/*
 * Boots the app under Robolectric from SplashActivity, takes the intent the splash recorded as
 * started and builds MainActivity from it, then prints the dashboard's title, main button text,
 * drawer captions and pager tab titles. It asserts nothing, so it fails only if a view, adapter or
 * cast is missing.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.model.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app at its launcher activity and prints what the dashboard shows. Run it with the
 * README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Building the dashboard from this recorded intent, rather than a bare one, gives
        // MainActivity the same extras and action the splash really sent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity dashboard = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Title:       " + ((TextView) dashboard.findViewById(R.id.txtMainTitle)).getText());
        System.out.println("Main button: " + ((TextView) dashboard.findViewById(R.id.txtButtonTitle)).getText());
        ListView drawer = dashboard.findViewById(R.id.drawer_list_main);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Drawer rows that are not MenuItem objects are skipped, so only captioned menu
            // entries are printed.
            if (item instanceof MenuItem) {
                System.out.println("Drawer:      " + ((MenuItem) item).caption);
            }
        }
        ViewPager pager = dashboard.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab:         " + pager.getAdapter().getPageTitle(i));
        }
    }
}
