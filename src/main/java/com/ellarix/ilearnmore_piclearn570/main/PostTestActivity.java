/*
 * Reads the total, correct and incorrect counts and the accuracy from ProgressTracker.instance
 * once, at creation, and puts them into the MSG_TEST_RESULT text.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;

/**
 * The result of the finished test, with the way back to the dashboard.
 */
public class PostTestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_test_activity);
        // ProgressTracker.instance must be set, as SplashActivity does at launch.
        ProgressTracker tracker = ProgressTracker.instance;
        ((TextView) findViewById(R.id.tvTestResult)).setText(getString(R.string.MSG_TEST_RESULT,
                tracker.getStatistic(ProgressTracker.Stat.TOTAL), tracker.getStatistic(ProgressTracker.Stat.CORRECT),
                tracker.getStatistic(ProgressTracker.Stat.INCORRECT), tracker.getAccuracy()));
        findViewById(R.id.btnPostTestDashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dashboard is started and this screen finished, so back from the dashboard
                // does not return to the result.
                startActivity(new Intent(PostTestActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
