/*
 * Runs the start-up order the other screens rely on. The settings load first, then the account
 * gets the application context before reload. A new ProgressTracker over a fresh DbHelper is
 * published through the static ProgressTracker.instance before the dashboard starts. Finishing
 * keeps back from returning here.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellarix.ilearnmore_piclearn570.config.AppSettings;
import com.ellarix.ilearnmore_piclearn570.progress.DbHelper;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;
import com.ellarix.ilearnmore_piclearn570.progress.UserAccount;

/**
 * The launcher: loads the settings and the account, opens the word store and the dashboard.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity, which finishes at once.
        Context context = getApplicationContext();
        AppSettings.getInstance().load(context);
        UserAccount account = UserAccount.getInstance();
        account.context = context;
        account.reload();
        ProgressTracker.instance = new ProgressTracker(new DbHelper(context), account, context);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
