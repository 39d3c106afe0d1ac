/*
 * Robolectric tests of the picture quiz: answering, how a right or wrong answer moves a word's
 * stage and next day, review of missed words, pausing and the drawer. The helpers read state
 * straight from the ProgressTracker singleton: items and currentIndex give the word being asked,
 * item reads its stored progress, and log reads today's row for a stage. tap waits on the answer
 * slot's colour to know that the next question is up.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static com.ellarix.ilearnmore_piclearn570.main.Launch.text;
import static org.junit.Assert.*;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.model.ItemProgress;
import com.ellarix.ilearnmore_piclearn570.model.WordRef;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The five answer texts; each sits in a slot view whose background changes colour when tapped.
     */
    private static final int[] TEXTS = {R.id.tvAnswer1, R.id.tvAnswer2, R.id.tvAnswer3, R.id.tvAnswer4, R.id.tvAnswer5};
    private TestActivity test;
    private ProgressTracker t;

    private void startTest() {
        Activity dashboard = Launch.dashboard();
        dashboard.findViewById(R.id.txtButtonTitle).performClick();
        Activity guide = Launch.next(Launch.next(dashboard, PreTestActivity.class), MainItemGuideActivity.class);
        Launch.menu(guide, R.id.drawer_list, "Start test");
        test = Launch.next(guide, TestActivity.class);
        t = ProgressTracker.instance;
    }

    private WordRef word() {
        return t.items.get(t.currentIndex);
    }

    private View slot(boolean right) {
        for (int id : TEXTS) {
            // With right set to true this finds the text matching the asked word, otherwise the
            // first text that does not match; if none fits it throws AssertionError.
            if (text(test, id).equals(word().word) == right) {
                return (View) test.findViewById(id).getParent();
            }
        }
        throw new AssertionError();
    }

    private static int colour(View slot) {
        return ((ColorDrawable) slot.getBackground()).getColor();
    }

    /** Taps an answer, waits for the next question and returns the colour the tap gave. */
    private int tap(View slot) throws InterruptedException {
        slot.performClick();
        int tapped = colour(slot);
        // The colour changes back when the next question is shown; polling 50 times at 100 ms
        // allows up to 5 s.
        for (int i = 0; i < 50 && colour(slot) == tapped; i++) {
            Launch.waitFor(100);
        }
        return tapped;
    }

    private static String of(int... values) {
        return Arrays.toString(values);
    }

    private String item(int id) {
        ItemProgress p = t.dbHelper.getItemProgress(id);
        // Order: stage, correct, incorrect, seconds, next day.
        return of(p.stage, p.correct, p.incorrect, p.seconds, p.nextDay);
    }

    private String log(int stage) {
        // Returns the three values logged for today at the given stage, joined by spaces.
        return DatabaseUtils.stringForQuery(t.dbHelper.db, "SELECT CBB6T||' '||W643G||' '||T11FAE FROM P29CAG WHERE LACFE="
                + t.today() + " AND BDACL=" + stage, null);
    }

    private String status() {
        return text(test, R.id.tvRemaindTotalTest) + " " + text(test, R.id.tvAccuracyTest);
    }

    @Test
    public void quizRunsToItsResultAndTheDashboard() throws Exception {
        startTest();
        assertNotNull(((ImageView) test.findViewById(R.id.ivPictureQuestion)).getDrawable());
        // Five distinct texts mean no answer is offered twice.
        assertEquals(5, Arrays.stream(TEXTS).mapToObj(id -> text(test, id)).distinct().count());
        assertEquals("1 of 10 0%", status());
        View right = slot(true);
        right.performClick();
        // A second tap before the next question counts nothing.
        assertEquals(test.getColor(R.color.correct_answer), tap(right));
        assertEquals("2 of 10 100%", status());
        for (int i = 0; i < 9; i++) {
            tap(slot(true));
        }
        PostTestActivity post = Launch.next(test, PostTestActivity.class);
        // 10 questions, 10 right, 0 wrong, 100%.
        assertEquals(post.getString(R.string.MSG_TEST_RESULT, 10, 10, 0, 100), text(post, R.id.tvTestResult));
        test.onDestroy();
        // onDestroy must cancel cycleTimer so that no task outlives the activity.
        assertTrue(Launch.stopped(test.cycleTimer));
        post.findViewById(R.id.btnPostTestDashboard).performClick();
        Launch.next(post, MainActivity.class);
    }

    @Test
    public void correctAnswerMovesTheWordUpAStage() throws Exception {
        startTest();
        // Days until the next review after a right answer at each stage: stage 3 moves to 4 and is
        // due in 4 days, while stage 7 stays 7 and is due today.
        int[] days = {0, 1, 2, 4, 8, 16, 31, 0};
        for (int stage = 0; stage < 8; stage++) {
            int id = word().id;
            // Sets the asked word to this stage with 3 right answers before answering, so each
            // loop checks one stage.
            t.dbHelper.saveItemProgress(id, stage, 3, 0, 0, t.today());
            tap(slot(true));
            // A right answer adds 1 to correct except at stage 7, where it stays 3; seconds stay
            // 0.
            assertEquals(of(Math.min(stage + 1, 7), stage < 7 ? 4 : 3, 0, 0, t.dayAfter(days[stage])), item(id));
            assertEquals("1 0 0", log(stage));
        }
    }

    @Test
    public void wrongAnswerKeepsTheWordForReview() throws Exception {
        startTest();
        WordRef first = word();
        t.dbHelper.saveItemProgress(first.id, 4, 3, 0, 0, t.today());
        assertEquals(test.getColor(R.color.incorrect_answer), tap(slot(false)));
        // A wrong answer at stage 4 drops the word to stage 1, adds one wrong answer and makes the
        // word due tomorrow.
        String kept = of(1, 3, 1, 0, t.dayAfter(1));
        assertEquals(kept, item(first.id));
        // The wrong answer is logged under the old stage, 4.
        assertEquals("0 1 0", log(4));
        assertEquals(View.INVISIBLE, test.findViewById(R.id.tvIsReview).getVisibility());
        for (int i = 0; i < 9; i++) {
            tap(slot(true));
        }
        // Back for review; not due, so "I don't know" changes only the session.
        assertSame(first, word());
        assertEquals(View.VISIBLE, test.findViewById(R.id.tvIsReview).getVisibility());
        test.findViewById(R.id.llAnswer6).performClick();
        assertEquals(kept, item(first.id));
        // The nine right answers are logged on today's stage-1 row.
        assertEquals("9 0 0", log(1));
        assertEquals(of(9, 2, 1), of(t.correctCount, t.incorrectCount, t.items.size()));
    }

    @Test
    public void pauseAndEachQuestionsOwnTime() throws Exception {
        startTest();
        // Backdates the question's start by 5 s, the time expected in the log.
        test.runStartTime -= 5000;
        test.findViewById(R.id.txtButtonTitle).performClick();
        // Pausing hides the picture and the answers.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.ivPictureQuestion).getVisibility());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.tvAnswer1).getVisibility());
        slot(true).performClick();
        // A tap while paused answers nothing, so all 10 words remain.
        assertEquals(10, t.items.size());
        Thread.sleep(1000);
        // Leaving the paused test adds no time.
        test.onPause();
        Launch.menu(test, R.id.drawer_list, "Pause / Continue");
        assertEquals(View.VISIBLE, test.findViewById(R.id.tvAnswer1).getVisibility());
        // This right answer ends the backdated first question; the next click answers question 2
        // at once, without waiting for the colour.
        tap(slot(true));
        slot(true).performClick();
        // Five seconds for the first answer, none for the second.
        assertEquals("2 0 5", log(1));
    }

    @Test
    public void drawerEntries() throws Exception {
        startTest();
        Launch.menu(test, R.id.drawer_list, "Settings");
        assertEquals("test", Launch.next(test, SettingsActivity.class).getIntent().getStringExtra("page"));
        Launch.menu(test, R.id.drawer_list, "Exit");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogSecond).performClick();
        // waitFor(0) only runs what the dialog click posted.
        Launch.waitFor(0);
        assertFalse(test.isFinishing());
        Launch.menu(test, R.id.drawer_list, "Exit");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogFirst).performClick();
        Launch.waitFor(0);
        assertTrue(test.isFinishing());
        // The Dashboard entry still starts MainActivity after the test activity has finished.
        Launch.menu(test, R.id.drawer_list, "Dashboard");
        Launch.next(test, MainActivity.class);
    }
}
