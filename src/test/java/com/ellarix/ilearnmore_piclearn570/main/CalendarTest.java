/*
 * Robolectric tests of the dashboard's calendar tab. openCalendar seeds today's progress and two
 * words due tomorrow, then opens the tab. tap clicks a day cell and reads that cell together with
 * the accuracy, persistence and time widgets it fills, and month gives the expected header text
 * for a month offset.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private MainActivity main;
    private CalendarFragment calendar;

    /** Answers today, two words due tomorrow, then the calendar tab. */
    private void openCalendar() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ProgressTracker t = ProgressTracker.instance;
        // The two rows for today add up to the 5/6 answers and to 100 + 25 = 125 seconds, shown as
        // 0h 2m 5s, that the first tap expects.
        t.dbHelper.progressTable.insert(t.today(), 1, 3, 1, 100);
        t.dbHelper.progressTable.insert(t.today(), 2, 2, 0, 25);
        // Two words due tomorrow give that day its ~2 estimate.
        t.dbHelper.saveItemProgress(11, 2, 1, 0, 0, t.dayAfter(1));
        t.dbHelper.saveItemProgress(12, 2, 1, 0, 0, t.dayAfter(1));
        // Seeding comes before the dashboard opens, so the calendar is built from these rows.
        main = Launch.next(splash, MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Fragment 1 is the calendar, the page the pager was just moved to.
        calendar = (CalendarFragment) main.getSupportFragmentManager().getFragments().get(1);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String month(int offset) {
        Calendar c = Calendar.getInstance();
        // Moving to day 1 first keeps the month step clear of month ends, such as 31 January plus
        // one month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, offset);
        // %<tY reuses the same Calendar, giving the month name and year in US English.
        return String.format(Locale.US, "%tB %<tY", c);
    }

    /** Taps a day shown; returns its cell and the widgets. */
    private String tap(int day) {
        GridView grid = (GridView) calendar.pagerAdapter.getPage(calendar.currentPosition).getView();
        // Assumes the grid's first cell is day 1, so day d sits at position d - 1; the cell is
        // built afresh by the adapter rather than taken from the grid.
        TextView cell = (TextView) grid.getAdapter().getView(day - 1, null, grid);
        grid.performItemClick(cell, day - 1, day - 1);
        return cell.getText() + " " + calendar.accuracyValueText.getText() + " "
                + calendar.persistenceValueText.getText() + " " + calendar.timeValueText.getText();
    }

    @Test
    public void showsTodayAndAnEstimateAhead() {
        openCalendar();
        assertEquals(month(0), text(R.id.tvMonthName));
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        // Persistence is 100 / today percent with integer division, e.g. 25% on the 4th.
        assertEquals(today + "\n5/6 5 of 6 " + 100 / today + "% 0h 2m 5s", tap(today));
        day.add(Calendar.DAY_OF_MONTH, 1);
        int next = day.get(Calendar.DAY_OF_MONTH);
        // When tomorrow is day 1 it lies in the next month, so the pager must move first; today's
        // answers then fall outside that month, and the expected persistence is 0.
        if (next == 1) {
            main.findViewById(R.id.ivNextMonth).performClick();
        }
        assertEquals(next + "\n~2 0 of 2 " + (next == 1 ? 0 : 100 / next) + "% 0h 0m 40s", tap(next));
        int[] ids = {R.id.pbCalendarAccuracy, R.string.MSG_CALENDAR_ACCURACY, R.id.pbCalendarPersistence,
                R.string.MSG_PERSISTENCE, R.id.clckTimeSpent, R.string.MSG_CALENDAR_TIME_SPENT};
        // ids holds pairs of a view and its message, so i steps by 2 and each tapped widget must
        // toast its own message.
        for (int i = 0; i < 6; i += 2) {
            main.findViewById(ids[i]).performClick();
            assertEquals(main.getString(ids[i + 1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void monthButtonsReachTheLastAndFirstPage() {
        openCalendar();
        ViewPager pager = main.findViewById(R.id.calendar_pager);
        for (int i = 0; i < 24; i++) {
            main.findViewById(R.id.ivNextMonth).performClick();
        }
        // From page 24, 23 clicks reach the last page, 47, showing month +23; the 24th click
        // leaves it there.
        assertEquals(47 + month(23), pager.getCurrentItem() + text(R.id.tvMonthName));
        for (int i = 0; i < 48; i++) {
            main.findViewById(R.id.ivPrevMonth).performClick();
        }
        // 47 clicks back reach page 0, month -24, and the 48th is ignored, so the pages span 24
        // months either side of the current one.
        assertEquals(0 + month(-24), pager.getCurrentItem() + text(R.id.tvMonthName));
    }
}
