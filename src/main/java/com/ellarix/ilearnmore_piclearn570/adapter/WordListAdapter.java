/*
 * Binds WordRef items into wordlist_row views, and its click handler ties the list to
 * WordListActivity.showWord and the WordListLayout panel, so the activity, word list and layout
 * passed in must belong together.
 */
package com.ellarix.ilearnmore_piclearn570.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.custom_view.WordListLayout;
import com.ellarix.ilearnmore_piclearn570.main.WordListActivity;
import com.ellarix.ilearnmore_piclearn570.model.LevelColors;
import com.ellarix.ilearnmore_piclearn570.model.WordRef;

import java.util.List;

/**
 * A row per word with its level colour; a tap shows the word in the info panel.
 */
public final class WordListAdapter extends BaseAdapter {
    private final WordListActivity activity;
    private final List<WordRef> words;
    private final WordListLayout layout;

    public WordListAdapter(WordListActivity activity, List<WordRef> words, WordListLayout layout) {
        this.activity = activity;
        this.words = words;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int i) {
        return words.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(activity, R.layout.wordlist_row, null);
        WordRef word = words.get(i);
        ((TextView) row.findViewById(R.id.tvRowWord)).setText(word.word);
        // LevelColors indexes an eight-entry array, so word.level must be 0 to 7.
        row.findViewById(R.id.vRowLevel).setBackgroundColor(LevelColors.colorForLevel(word.level));
        // The listener is set on every bind because a recycled row may now stand for another
        // position, and the old listener would still carry its former i.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list index is passed, not the word id.
                activity.showWord(i);
                // Only opens: a tap while the panel is open leaves it open, since toggle would
                // close it.
                if (layout.panelState == WordListLayout.PanelState.CLOSED) {
                    layout.toggle();
                }
            }
        });
        return row;
    }
}
