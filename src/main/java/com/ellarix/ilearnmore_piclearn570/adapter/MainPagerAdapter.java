/*
 * Feeds a two-page pager: position 0 builds a LevelsFragment listing each level with its word
 * count from ProgressTracker.instance, and any other position builds a CalendarFragment. The tab
 * title is picked by the same position test. Tapping a level row starts WordListActivity with that
 * level as its extra.
 */
package com.ellarix.ilearnmore_piclearn570.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.main.CalendarFragment;
import com.ellarix.ilearnmore_piclearn570.main.WordListActivity;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;

/**
 * The dashboard's pages: the levels with their word counts, and the study calendar.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    private final FragmentActivity activity;

    public MainPagerAdapter(FragmentActivity activity) {
        // The activity's support fragment manager hosts the pages; the activity itself is kept
        // only to read the tab titles.
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Fixed at two; getItem and getPageTitle treat every position but 0 as the calendar.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new LevelsFragment() : new CalendarFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.TAB_LEVELS : R.string.TAB_CALENDAR);
    }

    /**
     * Levels 0 to 7, each with its word count; a tap opens that level's word list.
     */
    public static final class LevelsFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String[] rows = new String[8];
            for (int level = 0; level < rows.length; level++) {
                // Row index equals level, so rows[3] reads countByLevel(3);
                // ProgressTracker.instance must already be set, which SplashActivity does at
                // launch.
                rows[level] = getString(R.string.TEXT_LEVEL_ROW, level, ProgressTracker.instance.countByLevel(level));
            }
            ListView list = new ListView(inflater.getContext());
            list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(view.getContext(), WordListActivity.class);
                    // The tapped position is the level, since the rows were filled in level order.
                    intent.putExtra("Level", position);
                    startActivity(intent);
                }
            });
            return list;
        }
    }
}
