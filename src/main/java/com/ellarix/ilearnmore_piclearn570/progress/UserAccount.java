/*
 * Holds the learner's account in one process-wide instance, whose context must be set before
 * prefs, reload or isOnline are called. reload copies the email, status, token and request id from
 * the UserAccount preferences into fields. requestUpgrade runs the licence check on its own
 * thread, stores the answer as status and then clears requestRunning, which callers can poll.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The learner's account: email, upgrade status, token and request id, kept in SharedPreferences.
 * Status 0 means upgraded.
 */
public final class UserAccount {
    private static final UserAccount instance = new UserAccount();
    public Context context;
    public String email = "";
    /**
     * Stays 1 until reload reads a stored value; canUpgrade is true for any value but 0.
     */
    public int status = 1;
    private String token = "";
    private String requestId = "";
    /**
     * Volatile so that a thread polling isRequestRunning sees the background thread's reset;
     * because it is written after status, a reader that sees false also sees the new status.
     */
    private volatile boolean requestRunning;

    public static UserAccount getInstance() {
        return instance;
    }

    /**
     * The app's constant table: (k - 20) / 8. Day keys need 820 to give 100 and 28 to give 1;
     * the test's stage intervals 28 to 268 give 1 to 31 days, and 60 its five answer slots.
     */
    public int value(int k) {
        // Integer division truncates toward zero, so 27 gives 0 and 12 gives -1.
        return (k - 20) / 8;
    }

    SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("UserAccount", 0);
    }

    public void reload() {
        SharedPreferences prefs = prefs();
        email = prefs.getString("Email", "");
        status = prefs.getInt("Status", 1);
        token = prefs.getString("Token", "");
        requestId = prefs.getString("RequestID", "");
    }

    public String getToken() {
        return token;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isOnline() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network; a network that exists but
        // is not connected also counts as offline.
        return network != null && network.isConnected();
    }

    public boolean canUpgrade() {
        return status != 0;
    }

    public boolean isRequestRunning() {
        return requestRunning;
    }

    /**
     * Asks the licence server on a background thread; its answer becomes the status.
     */
    public void requestUpgrade(final String email, final String token) {
        requestRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the requestId field loaded by reload, not a parameter; the email parameter
                // shadows the field of the same name.
                status = LicenceServer.verify(email, token, requestId);
                // commit writes synchronously on this thread, so the status is stored before
                // requestRunning turns false.
                prefs().edit().putInt("Status", status).commit();
                requestRunning = false;
            }
        }).start();
    }
}
