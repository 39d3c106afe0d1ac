/*
 * Shows the dashboard screen: a tabbed pager, a drawer menu and one action button whose meaning
 * depends on the learning phase that ProgressTracker reports. onCreate builds the drawer items and
 * the button label from that phase. Phases 1 to 3 offer a next step and phase 4 offers none.
 * continueLearning starts the screen for the phase and finishes this one. When the account can
 * upgrade, a drawer item or the reminder dialog starts an upgrade activity for a result. A
 * successful result sends an upgrade request and starts a Timer-driven UpgradeCheckTask, which
 * polls until the request ends, then relaunches the splash screen; the timer field is shared by
 * onActivityResult and that task, which cancels and clears it.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.adapter.MainPagerAdapter;
import com.ellarix.ilearnmore_piclearn570.adapter.MenuAdapter;
import com.astuetz.PagerSlidingTabStrip;
import com.ellarix.ilearnmore_piclearn570.dialog.ConfirmDialog;
import com.ellarix.ilearnmore_piclearn570.dialog.ReminderDialog;
import com.ellarix.ilearnmore_piclearn570.model.MenuItem;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;
import com.ellarix.ilearnmore_piclearn570.progress.UpgradeInfo;
import com.ellarix.ilearnmore_piclearn570.progress.UserAccount;
import com.ellarix.ilearnmore_piclearn570.config.AppTitles;
import com.ellarix.ilearnmore_piclearn570.util.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
    /**
     * Opens the drawer from the start edge when it is closed and closes it when it is open;
     * onCreate attaches it to the menu button.
     */
    View.OnClickListener menuToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean _isOpened = drawerLayout.isDrawerOpen(GravityCompat.START);
            if (_isOpened) drawerLayout.closeDrawers();
            else drawerLayout.openDrawer(GravityCompat.START);
        }
    };
    /**
     * The action label and the next icon share this listener, so both run continueLearning, which
     * always finishes this activity.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            continueLearning();
        }
    };
    private DrawerLayout drawerLayout;
    AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            drawerLayout.closeDrawers();
            // The header view added in onCreate reports a negative id, so taps on it are ignored;
            // for other rows the id is used as the index into menuAdapter.
            if (id < 0)
                return;

            MenuItem _menuItem = (MenuItem) menuAdapter.getItem((int) id);
            // The codes are those passed to createMenuItem in onCreate: 0 for the phase step, 1
            // for settings, 4 for exit and 100 for upgrade.
            switch (_menuItem.action) {
                case 0: // Continue learning
                    continueLearning();
                    break;
                case 1: // Settings
                    // Settings replaces this activity, while Help is opened on top of it and
                    // leaves it running.
                    Intent _menuIntent = new Intent(view.getContext(), SettingsActivity.class);
                    _menuIntent.putExtra("page", "Main");
                    startActivity(_menuIntent);
                    finish();
                    break;
                case 2: // Bundles
                    startActivity(new Intent(view.getContext(), BundleActivity.class));
                    finish();
                    break;
                case 3: // Help
                    Intent _helpIntent = new Intent(view.getContext(), HelpActivity.class);
                    _helpIntent.putExtra("page", "Main");
                    startActivity(_helpIntent);
                    break;
                case 4: // Exit
                    showExitDialog();
                    break;
                case 100: // Upgrade
                    Context _context = view.getContext();
                    // The upgrade needs both an upgradeable account and a connection; when offline
                    // only a toast is shown, and when canUpgrade is false the tap does nothing.
                    if (session.canUpgrade() == true) {
                        if (session.isOnline() == false) {
                            Toast.makeText(_context, R.string.TEXT_CONNECT_2_INTERNET, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Marks an upgrade as in progress; onActivityResult sets the value
                            // back to 0 whatever the outcome.
                            tracker.setValue("Upgrade", 1);

                            Intent _upgradeIntent = new Intent(_context, NarcisServerActivity.class);
                            _upgradeIntent.putExtra("email", session.email);
                            _upgradeIntent.putExtra("RequestID", session.getRequestId());
                            _upgradeIntent.putExtra("Factor", new UpgradeInfo().getFactor());
                            // Request code 1 is the one onActivityResult checks, and the reminder
                            // dialog's listener uses the same code.
                            startActivityForResult(_upgradeIntent, 1);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Created only after a successful upgrade result; UpgradeCheckTask sets it to null once the
     * request has finished.
     */
    private Timer timer;
    private UpgradeCheckTask upgradeTask;
    MenuAdapter menuAdapter;
    UserAccount session;
    Tracker tracker;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the upgrade request code is handled; other results are left to the superclass call.
        if (requestCode == 1) {
            tracker.setValue("Upgrade", 0);

            if (resultCode == RESULT_OK) {
                // The session gets this activity as its context and is reloaded before
                // requestUpgrade, which then receives the reloaded email and token.
                session.context = this;
                session.reload();
                session.requestUpgrade(session.email, session.getToken());

                // The task first runs after 100 ms and then every 100 ms, until it sees that the
                // request has stopped.
                upgradeTask = new UpgradeCheckTask(this);
                timer = new Timer();
                timer.schedule(upgradeTask, 100, 100);
            }
            else {
                // Any result other than RESULT_OK, such as leaving the upgrade screen with Back,
                // only shows a toast.
                Toast.makeText(getApplicationContext(), R.string.MSG_UPGRADE_CANCELED, Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onBackPressed(){
        // Back asks for confirmation instead of leaving at once.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the layout is inflated.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.main_activity);

        session = UserAccount.getInstance();
        tracker = new Tracker(this);

        drawerLayout = (DrawerLayout) super.findViewById(R.id.drawer_layout_main);

        View _header = View.inflate(this, R.layout.menu_header, null);
        ListView _listDrawerMenu = (ListView) super.findViewById(R.id.drawer_list_main);
        // The header is added before setAdapter, because ListView on older platforms rejects
        // addHeaderView once an adapter is set.
        _listDrawerMenu.addHeaderView(_header);

        List<MenuItem> _menuItems = new ArrayList<MenuItem>();

        // The first drawer entry depends on the phase. Each of phases 1 to 3 adds an action-0 item
        // with its own caption. Phase 4 adds nothing, so Settings becomes the first row.
        switch (ProgressTracker.instance.getPhase()) {
            case 1:
                _menuItems.add(createMenuItem(getString(R.string.TEXT_CONTINUE),
                        R.drawable.next_b, 0));

                break;
            case 2:
                _menuItems.add(createMenuItem(getString(R.string.TEXT_NEW_ITEMS),
                        R.drawable.next_b, 0));

                break;
            case 3:
                _menuItems.add(createMenuItem(getString(R.string.TEXT_START_TEST),
                        R.drawable.next_b, 0));

                break;
            case 4:
                // No actions in this stage!

                break;
        }
        _menuItems.add(createMenuItem(getString(R.string.TEXT_SETTINGS),
                R.drawable.settings, 1));
        _menuItems.add(createMenuItem(getString(R.string.TEXT_EXIT),
                R.drawable.exit_b, 4));

        // The upgrade entry is listed only while the account can upgrade; drawerItemClickListener
        // handles its action 100.
        if (UserAccount.getInstance().canUpgrade() == true) {
            _menuItems.add(createMenuItem(getString(R.string.TEXT_UPGRADE),
                    R.drawable.upgrade, 100));
        }

        menuAdapter = new MenuAdapter(this, _menuItems);
        _listDrawerMenu.setAdapter(menuAdapter);
        // Brings the drawer list to the top of the drawing order, so it is drawn above the other
        // children of its parent.
        _listDrawerMenu.bringToFront();

        String email = session.email;
        ((TextView)drawerLayout.findViewById(R.id.txtEmail)).setText(email);
        drawerLayout.requestLayout();

        _listDrawerMenu.setOnItemClickListener(drawerItemClickListener);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this);

        ViewPager pager = (ViewPager) super.findViewById(R.id.pager);

        // Errors while attaching the adapter are ignored
        try {
            pager.setAdapter(pagerAdapter);
        } catch (Exception e) {

        }

        PagerSlidingTabStrip _tabStrip = (PagerSlidingTabStrip) super.findViewById(R.id.tabs);
        // The strip builds its tabs from the pager's adapter, so it is bound after setAdapter.
        _tabStrip.setViewPager(pager);

        TextView _title = (TextView) super.findViewById(R.id.txtMainTitle);
        _title.setText(AppTitles.getTitle());

        TextView _text = (TextView) super.findViewById(R.id.txtButtonTitle);
        // For phases 1 to 3 the label matches the drawer's first item. In phase 4 it shows the
        // exit text, and continueLearning then only finishes the activity.
        switch (ProgressTracker.instance.getPhase()) {
            case 1:
                _text.setText(R.string.TEXT_CONTINUE);
                break;
            case 2:
                _text.setText(R.string.TEXT_NEW_ITEMS);
                break;
            case 3:
                _text.setText(R.string.TEXT_START_TEST);
                break;

            case 4:
                _text.setText(R.string.TEXT_EXIT);

                break;
        }
        _text.setOnClickListener(actionClickListener);

        // The play icon is hidden on this screen, while the next icon gets the same listener as
        // the label.
        ImageView _iv = (ImageView) super.findViewById(R.id.ivPlay);
        _iv.setImageResource(R.drawable.play_w);
        _iv.setVisibility(View.GONE);

        _iv = (ImageView) super.findViewById(R.id.ivNext);
        _iv.setImageResource(R.drawable.next_w);
        _iv.setOnClickListener(actionClickListener);

        super.findViewById(R.id.llMenuButton).setOnClickListener(menuToggleListener);

        // The reminder appears only when the account can upgrade and getRemainingDays is above 0;
        // with 0 days left nothing is shown.
        if (session.canUpgrade() == true) {
            UpgradeInfo _upgradeInfo = new UpgradeInfo();
            int _remainedDays = _upgradeInfo.getRemainingDays();

            if (_remainedDays > 0) {
                ReminderDialog _reminderDialog = new ReminderDialog(this, _remainedDays,
                        _upgradeInfo.getDetails());

                // Cancelling the reminder starts the same upgrade flow as drawer action 100, with
                // the same online check and request code 1.
                _reminderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (session.canUpgrade() == true) {
                            if (session.isOnline() == false) {
                                Toast.makeText(MainActivity.this, R.string.TEXT_CONNECT_2_INTERNET,
                                        Toast.LENGTH_LONG).show();
                            }
                            else {
                                tracker.setValue("Upgrade", 1);

                                Intent _upgradeIntent = new Intent(MainActivity.this,
                                        NarcisServerActivity.class);
                                _upgradeIntent.putExtra("email", session.email);
                                _upgradeIntent.putExtra("RequestID", session.getRequestId());
                                _upgradeIntent.putExtra("Factor", new UpgradeInfo().getFactor());
                                startActivityForResult(_upgradeIntent, 1);
                            }
                        }
                    }
                });
                _reminderDialog.show();
            }
        }

        // Phase 4 has no next step, so a dialog reports that, and cancelling it finishes the
        // activity; with an upgradeable account this dialog and the reminder can both be shown.
        if (ProgressTracker.instance.getPhase() == 4) {
            ConfirmDialog _confirmDialog = new ConfirmDialog(this,
                    getString(R.string.MSG_NOTHING_TO_DO));
            _confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            _confirmDialog.title = "پیام";
            // The exit and continue captions are set on the dialog's fields before show().
            _confirmDialog.firstButtonText = getString(R.string.TEXT_EXIT);
            _confirmDialog.secondButtonText = getString(R.string.TEXT_CONTINUE);

            _confirmDialog.show();
        }
    }

    /* Polls the upgrade request and restarts the app when it is done */
    final class UpgradeCheckTask extends TimerTask {
        /**
         * The context for the splash intent; onActivityResult passes this activity.
         */
        Context context;

        public UpgradeCheckTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread every 100 ms and does nothing while the request is
            // still running.
            if (session.isRequestRunning() == false) {
                // The timer is cancelled and cleared before the UI work, so no further ticks run;
                // purge drops the cancelled task from its queue.
                timer.cancel();
                timer.purge();
                timer = null;

                // Starting activities and calling finish happen on the main thread, so they are
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent _splashIntent = new Intent(context, SplashActivity.class);
                        _splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The splash screen is restarted in a new task only when session.status is
                        // 0; for any other status the activity just finishes.
                        if (session.status == 0) {
                            startActivity(_splashIntent);
                        }
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Builds one drawer entry; action is the code that drawerItemClickListener switches on.
     */
    private static MenuItem createMenuItem(String caption, int iconId, int action) {
        MenuItem _menuItem = new MenuItem();

        _menuItem.caption = caption;
        _menuItem.iconId = iconId;
        _menuItem.action = action;

        return _menuItem;
    }

    /**
     * Used by both Back and the Exit drawer item; the dialog's cancel callback finishes this
     * activity.
     */
    private void showExitDialog() {
        ConfirmDialog _confirmDialog = new ConfirmDialog(this,
               getString(R.string.MSG_CONFIRM_EXIT));
        _confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        _confirmDialog.show();
    }
    /**
     * Starts the screen for the current phase and then always finishes this activity, even in
     * phase 4 where nothing is started.
     */
    final void continueLearning() {
        // Phases 2 and 3 refresh the tracker before opening the item guide or the test; the item
        // guide reads its items from the tracker in its onCreate. Phase 1 opens the pre-test
        // without a refresh.
        switch (ProgressTracker.instance.getPhase()) {
            case 1:
                startActivity(new Intent(this, PreTestActivity.class));
                break;

            case 2:
                // We start the learning items
                ProgressTracker.instance.refresh();

                startActivity(new Intent(this, MainItemGuideActivity.class));
                break;

            case 3:
                // We start the test
                ProgressTracker.instance.refresh();

                startActivity(new Intent(this, TestActivity.class));
                break;

            case 4:
                // No actions!

                break;
        }
        finish();
    }
}
