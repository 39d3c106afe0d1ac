/*
 * Builds a grid of one month's DailyStat cells from ProgressTracker.instance, and on a tap pushes
 * that day's numbers into the progress bars and texts of calendarFragment. Its fields are shared
 * between the grid's cell drawing and activate: selected picks the highlighted cell. activate and
 * deactivate work only after onCreateView has set days and dayAdapter. calendarFragment must be
 * set by whoever makes this fragment before any day is activated.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.model.CalendarDate;
import com.ellarix.ilearnmore_piclearn570.model.DailyStat;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;
import com.ellarix.ilearnmore_piclearn570.progress.TextFormatter;

import java.util.Calendar;
import java.util.List;

/**
 * One page of the study calendar: the days of the month monthOffset months from now. A selected
 * day fills CalendarFragment's accuracy, persistence and time widgets.
 */
public class MonthFragment extends Fragment {
    public CalendarFragment calendarFragment;
    /**
     * 0 for this month, -1 for the one before; read only in onCreateView.
     */
    public int monthOffset;
    public String monthName;
    /** The selected day, 0 for the 1st. */
    public int lastDay;
    private List<DailyStat> days;
    private ArrayAdapter<DailyStat> dayAdapter;
    private int selected = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar month = Calendar.getInstance();
        // Going to the 1st first keeps the month step exact: from 31 January, adding one month
        // would land on the last day of February rather than the 1st.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, monthOffset);
        monthName = TextFormatter.formatMonth(new CalendarDate(1, month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR)));
        int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // getDailyStats starts the day after the date it is given: the last day of the month before.
        month.add(Calendar.DAY_OF_MONTH, -1);
        // subList keeps the first length entries, one per day of the month; a shorter list would
        // make it throw.
        days = ProgressTracker.instance.getDailyStats(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1,
                month.get(Calendar.DAY_OF_MONTH)).subList(0, length);

        GridView grid = (GridView) inflater.inflate(R.layout.month_fragment, container, false);
        // Resource 0 is never inflated, since getView makes its own TextView cells.
        dayAdapter = new ArrayAdapter<DailyStat>(inflater.getContext(), 0, days) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                DailyStat stat = getItem(position);
                cell.setGravity(Gravity.CENTER);
                cell.setMinHeight(96);
                cell.setTextColor(0xFF212121);
                String text = String.valueOf(stat.day);
                if (stat.total > 0) {
                    // Logged days show correct/total, as 7/9; estimated days show ~ and the total.
                    text += "\n" + (stat.estimated ? "~" + stat.total : stat.correct + "/" + stat.total);
                }
                cell.setText(text);
                // Selection wins over everything else; then a day with no answers is transparent,
                // an estimated day grey and a logged day green.
                cell.setBackgroundColor(position == selected ? 0xFFFFD54F
                        : stat.total == 0 ? 0x00000000 : stat.estimated ? 0xFFE0E0E0 : 0xFFA5D6A7);
                return cell;
            }
        };
        grid.setAdapter(dayAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activate(position);
            }
        });
        return grid;
    }

    /**
     * Selects a day, the month's last when the day is beyond it, and shows its figures. Persistence
     * is the share of the month's days up to it with logged answers.
     */
    public void activate(int day) {
        // Clamped to the last index: activate(30) on a 28-day month selects index 27.
        selected = Math.min(day, days.size() - 1);
        lastDay = selected;
        DailyStat stat = days.get(selected);
        int logged = 0;
        for (int i = 0; i <= selected; i++) {
            if (!days.get(i).estimated && days.get(i).total > 0) {
                logged++;
            }
        }
        // For the 10th (index 9) with 4 logged days: 4 * 100 / 10 = 40.
        int persistence = logged * 100 / (selected + 1);
        CalendarFragment calendar = calendarFragment;
        // Whole percent, 7 of 9 giving 77, and 0 when there are no answers so that nothing divides
        // by zero.
        calendar.accuracyBar.setProgress(stat.total > 0 ? stat.correct * 100 / stat.total : 0);
        calendar.accuracyValueText.setText(stat.correct + " of " + stat.total);
        calendar.persistenceBar.setProgress(persistence);
        calendar.persistenceValueText.setText(persistence + "%");
        // totalTime is split as seconds: 3725 gives 1 on the hour bar and 2 on the minute bar.
        calendar.hoursBar.setProgress(stat.totalTime / 3600);
        calendar.minutesBar.setProgress(stat.totalTime / 60 % 60);
        calendar.timeValueText.setText(Html.fromHtml(TextFormatter.formatDuration(stat.totalTime)));
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Only the highlight goes; calendarFragment's widgets and lastDay keep the last day's figures.
     */
    public void deactivate() {
        selected = -1;
        dayAdapter.notifyDataSetChanged();
    }
}
