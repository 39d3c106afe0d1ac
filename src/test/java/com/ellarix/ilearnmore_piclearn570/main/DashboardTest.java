/*
 * Robolectric tests of the dashboard: its labels, drawer and tabs, the main button's route into
 * the day's words, the exit confirmation and the levels list. The static helpers idle, answer,
 * takeWords and openLevel are shared with SettingsUpgradeTest.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static com.ellarix.ilearnmore_piclearn570.main.Launch.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.model.MenuItem;
import com.ellarix.ilearnmore_piclearn570.model.WordRef;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    static void idle() {
        // Runs the main-looper tasks due within the next second of the shadow clock, enough for
        // dialog clicks and drawer moves to take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps a button of the top dialog; returns its message. */
    static String answer(int button) {
        // Taken before the click so that its message can still be read once the dialog closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
        return ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    /** Takes a new day's words from the dashboard's button. */
    static MainItemGuideActivity takeWords(MainActivity main) {
        main.findViewById(R.id.txtButtonTitle).performClick();
        // The dashboard finishes itself as it hands over to PreTestActivity, which in turn starts
        // the guide.
        assertTrue(main.isFinishing());
        return Launch.next(Launch.next(main, PreTestActivity.class), MainItemGuideActivity.class);
    }

    /** Taps a row of the dashboard's levels page. */
    static WordListActivity openLevel(MainActivity main, int level) {
        ListView levels = (ListView) main.getSupportFragmentManager().getFragments().get(0).getView();
        // The child index equals the list position only while the list is unscrolled.
        levels.performItemClick(levels.getChildAt(level), level, level);
        return Launch.next(main, WordListActivity.class);
    }

    @Test
    public void newUserDashboardAndContinue() {
        MainActivity main = Launch.dashboard();
        assertEquals("Picture Words", text(main, R.id.txtMainTitle));
        assertEquals("Continue", text(main, R.id.txtButtonTitle));
        ListView menu = main.findViewById(R.id.drawer_list_main);
        String captions = "";
        // Starts at 1, so position 0 is left out of the captions.
        for (int i = 1; i < menu.getCount(); i++) {
            captions += ((MenuItem) menu.getItemAtPosition(i)).caption + " ";
        }
        assertEquals("Continue Settings Exit Upgrade ", captions);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Levels Calendar", ((TextView) tabs.getChildAt(0)).getText() + " "
                + ((TextView) tabs.getChildAt(1)).getText());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout_main);
        main.findViewById(R.id.llMenuButton).performClick();
        idle();
        // Between the two idles this lets the drawer's slide finish, so isDrawerOpen is true.
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        takeWords(main);
        // Taking words moves the default daily limit of 10 words into level 1.
        assertEquals(10, ProgressTracker.instance.countByLevel(1));
    }

    @Test
    public void laterTheSameDayTheButtonOpensNewItems() {
        takeWords(Launch.dashboard());
        MainActivity main = Launch.dashboard();
        assertEquals("New items", text(main, R.id.txtButtonTitle));
        main.findViewById(R.id.ivNext).performClick();
        // Once the day's words are taken, the next button leads straight to the guide, and the
        // count stays 10 because no new words are added.
        Launch.next(main, MainItemGuideActivity.class);
        assertEquals(10, ProgressTracker.instance.countByLevel(1));
    }

    @Test
    public void backAndExitCloseOnlyOnConfirm() {
        MainActivity main = Launch.dashboard();
        // Back asks for confirmation; the second button declines and the activity stays open.
        main.onBackPressed();
        assertEquals("Do you want to exit?", answer(R.id.btnDialogSecond));
        assertFalse(main.isFinishing());
        Launch.menu(main, R.id.drawer_list_main, "Exit");
        assertEquals("Do you want to exit?", answer(R.id.btnDialogFirst));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withNothingLeftTheDashboardOffersOnlyExit() {
        takeWords(Launch.dashboard());
        // Today's words were answered: they come back tomorrow.
        ProgressTracker tracker = ProgressTracker.instance;
        for (WordRef word : tracker.getItemsAtLevel(1)) {
            // Each word is marked answered with its next day set to tomorrow, so nothing is left
            // for today.
            tracker.dbHelper.saveItemProgress(word.id, 2, 1, 0, 5, tracker.dayAfter(1));
        }
        MainActivity main = Launch.dashboard();
        assertEquals("Exit", text(main, R.id.txtButtonTitle));
        assertFalse(main.isFinishing());
        // With nothing due, the button reads Exit, and the dialog's first button closes the
        // dashboard.
        assertEquals(main.getString(R.string.MSG_NOTHING_TO_DO), answer(R.id.btnDialogFirst));
        assertTrue(main.isFinishing());
    }

    @Test
    public void levelsPageOpensTheTappedLevelsWordList() {
        // A new user has no words at level 2, so its title counts 0 items.
        assertEquals("Level 2 (0 Items)", text(openLevel(Launch.dashboard(), 2), R.id.txtMainTitle));
    }
}
