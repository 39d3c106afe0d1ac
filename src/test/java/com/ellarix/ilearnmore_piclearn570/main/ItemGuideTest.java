/*
 * Robolectric tests of the word guide reached from the dashboard: which word and picture it shows,
 * what text-to-speech says, how pictures cycle, and what its tip dialog and drawer entries do.
 * guide() starts a new user on the first of today's 10 words. slide advances the shadow clock task
 * by task because the picture cycling keeps rescheduling itself.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static com.ellarix.ilearnmore_piclearn570.main.Launch.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.widget.*;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.config.AppSettings;
import com.ellarix.ilearnmore_piclearn570.dialog.TipDialog;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ItemGuideTest {
    static boolean shows(Activity screen, String picture) throws Exception {
        ImageView view = screen.findViewById(R.id.ivImageItemGuide);
        // Compares pixels with the asset decoded from picto5x0, not object identity.
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(screen.getAssets().open("picto5x0/" + picture)));
    }

    static List<String> spoken() {
        // Every text spoken by the most recent TextToSpeech instance, in order.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void choose(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling runs what the click posted, such as a dialog closing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean tipShown() {
        // True when the most recently shown dialog is the tip.
        return ShadowDialog.getLatestDialog() instanceof TipDialog;
    }

    private static String at(Activity guide) {
        return text(guide, R.id.txtMainTitle) + " " + text(guide, R.id.tvWordEnItemGuide);
    }

    private static MainItemGuideActivity guide() {
        MainActivity main = Launch.dashboard();
        tap(main, R.id.txtButtonTitle);
        return Launch.next(Launch.next(main, PreTestActivity.class), MainItemGuideActivity.class);
    }

    private static void menu(Activity guide, String caption) {
        Launch.menu(guide, R.id.drawer_list, caption);
    }

    /** Runs 1.8 s of tasks one by one, as a cycling picture never lets the looper idle. */
    private static void slide() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // getNextScheduledTaskTime is zero when nothing is queued, which ends the loop; each
        // runOneTask moves the clock to that task, so only tasks within 1.8 s of now run.
        long end = SystemClock.uptimeMillis() + 1800, next;
        while ((next = looper.getNextScheduledTaskTime().toMillis()) > 0 && next <= end) looper.runOneTask();
    }

    @Test
    public void showsSpeaksAndStepsThroughTodaysWords() throws Exception {
        MainItemGuideActivity guide = guide();
        assertEquals("1 of 10 apple", at(guide));
        assertTrue(shows(guide, "apple.png"));
        tap(guide, R.id.llWordTitle);
        tap(guide, R.id.llNextItem);
        assertEquals("2 of 10 ball", at(guide));
        tap(guide, R.id.llPrevItem);
        assertEquals("1 of 10 apple", at(guide));
        // Spoken in order: apple on opening, apple again for the title tap, ball on next, apple on
        // prev.
        assertEquals(List.of("apple", "apple", "ball", "apple"), spoken());
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        Launch.next(guide, MainActivity.class);
    }

    @Test
    public void cyclesPicturesAndEndsInTheTest() throws Exception {
        MainItemGuideActivity guide = guide();
        // Turned off after the first word has been spoken, so apple stays the only spoken text.
        AppSettings.getInstance().autoSpeak = false;
        for (int i = 0; i < 7; i++) tap(guide, R.id.llNextItem);
        slide();
        // After 1.8 s the eighth word shows its second picture, and the title carries the picture
        // number.
        assertEquals("8 of 10 moon (2)", at(guide));
        assertTrue(shows(guide, "moon2.png"));
        tap(guide, R.id.llPrevItem);
        slide();
        // Going back shows house with no number in its title.
        assertEquals("7 of 10 house", at(guide));
        tap(guide, R.id.llNextItem);
        tap(guide, R.id.llNextItem);
        slide();
        assertEquals("9 of 10 sun", at(guide));
        tap(guide, R.id.llNextItem);
        // The tenth word is read without sliding, so it still shows picture 1.
        assertEquals("10 of 10 tree (1)", at(guide));
        // Next on the last word finishes the guide and starts the test.
        tap(guide, R.id.llNextItem);
        assertTrue(guide.isFinishing());
        assertEquals(".main.TestActivity", shadowOf(guide).getNextStartedActivity().getComponent().getShortClassName());
        assertEquals(List.of("apple"), spoken());
    }

    @Test
    public void wordWithMissingPictureShowsItsOwnTitle() {
        MainItemGuideActivity guide = guide();
        // Gives word 2 a picture name that is not among the assets; the guide must still show its
        // title and leave the image empty.
        ProgressTracker.instance.dbHelper.db.execSQL("UPDATE B3FAK SET PBD3E='none.png' WHERE I719D=2");
        tap(guide, R.id.llNextItem);
        assertEquals("2 of 10 ball", at(guide));
        assertNull(((ImageView) guide.findViewById(R.id.ivImageItemGuide)).getDrawable());
    }

    @Test
    public void tipShowsUntilCancelledAndDrawerEntriesAct() {
        MainItemGuideActivity guide = guide();
        assertTrue(tipShown());
        menu(guide, "Next");
        assertEquals("2 of 10 ball", at(guide));
        menu(guide, "Prev");
        assertEquals("1 of 10 apple", at(guide));
        menu(guide, "Settings");
        // The settings screen is told which page it came from.
        assertEquals("ItemGuide", Launch.next(guide, SettingsActivity.class).getIntent().getStringExtra("page"));
        menu(guide, "Dashboard");
        assertTrue(guide.isFinishing());
        MainActivity main = Launch.next(guide, MainActivity.class);
        tap(main, R.id.txtButtonTitle);
        // Later the same day, the dashboard button skips the pre-test screen.
        guide = Launch.next(main, MainItemGuideActivity.class);
        // The tip shows again until its first button is chosen.
        assertTrue(tipShown());
        choose(R.id.btnDialogFirst);
        menu(guide, "Exit");
        // Exit needs confirming: the guide stays open until the dialog's first button is tapped.
        assertFalse(guide.isFinishing());
        choose(R.id.btnDialogFirst);
        assertTrue(guide.isFinishing());
        tap(main = Launch.dashboard(), R.id.txtButtonTitle);
        guide = Launch.next(main, MainItemGuideActivity.class);
        // The cancelled tip is not shown on the next guide.
        assertFalse(tipShown());
        menu(guide, "Start test");
        assertTrue(guide.isFinishing());
        Launch.next(guide, TestActivity.class);
    }
}
