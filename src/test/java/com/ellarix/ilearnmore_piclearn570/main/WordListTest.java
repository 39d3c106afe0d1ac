/*
 * Drives the word list screen of one level: each test builds a fresh dashboard through Launch,
 * seeds progress rows in the tracker's database and then opens a level from the dashboard's first
 * fragment. Checks run against the panel texts, the shown picture, the words recorded as spoken,
 * the delete confirmation dialog and the database afterwards. The helpers shows, tap, choose and
 * spoken come from ItemGuideTest, and text, next and waitFor come from Launch.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static com.ellarix.ilearnmore_piclearn570.main.ItemGuideTest.*;
import static com.ellarix.ilearnmore_piclearn570.main.Launch.text;
import static org.junit.Assert.*;

import android.app.*;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.progress.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WordListTest {
    /**
     * The level number is used as the row position and as the item id, so level 3 means the fourth
     * row of the first fragment's list; Launch.next then returns the WordListActivity that the
     * click started.
     */
    private static WordListActivity open(MainActivity main, int level) {
        ListView levels = (ListView) main.getSupportFragmentManager().getFragments().get(0).getView();
        levels.performItemClick(levels.getAdapter().getView(level, null, levels), level, level);
        return Launch.next(main, WordListActivity.class);
    }

    private static void tapRow(Activity list, int index) {
        ListView rows = list.findViewById(R.id.lvWordList);
        // Builds the row view through the adapter and clicks that view directly, so the row's own
        // click listener runs, not the ListView's item click.
        rows.getAdapter().getView(index, null, rows).performClick();
    }

    /**
     * Joins word, accuracy, total time and level with ", " so that one assertion covers the whole
     * panel.
     */
    private static String panel(Activity list) {
        return text(list, R.id.tvWordGuide) + ", " + text(list, R.id.tvAccuracyRate) + ", "
                + text(list, R.id.tvTotalTimeGuide) + ", " + text(list, R.id.tvLevel);
    }

    @Test
    public void showsAndDeletesTheWordsOfALevel() throws Exception {
        MainActivity main = Launch.dashboard();
        ProgressTracker tracker = ProgressTracker.instance;
        DbHelper db = tracker.dbHelper;
        // Word 2 gets level 3 with 7 right and 3 wrong, which the panel shows as 70%, and 3725
        // seconds, shown as 1h 2m 5s; word 8 joins level 3 with zero counts, due in four days.
        db.saveItemProgress(2, 3, 7, 3, 3725, tracker.today());
        db.saveItemProgress(8, 3, 0, 0, 0, tracker.dayAfter(4));
        WordListActivity list = open(main, 3);
        assertEquals("Level 3 (2 Items)", text(list, R.id.txtMainTitle));
        tapRow(list, 0);
        View panel = list.findViewById(R.id.llWordPanel);
        assertTrue(panel.isShown());
        assertEquals("ball, Accuracy: 70%, 1h 2m 5s, 3", panel(list));
        assertEquals(0xFFFDD835, ((ColorDrawable) list.findViewById(R.id.rlLevelColor).getBackground()).getColor());
        assertTrue(shows(list, "ball.png"));
        // The first confirmation is dismissed with the second button, and only the repeated tap is
        // confirmed with the first.
        tap(list, R.id.llWordTitle);
        tap(list, R.id.tvDeleteWord);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage);
        assertEquals(list.getString(R.string.TEXT_CONFIRM_DEL_NOW), "" + message.getText());
        choose(R.id.btnDialogSecond);
        tap(list, R.id.tvDeleteWord);
        choose(R.id.btnDialogFirst);
        // Deleting word 2 leaves its row in place with stage 7, and after a refresh the tracker's
        // items no longer include it.
        assertEquals(7, db.getItemProgress(2).stage);
        assertEquals("moon, Accuracy: 0%, 0h 0m 0s, 3", panel(list));
        // The picture changes to moon's second image only after a delay, so this polls up to 30
        // times, 100 ms apart.
        for (int i = 0; i < 30 && !shows(list, "moon2.png"); i++) Launch.waitFor(100);
        assertTrue(shows(list, "moon2.png"));
        assertEquals(List.of("ball", "ball", "moon"), spoken());
        tracker.refresh();
        assertTrue(tracker.items.stream().noneMatch(word -> word.id == 2));
        // The first back press only hides the open panel; only the second one finishes the
        // activity.
        list.onBackPressed();
        assertFalse(panel.isShown());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        list.onDestroy();
        assertTrue(Launch.stopped(list.timer));
        // With one word left, the title uses the singular form.
        assertEquals("Level 3 (1 Item)", text(open(main, 3), R.id.txtMainTitle));
    }

    @Test
    public void deleteOfTheLastRowAndOnAnEmptyLevel() throws Exception {
        MainActivity main = Launch.dashboard();
        // Moves words 3 and 4 into level 5 with counts 2 and 1 and appends "(2)" to their words; 2
        // of 3 later shows as 66% because the division truncates.
        ProgressTracker.instance.dbHelper.db.execSQL("UPDATE B3FAK SET BDACL=5, B1844R=2, B18A8R=1,"
                + " W43BD=W43BD||'(2)' WHERE I719D IN (3,4)");
        WordListActivity list = open(main, 5);
        // Row 1 is the last row; after it is deleted the panel falls back to the row before it,
        // cat.
        tapRow(list, 1);
        tap(list, R.id.tvDeleteWord);
        choose(R.id.btnDialogFirst);
        assertEquals("cat(2), Accuracy: 66%, 0h 0m 0s, 5", panel(list));
        assertEquals(List.of("dog", "cat"), spoken());
        Dialog shown = ShadowDialog.getLatestDialog();
        list = open(main, 6);
        tap(list, R.id.llWordTitle);
        tap(list, R.id.llMenuButton);
        tap(list, R.id.tvDeleteWord);
        // Level 6 has no words, so the delete tap opens no new dialog and the latest dialog is
        // still the one from level 5.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
