/*
 * Checks ProgressTracker against its database: day keys as year*10000+month*100+day integers, the
 * once-a-day intake of new words by refresh, phases, word details, score, accuracy and the 31-day
 * statistics. Every test first builds SplashActivity so that ProgressTracker.instance and its
 * dbHelper exist, then seeds rows through saveItemProgress or progressTable.insert and reads them
 * back through the tracker. The seeded data holds words with ids 1 to 12, all at level 0 until
 * refresh takes some.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ellarix.ilearnmore_piclearn570.config.AppSettings;
import com.ellarix.ilearnmore_piclearn570.main.SplashActivity;
import com.ellarix.ilearnmore_piclearn570.model.DailyStat;
import com.ellarix.ilearnmore_piclearn570.model.WordRecord;
import com.ellarix.ilearnmore_piclearn570.model.WordRef;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressTrackerTest {
    private ProgressTracker t;

    /**
     * Must run before the other helpers, since save, log and newsLogKey all read the field t set
     * here.
     */
    private ProgressTracker start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return t = ProgressTracker.instance;
    }

    /**
     * Seeds zero correct and wrong counts and zero time, so only the level and due day matter.
     */
    private void save(int id, int level, int day) {
        t.dbHelper.saveItemProgress(id, level, 0, 0, 0, day);
    }

    /** The daily log as "day:dueToday:dueEarlier;" per row. */
    private String log() {
        String s = "";
        Cursor c = t.dbHelper.db.rawQuery("SELECT * FROM P2A37G", null);
        while (c.moveToNext()) {
            s += c.getInt(0) + ":" + c.getInt(1) + ":" + c.getInt(2) + ";";
        }
        c.close();
        return s;
    }

    /**
     * Gives 0 when refresh has never stored a day key.
     */
    private int newsLogKey() {
        return t.context.getSharedPreferences(AppSettings.getInstance().prefsName, 0).getInt("NewsLogKey", 0);
    }

    @Test
    public void dayKeysFollowTheCalendarAcrossMonthEnds() {
        start();
        for (int n = -1; n <= 31; n++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, n);
            // Calendar months start at 0, hence the +1. The range from -1 to 31 always crosses at
            // least one month end, where the key must jump to day 01 of the next month.
            int key = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
            assertEquals("day " + n, key, t.dayAfter(n));
        }
        assertEquals(t.dayAfter(0), t.today());
    }

    @Test
    public void refreshTakesTheDailyWordsOncePerDay() {
        start();
        int today = t.today();
        assertEquals(1, t.getPhase());
        assertEquals(0, t.countDue());
        // With the default limit the first ten ids move from level 0 to level 1, with today as
        // their first date, and words 11 and 12 stay at level 0.
        t.refresh();
        assertEquals(2, t.getPhase());
        assertEquals(today, newsLogKey());
        assertEquals(today + ":10:0;", log());
        for (int id = 1; id <= 12; id++) {
            assertEquals(id <= 10 ? 1 : 0, t.dbHelper.getItemProgress(id).stage);
            assertEquals(id <= 10 ? today : 0, t.getItemDetail(id).firstDate);
        }
        assertEquals(10, t.countDue());
        assertEquals(10, t.getStatistic(ProgressTracker.Stat.TOTAL));
        assertEquals(-10, t.getStatistic(ProgressTracker.Stat.OVERFLOW));
        assertEquals(10, t.getStatistic(ProgressTracker.Stat.REMAINING));
        assertEquals(0, t.getStatistic(ProgressTracker.Stat.CORRECT));
        assertEquals(0, t.getStatistic(ProgressTracker.Stat.INCORRECT));
        assertEquals(0, t.getStatistic(6));

        // A second refresh on the same day takes no more words and adds no log row.
        t.refresh();
        assertEquals(10, t.countByLevel(1));
        assertEquals(2, t.countByLevel(0));
        assertEquals(today + ":10:0;", log());
        List<WordRef> level1 = t.getItemsAtLevel(1);
        assertEquals(t.countByLevel(1), level1.size());
        for (WordRef w : level1) {
            assertTrue(w.id <= 10 && w.level == 1);
        }
    }

    @Test
    public void refreshHonoursTheLimitAndListsOnlyDueWords() {
        start();
        // A limit of 0 takes no words, so level 1 stays empty and the phase stays 1.
        AppSettings.getInstance().dailyLimit = 0;
        t.refresh();
        assertEquals(0, t.countByLevel(1));
        assertEquals(1, t.getPhase());

        AppSettings.getInstance().dailyLimit = 3;
        // Word 1 is overdue at level 2, word 2 is due tomorrow at level 3, word 3 is at level 7,
        // and word 4 is at level 1 but due tomorrow. The refresh then takes new words 5, 6 and 7
        // in id order, so level 1 holds 4 words.
        save(1, 2, t.dayAfter(-1));
        save(2, 3, t.dayAfter(1));
        save(3, 7, t.today());
        save(4, 1, t.dayAfter(1));
        t.refresh();
        assertEquals(4, t.countByLevel(1));
        // Word 8 stays at level 0 because the limit of 3 was used up by words 5 to 7.
        assertEquals(1, t.getItemDetail(7).level);
        assertEquals(0, t.getItemDetail(8).level);
        // Words 5-7 new today, word 4 scheduled later, word 1 overdue.
        assertEquals(5, t.getStatistic(ProgressTracker.Stat.TOTAL));
        for (WordRef w : t.items) {
            assertTrue(w.id != 2 && w.id != 3);
            assertEquals(w.id == 4, w.scheduledLater);
        }
        assertEquals(t.today() + ":3:2;", log());
        assertEquals(4, t.countDue());
    }

    @Test
    public void phaseEndsWhenLevelOneIsEmpty() {
        start();
        t.refresh();
        for (int id = 2; id <= 10; id++) {
            save(id, 2, t.dayAfter(1));
        }
        save(1, 1, t.dayAfter(1));
        // The phase follows the stored levels without a new refresh: it stays 2 while word 1 is
        // still at level 1 and becomes 4 once level 1 is empty.
        assertEquals(2, t.getPhase());
        save(1, 2, t.dayAfter(1));
        assertEquals(4, t.getPhase());
    }

    @Test
    public void itemDetailGivesWordPicturesAndCounts() {
        start();
        // The arguments are level 3, 4 correct, 2 wrong and 30 seconds, due in two days.
        t.dbHelper.saveItemProgress(8, 3, 4, 2, 30, t.dayAfter(2));
        WordRecord moon = t.getItemDetail(8);
        assertEquals("moon", moon.word);
        assertEquals("moon.png|moon2.png", moon.imageNames);
        assertEquals(3, moon.level);
        assertEquals(4, moon.correctCount);
        assertEquals(2, moon.wrongCount);
        assertEquals(30, moon.totalTime);
        // An unknown id gives an empty record with id 0 and null strings rather than null.
        WordRecord unknown = t.getItemDetail(99);
        assertEquals(0, unknown.id);
        assertNull(unknown.word);
        assertNull(unknown.imageNames);
    }

    @Test
    public void scoreComesFromTheFirstFilledLevel() {
        start();
        AppSettings settings = AppSettings.getInstance();
        int levelCount = settings.levelCount;
        try {
            settings.levelCount = 5;
            // With 5 levels and all 12 words at level 0 the score is 12/5+63 = 65; once 6 words
            // sit at level 2 and 6 at level 4, it is 6/5+60 = 61.
            assertEquals(12 / 5 + 63, t.computeScore());
            for (int id = 1; id <= 12; id++) {
                save(id, id <= 6 ? 2 : 4, 0);
            }
            assertEquals(6 / 5 + 60, t.computeScore());
            settings.levelCount = 0;
            // A level count of 0 gives a score of 0, and so does a state where every word is at
            // level 7.
            assertEquals(0, t.computeScore());
            settings.levelCount = 5;
            for (int id = 1; id <= 12; id++) {
                save(id, 7, 0);
            }
            assertEquals(0, t.computeScore());
        } finally {
            settings.levelCount = levelCount;
        }
    }

    @Test
    public void accuracyCountsTodaysAnswersOnly() {
        start();
        // With no answers the accuracy is 0, not a division error.
        assertEquals(0, t.getAccuracy());
        t.dbHelper.progressTable.insert(t.today(), 1, 3, 1, 40);
        t.dbHelper.progressTable.insert(t.today(), 2, 0, 0, 0);
        t.dbHelper.progressTable.insert(t.dayAfter(-1), 1, 0, 9, 50);
        // Only today's rows count: 3 correct of 3+1+0+0 = 4 answers gives 75, and yesterday's 9
        // wrong are ignored.
        assertEquals(75, t.getAccuracy());
    }

    @Test
    public void dailyStatsUseLogsThenWordsDue() {
        start();
        t.refresh();
        t.dbHelper.progressTable.insert(t.today(), 1, 3, 1, 40);
        t.dbHelper.progressTable.insert(t.today(), 2, 1, 0, 10);
        save(11, 2, t.dayAfter(1));
        save(12, 2, t.dayAfter(1));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        // The start day passed in is yesterday, yet the first entry is today, and there are 31
        // entries up to dayAfter(30).
        List<DailyStat> days = t.getDailyStats(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        assertEquals(31, days.size());
        DailyStat today = days.get(0);
        assertEquals(t.today(), today.year * 10000 + today.month * 100 + today.day);
        assertFalse(today.estimated);
        assertEquals(4, today.correct);
        // Today totals (3+1)+(1+0) = 5 answers with 4 correct and 40+10 = 50 seconds.
        assertEquals(5, today.total);
        assertEquals(50, today.totalTime);
        DailyStat tomorrow = days.get(1);
        assertEquals(t.dayAfter(1), tomorrow.year * 10000 + tomorrow.month * 100 + tomorrow.day);
        assertTrue(tomorrow.estimated);
        assertEquals(0, tomorrow.correct);
        assertEquals(2, tomorrow.total);
        // Tomorrow is estimated from the 2 words due then, at today's 50 seconds per 5 answers,
        // giving 20 seconds.
        assertEquals(2 * 50 / 5, tomorrow.totalTime);
        assertFalse(days.get(2).estimated);
        // A day on which no word is due is not marked estimated and has a total of 0.
        assertEquals(0, days.get(2).total);
        DailyStat last = days.get(30);
        assertEquals(t.dayAfter(30), last.year * 10000 + last.month * 100 + last.day);
    }
}
