/*
 * Robolectric tests of the settings screen and the upgrade flow. Settings changed on their screen
 * must reach the guide and the word list, and settings opened from the guide or the test must
 * return there. The upgrade tests seed the UserAccount preferences before the dashboard starts,
 * follow the payment activity and feed its result back, checking the Upgrade flag in the Tracker
 * preferences and the toasts shown.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import static com.ellarix.ilearnmore_piclearn570.main.DashboardTest.*;
import static com.ellarix.ilearnmore_piclearn570.main.Launch.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.ellarix.ilearnmore_piclearn570.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsUpgradeTest {
    static SharedPreferences prefs(String name) {
        // The same preference files the app writes, so tests can seed them before an activity
        // starts and read them afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    static void offline() {
        // A disconnected Wi-Fi network is still an active network, but isConnected is false, so
        // the app sees no internet.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, false));
    }

    static MainActivity signedIn() {
        // Stored before the dashboard starts, so the account's reload reads them.
        prefs("UserAccount").edit().putString("Email", "kim@mail.org").putString("RequestID", "R-7").commit();
        return Launch.dashboard();
    }

    /** Checks the payment page opened and passes its answer back. */
    static void pay(MainActivity main) {
        Activity server = Launch.next(main, NarcisServerActivity.class);
        Intent page = server.getIntent();
        assertEquals("kim@mail.org", page.getStringExtra("email"));
        assertEquals("R-7", page.getStringExtra("RequestID"));
        assertEquals("Full version, one licence", page.getStringExtra("Factor"));
        // Tracker's Upgrade flag is 1 while the payment page is open; -1 would mean it was never
        // set.
        assertEquals(1, prefs("Tracker").getInt("Upgrade", -1));
        // Passes the payment activity's result code to the dashboard, as if that activity had
        // finished.
        shadowOf(main).receiveResult(page, shadowOf(server).getResultCode(), null);
        // Receiving the result sets the flag back to 0.
        assertEquals(0, prefs("Tracker").getInt("Upgrade", -1));
    }

    static void settingsReturnTo(Activity screen) {
        Launch.menu(screen, R.id.drawer_list, "Settings");
        SettingsActivity settings = Launch.next(screen, SettingsActivity.class);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back from settings starts no new screen and leaves the screen that opened it in place.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void settingsAreSavedAndReadByGuideAndWordList() {
        MainActivity main = Launch.dashboard();
        Launch.menu(main, R.id.drawer_list_main, "Settings");
        SettingsActivity settings = Launch.next(main, SettingsActivity.class);
        CheckBox speak = settings.findViewById(R.id.cbAutoSpeak);
        NumberPicker limit = settings.findViewById(R.id.npDailyLimit);
        assertTrue(speak.isChecked());
        // Defaults: speaking on, daily limit 10.
        assertEquals(10, limit.getValue());
        speak.setChecked(false);
        limit.setValue(3);
        settings.findViewById(R.id.btnSettingsReturn).performClick();
        Launch.next(settings, MainActivity.class);

        MainItemGuideActivity guide = takeWords(Launch.dashboard());
        // The daily limit of 3 now caps today's words.
        assertEquals("1 of 3", text(guide, R.id.txtMainTitle));
        // Null means nothing was spoken, as auto speak is off.
        assertNull(spoken());
        guide.onBackPressed();
        WordListActivity list = openLevel(Launch.next(guide, MainActivity.class), 1);
        // The word list reads the same limit: level 1 holds 3 words.
        assertEquals("Level 1 (3 Items)", text(list, R.id.txtMainTitle));
        ((ListView) list.findViewById(R.id.lvWordList)).getChildAt(1).performClick();
        // Tapping row 1 shows the second word, still without speaking.
        assertEquals("ball", text(list, R.id.tvWordGuide));
        assertNull(spoken());
    }

    @Test
    public void settingsFromGuideOrTestReturnThere() {
        MainItemGuideActivity guide = takeWords(Launch.dashboard());
        settingsReturnTo(guide);
        Launch.menu(guide, R.id.drawer_list, "Start test");
        settingsReturnTo(Launch.next(guide, TestActivity.class));
    }

    @Test
    public void upgradedUserIsOfferedNoUpgrade() {
        prefs("UserAccount").edit().putInt("Status", 0).commit();
        MainActivity main = Launch.dashboard();
        // An upgraded user gets no reminder dialog, and the drawer has 4 entries, one fewer than
        // when Upgrade is offered.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, ((ListView) main.findViewById(R.id.drawer_list_main)).getCount());
    }

    @Test
    public void upgradeFromDrawerIsCanceledUnpaidAndNeedsInternet() {
        MainActivity main = signedIn();
        Launch.menu(main, R.id.drawer_list_main, "Upgrade");
        pay(main);
        // Without a paid answer, the payment page's result counts as canceled.
        assertEquals("The upgrade was canceled.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        offline();
        Launch.menu(main, R.id.drawer_list_main, "Upgrade");
        // Offline, the drawer entry only shows a toast and starts no payment page.
        assertEquals("Please connect to the internet first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void reminderShowsDaysLeftAndPaidUpgradeIsRefused() throws InterruptedException {
        // 5 days and 1 hour ago: 5 whole days are used, so the reminder says 25 of 30 days are
        // left.
        prefs("UserAccount").edit().putLong("FirstRun", System.currentTimeMillis() - 5 * 86400000L - 3600000L).commit();
        MainActivity main = signedIn();
        // A static switch for the payment page's answer; the finally block resets it so that later
        // tests see the default.
        NarcisServerActivity.answerPaid(true);
        try {
            assertTrue(answer(R.id.btnDialogFirst).startsWith("25 days are left in your trial."));
            pay(main);
            // Polls up to 50 times at 100 ms of real time for the dashboard to finish.
            for (int i = 0; i < 50 && !main.isFinishing(); i++) {
                Launch.waitFor(100);
            }
            assertTrue(main.isFinishing());
            // The dashboard closes without opening another screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            NarcisServerActivity.answerPaid(false);
        }
    }
}
