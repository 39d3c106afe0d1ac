/*
 * Turns a list of MenuItem into drawer rows, each showing the item's icon resource and caption in
 * a reused or newly inflated menu_row.
 */
package com.ellarix.ilearnmore_piclearn570.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.model.MenuItem;

import java.util.List;

/**
 * The drawer's rows. An item's id is its index, which the drawers use to look it up.
 */
public final class MenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuItem> items;

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        // The list is kept as passed, not copied, so later changes to it show once the list view
        // is told its data changed.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and both of its views are set again on every call so no
        // stale icon or caption is left.
        View row = convertView != null ? convertView : View.inflate(context, R.layout.menu_row, null);
        MenuItem item = items.get(i);
        ((ImageView) row.findViewById(R.id.ivMenuIcon)).setImageResource(item.iconId);
        ((TextView) row.findViewById(R.id.tvMenuCaption)).setText(item.caption);
        return row;
    }
}
