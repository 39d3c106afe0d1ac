/*
 * Replaces ConfirmDialog's title and first button text and clears the second.
 */
package com.ellarix.ilearnmore_piclearn570.dialog;

import android.content.Context;

import com.ellarix.ilearnmore_piclearn570.R;

/**
 * How the new-words screen works; its one button cancels it.
 */
public final class TipDialog extends ConfirmDialog {
    public TipDialog(Context context) {
        super(context, context.getString(R.string.MSG_ITEM_GUIDE_TIP));
        title = context.getString(R.string.TEXT_TIP);
        firstButtonText = context.getString(R.string.TEXT_OK);
        // null makes ConfirmDialog.onCreate hide the second button.
        secondButtonText = null;
    }
}
