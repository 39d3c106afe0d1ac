/*
 * Test helpers that drive the app through Robolectric the way a user does: they start the splash
 * activity, follow each started intent into the next activity, tap drawer entries by caption and
 * wait for timers. next consumes the shadow's queued intent, so each started activity can be
 * followed only once; if nothing was started, the intent is null and the call fails.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.model.MenuItem;

import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.Robolectric;

/**
 * Starts the app as a user does and follows it from screen to screen.
 */
final class Launch {
    /** Runs the launcher activity and returns the dashboard that it opens. */
    static MainActivity dashboard() {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    /** Checks that the activity last started from this one is of the given class, and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the captured intent passes its extras, such as page or email, to the new
        // activity; setup runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the drawer entry with the given caption. */
    static void menu(Activity activity, int listId, String caption) {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only MenuItem rows are matched, so headers and other rows are skipped; the first row
            // whose caption matches is tapped.
            if (item instanceof MenuItem && caption.equals(((MenuItem) item).caption)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no drawer entry " + caption);
    }

    /** True once the timer is cancelled: it then takes no new task. */
    static boolean stopped(Timer timer) {
        try {
            // A live timer just runs the empty task; a cancelled one throws IllegalStateException.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }

    /** Lets the screen's timers run for the given time, then runs what they posted. */
    static void waitFor(long millis) throws InterruptedException {
        // A real sleep, since java.util.Timer threads run in real time and the shadow looper
        // cannot advance them.
        Thread.sleep(millis);
        // Then runs on the main thread whatever those timers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
