/*
 * The constructor fills the title and button texts from string resources, and subclasses overwrite
 * these public fields in their own constructors. onCreate runs when the dialog is first shown and
 * puts the fields on the views. Fields changed after that first showing are not read again.
 */
package com.ellarix.ilearnmore_piclearn570.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;

/**
 * A message with two buttons: the first cancels the dialog, so callers act in their
 * OnCancelListener; the second only dismisses it. A null secondButtonText hides the second.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Public so that subclasses and callers can change them before show.
     */
    public String title;
    public String firstButtonText;
    public String secondButtonText;
    private final String message;

    public ConfirmDialog(Context context, String message) {
        super(context);
        this.message = message;
        title = context.getString(R.string.TEXT_CONFIRM);
        firstButtonText = context.getString(R.string.TEXT_YES);
        secondButtonText = context.getString(R.string.TEXT_NO);
        // Back and taps outside would cancel, which callers take as the first button.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        setTitle(title);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        Button first = (Button) findViewById(R.id.btnDialogFirst);
        first.setText(firstButtonText);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel fires the OnCancelListener and then dismisses.
                cancel();
            }
        });
        Button second = (Button) findViewById(R.id.btnDialogSecond);
        // GONE also frees the button's space, leaving only the first.
        if (secondButtonText == null) {
            second.setVisibility(View.GONE);
        }
        second.setText(secondButtonText);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an OnDismissListener hears this; the cancel listener does not run.
                dismiss();
            }
        });
    }
}
