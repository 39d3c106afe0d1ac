/*
 * Finishes in onCreate with RESULT_CANCELED, or with RESULT_OK once answerPaid(true) has set the
 * static flag, which stays set for later launches.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the payment page: it answers unpaid (RESULT_CANCELED). Only a test's own call to
 * answerPaid makes it answer paid.
 */
public class NarcisServerActivity extends Activity {
    private static boolean paid;

    static void answerPaid(boolean value) {
        paid = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(paid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
