package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;

/**
 * Opened only by menu actions that no menu offers.
 */
public class HelpActivity extends Activity {
}
