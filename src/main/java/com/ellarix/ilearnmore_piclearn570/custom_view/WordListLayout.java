/*
 * A LinearLayout that remembers whether its word panel is open; toggle flips that state and shows
 * or hides the llWordPanel child to match.
 */
package com.ellarix.ilearnmore_piclearn570.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ellarix.ilearnmore_piclearn570.R;

/**
 * The word list's root, holding the word-info panel that toggle() opens and closes.
 */
public final class WordListLayout extends LinearLayout {
    public enum PanelState { OPEN, CLOSED }

    public PanelState panelState = PanelState.CLOSED;

    public WordListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        panelState = panelState == PanelState.OPEN ? PanelState.CLOSED : PanelState.OPEN;
        // The panel must be a descendant of this layout, or findViewById gives null.
        findViewById(R.id.llWordPanel).setVisibility(panelState == PanelState.OPEN ? VISIBLE : GONE);
    }
}
