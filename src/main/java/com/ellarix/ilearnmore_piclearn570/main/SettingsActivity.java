/*
 * onCreate copies AppSettings into a checkbox and a number picker. The return button and the
 * system back both go through onBackPressed, which copies the widgets back, saves, reopens
 * MainActivity when the page extra is Main, and finishes.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.config.AppSettings;

/**
 * Edits auto speak and the daily new-word limit. Opened from the dashboard (page "Main"), which
 * finishes itself, closing it opens the dashboard again.
 */
public class SettingsActivity extends Activity {
    private CheckBox autoSpeakBox;
    private NumberPicker dailyLimitPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        AppSettings settings = AppSettings.getInstance();
        autoSpeakBox = (CheckBox) findViewById(R.id.cbAutoSpeak);
        autoSpeakBox.setChecked(settings.autoSpeak);
        dailyLimitPicker = (NumberPicker) findViewById(R.id.npDailyLimit);
        dailyLimitPicker.setMinValue(1);
        // The picker runs from 1 to levelCount, which is 20, and its bounds are set before its
        // value.
        dailyLimitPicker.setMaxValue(settings.levelCount);
        dailyLimitPicker.setValue(settings.getDailyLimit());
        findViewById(R.id.btnSettingsReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing through onBackPressed makes this button save exactly as back does.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppSettings settings = AppSettings.getInstance();
        settings.autoSpeak = autoSpeakBox.isChecked();
        settings.dailyLimit = dailyLimitPicker.getValue();
        settings.save(this);
        // Comparing from the literal also covers a missing extra, in which case the screen simply
        // finishes.
        if ("Main".equals(getIntent().getStringExtra("page"))) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
