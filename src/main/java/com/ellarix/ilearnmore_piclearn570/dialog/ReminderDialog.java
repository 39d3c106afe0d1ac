/*
 * Composes its message from MSG_TRIAL_DAYS filled with the day count, then a newline and the
 * details. It replaces the title and both button texts before onCreate reads them.
 */
package com.ellarix.ilearnmore_piclearn570.dialog;

import android.content.Context;

import com.ellarix.ilearnmore_piclearn570.R;

/**
 * The trial reminder: the days left and the upgrade's details. Its upgrade button cancels it.
 */
public final class ReminderDialog extends ConfirmDialog {
    public ReminderDialog(Context context, int days, String details) {
        super(context, context.getString(R.string.MSG_TRIAL_DAYS, days) + "\n" + details);
        title = context.getString(R.string.TEXT_UPGRADE);
        firstButtonText = context.getString(R.string.TEXT_UPGRADE);
        secondButtonText = context.getString(R.string.TEXT_LATER);
    }
}
