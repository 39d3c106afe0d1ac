/*
 * Runs a timed picture quiz over the items held by the shared ProgressTracker. onCreate wires six
 * answer rows, the pause controls and the drawer menu, then loadNextQuestion reads the current
 * item's record through DbHelper, picks a question mode, fills the answer slots and shows the
 * item's pictures, which a one-second Timer cycles. A click on an answer row logs an event,
 * updates the tracker's counts and item list, writes the day's totals and the item's stage and
 * next day to the database, and colours the rows. It then schedules a ResetTask that loads the
 * next question. running, runStartTime and elapsedMillis are shared by togglePause, the click
 * handler and ResetTask so that answering time counts only while the quiz is unpaused; once
 * nothing remains, loadNextQuestion hands over to PostTestActivity.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.adapter.MenuAdapter;
import com.ellarix.ilearnmore_piclearn570.config.AppSettings;
import com.ellarix.ilearnmore_piclearn570.config.AppTitles;
import com.ellarix.ilearnmore_piclearn570.dialog.ConfirmDialog;
import com.ellarix.ilearnmore_piclearn570.model.ItemProgress;
import com.ellarix.ilearnmore_piclearn570.model.MenuItem;
import com.ellarix.ilearnmore_piclearn570.model.Question;
import com.ellarix.ilearnmore_piclearn570.progress.DbHelper;
import com.ellarix.ilearnmore_piclearn570.progress.EventLogger;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;
import com.ellarix.ilearnmore_piclearn570.progress.UserAccount;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends Activity {
    
    /**
     * Text views of the six answer rows. togglePause hides or shows all six, and loadNextQuestion
     * fills the first five with the question's answers.
     */
    private TextView[] answerViews;
    
	/**
	 * Clickable rows around answerViews, with row i holding answer slot i; onCreate gives each one
	 * answerClickListener.
	 */
	private LinearLayout[] answerLayouts;
	
	private ImageView questionImage;
	
	/**
	 * One-based position of the correct answer, as returned by loadNextQuestion. For example, slot
	 * 2 is returned as 3. It is -1 when no question was loaded.
	 */
	private int correctIndex;
	
	/**
	 * Index into pictureNames of the picture now shown; PictureCycleTask advances it and
	 * showPicture stores it.
	 */
	private int pictureIndex;
	
	/**
	 * Asset file names split from the question's pictures string on "|".
	 */
	private String[] pictureNames;
	
	private int pictureCount;
	
	/**
	 * True while the question is visible and the clock counts; it is only flipped inside
	 * togglePause.
	 */
	boolean running = true;
	
	boolean optionEnabled = false;
	
	/**
	 * Wall-clock start of the current unpaused stretch.
	 */
	long runStartTime = 0L;
	
	/**
	 * Active milliseconds from earlier stretches of the current question; togglePause adds each
	 * stretch when pausing.
	 */
	long elapsedMillis = 0L;
	
	private TextView remainingText, accuracyText;
	
	/**
	 * Shared session state: the item list, currentIndex, the counters, the constants and dbHelper.
	 */
	private ProgressTracker tracker;
	
	MenuAdapter menuAdapter;
    
    private DrawerLayout drawerLayout;
	
	private ImageView playImage;
	
	private TextView buttonText;
	
	private Question currentQuestion;
    
    View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            
            // Answers are handled only while running, the state in which togglePause shows
            // the answers and the picture, and no answer is waiting for its reset. Clicks in the
            // other states are ignored.
            if (running && answerTimer == null)
            {
            	// Only the six rows carry this listener, so the loop always finds the clicked
            	// slot; the sixth row, index 5, is treated as a skip.
            	int selected = 0;
            	
            	for (int i = 0; i < 6; i++) {
					if (view == answerLayouts[i]) {
						selected = i;
					}
				}
            	
            	// correctIndex is one-based, so a click on slot 2 is correct when correctIndex is
            	// 3.
            	boolean isCorrect = (selected + 1) == correctIndex;
            	
            	// Time answering is the current stretch since runStartTime plus elapsedMillis,
            	// the active time from earlier stretches of this question. ResetTask sets
            	// elapsedMillis back to 0 and restarts runStartTime after each answer.
            	long duration = System.currentTimeMillis() - runStartTime + elapsedMillis;
            	
            	// event codes: 7 skipped, 5 correct, 4 incorrect
            	EventLogger.log(view.getContext(), selected == 5 ? 7 : isCorrect ? 5 : 4); 
            	
            	// Whole seconds, truncated; 2999 ms counts as 2.
            	int seconds = (int) (duration / 1000L);
            	// zero and one come from tracker.constants and serve below as the step and reset
            	// values for counters and indexes.
            	int zero = tracker.constants.value(20);
            	int one = tracker.constants.value(28);
            	// The id is read before the list changes, because a correct answer removes the
            	// item at currentIndex.
            	int itemId = tracker.items.get(tracker.currentIndex).id;
            	
            	if (isCorrect) {
            		// currentIndex is left as is, so after the removal it points at the following
            		// item, or past the end, which loadNextQuestion wraps back to the start.
            		tracker.correctCount += one;
            		tracker.items.remove(tracker.currentIndex);
            	} else {
            		// keep the item in the session and mark it for review
            		tracker.items.get(tracker.currentIndex).review = true;
            		tracker.incorrectCount += one;
            		tracker.missCount += one;
            		// Advances to the next item, or returns to position zero from the last one.
            		if (tracker.currentIndex < tracker.items.size() - one) {
            			tracker.currentIndex += one;
            		} else {
            			tracker.currentIndex = zero;
            		}
            	}
            	
            	// The stored values are read first so the updates below add to them.
            	ItemProgress itemProgress = tracker.dbHelper.getItemProgress(itemId);
            	int stage = itemProgress.stage;
            	int correct = itemProgress.correct;
            	int incorrect = itemProgress.incorrect;
            	int previousSeconds = itemProgress.seconds;
            	int nextDay = itemProgress.nextDay;
            	
            	// An item whose nextDay is later than today leaves the database unchanged; the
            	// tracker counts above change in every case.
            	if (itemProgress.nextDay <= tracker.today()) {
            		DbHelper database = tracker.dbHelper;
            		int currentDay = tracker.today();
            		int correctDelta;
            		if (isCorrect) {
            			correctDelta = one;
            		} else {
            			correctDelta = zero;
            		}
            		int incorrectDelta = zero;
            		if (!isCorrect) {
            			incorrectDelta = one;
            		}
            		
            		DbHelper.ProgressTable table = database.progressTable;
            		boolean exists = false;
            		// Checks whether table "P29CAG" already has a row for this day and stage.
            		Cursor cursor = table.store.query("P29CAG", table.columns,
            				DbHelper.ProgressTable.selection(currentDay, stage), null);
            		if (cursor != null) {
            			if (cursor.getCount() > 0) {
            				exists = true;
            			}
            			cursor.close();
            		}
            		
            		if (!exists) {
            			// The first answer for this day and stage creates the row with the deltas
            			// and seconds as its starting totals.
            			database.progressTable.insert(currentDay, stage, correctDelta, incorrectDelta, seconds);
            		} else {
            			// Otherwise the row is read again and the deltas and seconds are added to
            			// its stored columns before it is updated.
            			Cursor existing = table.store.query("P29CAG", table.columns,
            					DbHelper.ProgressTable.selection(currentDay, stage), null);
            			if (existing != null) {
            				existing.moveToFirst();
            				int newCorrect = correctDelta + DbHelper.getInt(existing, "CBB6T");
            				int newIncorrect = incorrectDelta + DbHelper.getInt(existing, "W643G");
            				int newSeconds = DbHelper.getInt(existing, "T11FAE") + seconds;
            				ContentValues values = DbHelper.ProgressTable.values(currentDay, stage,
            						newCorrect, newIncorrect, newSeconds);
            				table.store.update("P29CAG", DbHelper.ProgressTable.selection(currentDay, stage), values);
            				existing.close();
            			}
            		}
            		
            		if (isCorrect) {
            			// The nextDay test repeats the outer one, so only stage < 7 decides here;
            			// from stage 7 up, a correct answer keeps stage, count and nextDay and
            			// only adds to the seconds.
            			if (itemProgress.nextDay <= tracker.today() && stage < 7) {
            				// review interval for the item's current stage
            				int interval = 1;
            				// The interval depends on the stage before the step. For example, at
            				// stage 2 the item is due after value(36) and then moves to stage 2 +
            				// one.
            				switch (stage) {
            					case 0:
            						interval = 0;
            						break;
            					case 1:
            						interval = tracker.constants.value(28);
            						break;
            					case 2:
            						interval = tracker.constants.value(36);
            						break;
            					case 3:
            						interval = tracker.constants.value(52);
            						break;
            					case 4:
            						interval = tracker.constants.value(84);
            						break;
            					case 5:
            						interval = tracker.constants.value(148);
            						break;
            					case 6:
            						interval = tracker.constants.value(268);
            						break;
            					case 7:
            						interval = 0;
            						break;
            					default:
            						break;
            				}
            				nextDay = tracker.dayAfter(interval);
            				correct += one;
            				stage += one;
            			}
            		} else {
            			// A miss makes the item due after dayAfter(one) and sets its stage back to
            			// one, whatever stage it had reached.
            			nextDay = tracker.dayAfter(one);
            			incorrect += one;
            			stage = one;
            		}
            		// Time answering builds up across all answers to the item.
            		int totalSeconds = seconds + previousSeconds;
            		tracker.dbHelper.saveItemProgress(itemId, stage, correct, incorrect, totalSeconds, nextDay);
            	}
            	
            	// The skip row is never coloured; for the other rows the chosen one turns the
            	// correct or incorrect colour.
            	if (selected < 5) {
	                answerLayouts[selected].setBackgroundColor(getResources().getColor(
	                        isCorrect ? R.color.correct_answer : R.color.incorrect_answer));
            	}
                
            	// The correct row is always highlighted, so after a miss the right answer stays
            	// visible until the reset.
            	answerLayouts[correctIndex - 1].setBackgroundColor(getResources().getColor(R.color.correct_answer));
                
                // While answerTimer is set, the check at the top ignores further clicks; ResetTask
                // clears it.
                resetTask = new ResetTask();
                
                answerTimer = new Timer();
                // The reset comes after 200 ms for a correct answer and 2000 ms after a miss,
                // which leaves time to see the right answer. The period never repeats because
                // ResetTask cancels the timer on its first run.
                answerTimer.schedule(resetTask, isCorrect ? 200L : 2000L, 1000L);
            }
        } 
    };
	
    ResetTask resetTask;
    
    Timer cycleTimer;
    
    Timer answerTimer; 
    
    PictureCycleTask cycleTask;
    
    /**
     * Runs on the Timer thread once a second and posts the picture change to the UI thread, since
     * views may only be touched there.
     */
    final class PictureCycleTask extends TimerTask
    {    	
    	@Override
    	public final void run()
    	{
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// A question with a single picture is not redrawn.
					if (pictureCount > 1)
					{					
						// Wraps around; with 3 pictures, index 2 goes back to 0.
						pictureIndex = (pictureIndex + 1) < pictureCount ? pictureIndex + 1 : 0;
						showPicture(pictureIndex);
					}
				}				
			});
    	}
    } 
    
    final class ResetTask extends TimerTask {
        
        @Override
        public final void run() {
        	
            // Cancelling from inside the task stops the period so the reset runs once. Views are
            // touched only in the posted runnable, which also clears answerTimer so answers are
            // taken again.
            answerTimer.cancel();
            // purge drops the cancelled task from the timer's queue.
            answerTimer.purge();
            
            runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					answerTimer = null;
					elapsedMillis = 0L;
					runStartTime = System.currentTimeMillis();
	            	
	                // Clears the colours set by the click handler before the next question
	                // appears.
	                for (int i = 0; i < 5; i++) {
	                    answerLayouts[i].setBackgroundColor(getResources().getColor(R.color.normal_answer));
	                }
	
	                // This may start PostTestActivity and finish this one when nothing remains.
	                correctIndex = loadNextQuestion();
				}
			});
        }
    }
	
    @Override
    public void onBackPressed()
    {
    	// Back leads to MainItemGuideActivity and closes this screen instead of returning to the
    	// previous one.
    	startActivity(new Intent(this, MainItemGuideActivity.class));
        this.finish();
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is fixed before super.onCreate and setContentView build the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        
        // The shared tracker must already hold the session's items; loadNextQuestion reads them at
        // once.
        tracker = ProgressTracker.instance;
        
        optionEnabled = AppSettings.getInstance().enabled;
        
        int[] ids = {
                R.id.tvAnswer1, R.id.tvAnswer2, R.id.tvAnswer3,
                R.id.tvAnswer4, R.id.tvAnswer5, R.id.tvAnswer6
        };
        
        // The order of ids maps slot i to the i-th text view and row.
        answerViews = new TextView[6];
        
        for (int i = 0; i < 6; i++) {
            answerViews[i] = (TextView) findViewById(ids[i]);
        }

        ids = new int[] {
                R.id.llAnswer1, R.id.llAnswer2, R.id.llAnswer3,
                R.id.llAnswer4, R.id.llAnswer5, R.id.llAnswer6
        };
        answerLayouts = new LinearLayout[6];
        for (int i = 0; i < 6; i++) {
            answerLayouts[i] = (LinearLayout) findViewById(ids[i]);
            answerLayouts[i].setOnClickListener(answerClickListener);
        }

        questionImage = (ImageView) findViewById(R.id.ivPictureQuestion);
        
        remainingText = (TextView) findViewById(R.id.tvRemaindTotalTest);

        accuracyText = (TextView) findViewById(R.id.tvAccuracyTest);
        
        // The first question is loaded before the timers start; if nothing remains, this call has
        // already started PostTestActivity and finished.
        correctIndex = loadNextQuestion();
        
        cycleTask = new PictureCycleTask();
        cycleTimer = new Timer();
        // The first picture change comes one second after start, then one comes every second.
        cycleTimer.schedule(cycleTask, 1000L, 1000L);

        TextView tvTitle = (TextView) findViewById(R.id.txtMainTitle);
        tvTitle.setText(AppTitles.getTitle());

        // Setup Buttons
        buttonText = (TextView) findViewById(R.id.txtButtonTitle);
        buttonText.setText(R.string.TEXT_PAUSE);
        buttonText.setOnClickListener(pauseClickListener);

        playImage = (ImageView) findViewById(R.id.ivPlay);
        playImage.setImageResource(R.drawable.pause_w);
        playImage.setOnClickListener(pauseClickListener);
        
        // The next button is hidden, so questions advance only through answers.
        findViewById(R.id.ivNext).setVisibility(View.GONE);

        findViewById(R.id.llMenuButton).setOnClickListener(drawerToggleListener);

        // Setup Drawer Layout
        
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Because the header is added to the list, a click on it reports a negative id, which
        // menuItemClickListener ignores.
        View header = View.inflate(this, R.layout.menu_header, null);

        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.addHeaderView(header);

        final List<MenuItem> items = new ArrayList<MenuItem>();

        // menu actions: 1 pause/continue, 2 dashboard, 4 settings, 6 exit
        items.add(createMenuItem(getString(R.string.TEXT_PLAY_PAUSE), R.drawable.play_pause, 1));
        items.add(createMenuItem(getString(R.string.TEXT_DASHBOARD), R.drawable.dashboard, 2));
        items.add(createMenuItem(getString(R.string.TEXT_SETTINGS), R.drawable.settings, 4));
        items.add(createMenuItem(getString(R.string.TEXT_EXIT), R.drawable.exit_b, 6));

        menuAdapter = new MenuAdapter(this, items);
        drawerList.setAdapter(menuAdapter);

        drawerList.bringToFront();
        
        TextView txtEmail = (TextView)drawerLayout.findViewById(R.id.txtEmail);
        txtEmail.setText(UserAccount.getInstance().email);
        
        drawerLayout.requestLayout();
        drawerList.setOnItemClickListener(menuItemClickListener);
        
        runStartTime = System.currentTimeMillis();
        
        // running starts true, so setRunning flips it to false and togglePause back to true,
        // restarting the clock and showing the question.
        setRunning(true);
        
        // Logs event code 7 when the session starts, the same code the click handler uses for the
        // skip row.
        EventLogger.log(this, 7);
    }

    /**
     * Builds one drawer entry; action is the code that menuItemClickListener switches on.
     */
    private static MenuItem createMenuItem(String title, int img, int action) {
        MenuItem item = new MenuItem();
        item.caption = title;
        item.iconId = img;
        item.action = action;
        return item;
    }

    /**
     * Setting running to the opposite first lets togglePause flip it back. running ends equal to the
     * argument, and the timing and visibility updates still run.
     */
    private void setRunning(boolean running) {

        this.running = !running;

        togglePause();
    }

    /**
     * Flips running and updates the clock, the button and the views. For example, 3 s of
     * answering, a pause, and 2 s more after resuming make the click handler measure 5 s.
     */
    private void togglePause() {

        running = !running;

        int text = running ? R.string.TEXT_PAUSE : R.string.TEXT_CONTINUE;
        int image = running ? R.drawable.pause_w : R.drawable.play_w;
        int visibility = running ? View.VISIBLE : View.INVISIBLE;

        if (running) {
            runStartTime = System.currentTimeMillis();
        } else {
            elapsedMillis += System.currentTimeMillis() - runStartTime;
        }

        buttonText.setText(text);

        playImage.setImageResource(image);

        for (int i = 0; i < 6; i++) {
            answerViews[i].setVisibility(visibility);
        }

        questionImage.setVisibility(visibility);
    }

    View.OnClickListener drawerToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
             // The menu button opens the drawer, or closes it when it is already open.
             if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                 drawerLayout.closeDrawers();
             } else {
                 drawerLayout.openDrawer(GravityCompat.START);
             }
        }
    };

    View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePause();
        }
    };

    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            drawerLayout.closeDrawers();

            if (id < 0)
                return;

           // The row id is used as the adapter index, which skips the header offset that the list
           // position would include.
           final MenuItem item = (MenuItem) menuAdapter.getItem((int) id);

            switch (item.action)
            {
            	// The activity finishes when the dialog is cancelled.
            	case 6:
                    ConfirmDialog dialog =
                            new ConfirmDialog(TestActivity.this, getString(R.string.MSG_CONFIRM_EXIT));
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    dialog.show();
            		break;

            	// The dashboard replaces this activity.
            	case 2:
                    startActivity(new Intent(view.getContext(), MainActivity.class));
            		finish();
            		break;
            	
            	case 4:
                    // Settings opens on top with page "test"; this activity stays, and onPause
                    // stops the clock meanwhile.
                    Intent intent = new Intent(view.getContext(), SettingsActivity.class);
                    intent.putExtra("page", "test");
            		startActivity(intent);
                    break;
            		
            	case 3:
            		startActivity(new Intent(view.getContext(), BundleActivity.class));
            		finish();
            		break;
            	
            	case 5:
                    intent = new Intent(view.getContext(), HelpActivity.class);
                    intent.putExtra("page", "test");
            		startActivity(intent);
            		break;
            	
            	// Same effect as the pause button.
            	case 1:
            		togglePause();
            		break;
            }


        }
    };       
    
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity stops the clock, unless the pause button already stopped it.
        // onResume restarts it and shows the question again.
        if (running)
            setRunning(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRunning(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers would otherwise keep posting to the closed screen.
        cycleTimer.cancel();
        // answerTimer is set only while an answer waits for its reset.
        if (answerTimer != null)
            answerTimer.cancel();
    }
    
    /**
     * Builds the current item's question and shows it. It returns the one-based correct slot, or
     * -1 after starting PostTestActivity when no question or remaining item is left.
     */
    public final int loadNextQuestion() {
    	
        // Brings an index that is out of range, for example after the last item was removed, back
        // to 0.
        if (tracker.currentIndex >= tracker.items.size() || tracker.currentIndex < 0) {
            tracker.currentIndex = 0;
        }

        Question question;
        // With an empty item list, question stays null and the session ends below.
        if (tracker.currentIndex < tracker.items.size()) {
            int itemId = tracker.items.get(tracker.currentIndex).id;
            DbHelper database = tracker.dbHelper;
            question = new Question();
            Cursor cursor = database.table.find(itemId);
            int answerCount = tracker.constants.value(60);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                question.id = itemId;
                question.kind = DbHelper.getInt(cursor, "BDACL");
                // Bit i of allowedModes allows mode i.
                int[] flags = {1, 2, 4, 8, 16, 32, 64, 128};
                Random random = new Random();
                int allowedModes = DbHelper.getInt(cursor, "T1286E");
                int mode;
                // 0x20 is flags[5], the picture mode, which is always used when its bit is set.
                if ((allowedModes & 0x20) != 0) {
                    mode = 5;
                } else {
                    // pick a random question mode among the allowed ones
                    do {
                        mode = random.nextInt(5);
                    } while ((flags[mode] & allowedModes) == 0);
                }

                String answer;
                String choices;
                // Each mode takes its prompt or pictures, its choices and its answer from
                // different columns of the item's record.
                switch (mode) {
                    case 0:
                        question.prompt = database.getString(cursor, "W43BD");
                        choices = database.getString(cursor, "WD8CN");
                        answer = database.getString(cursor, "P5C3N");
                        break;
                    case 1:
                        question.prompt = database.getString(cursor, "W43BD");
                        choices = database.getString(cursor, "WD60N");
                        answer = database.getString(cursor, "E5B8N");
                        break;
                    case 2:
                        question.prompt = database.getString(cursor, "P5C3N");
                        choices = database.getString(cursor, "WBC5D");
                        answer = database.getString(cursor, "W43BD");
                        break;
                    case 3:
                        question.prompt = database.getString(cursor, "E5B8N");
                        choices = database.getString(cursor, "WBC5D");
                        answer = database.getString(cursor, "W43BD");
                        break;
                    case 4:
                        question.prompt = database.getString(cursor, "F2005E");
                        choices = database.getString(cursor, "WBC5D");
                        answer = database.getString(cursor, "W43BD");
                        break;
                    case 5:
                        question.pictures = database.getString(cursor, "PBD3E");
                        choices = database.getString(cursor, "WBC5D");
                        answer = database.getString(cursor, "W43BD");
                        break;
                    default:
                        answer = "";
                        choices = "";
                        break;
                }

                // Doubled separators are collapsed before splitting, so "a||b|c" becomes "a|b|c"
                // and gives three options.
                String[] options = choices.replaceAll("\\|\\|", "\\|").split("\\|");
                int length = options.length;
                // With more than five options, each draw moves the last unused option into the
                // picked place and shrinks the range, so no option is drawn twice. From
                // [a,b,c,d,e,f], picking 1 takes b and leaves [a,f,c,d,e] in range.
                if (length > 5) {
                    // draw distinct random options into the answer slots
                    for (int i = 0; i < answerCount; i++) {
                        int pick = random.nextInt(length);
                        String option = options[pick];
                        question.answers[i] = option;
                        options[pick] = options[length - 1];
                        length--;
                    }
                }
                // The correct answer overwrites a random slot, replacing whatever option was drawn
                // there.
                int slot = question.correctIndex = random.nextInt(answerCount);
                question.answers[slot] = answer;
            }
            if (cursor != null)
                cursor.close();
            question.review = tracker.items.get(tracker.currentIndex).review;
        } else {
            question = null;
        }
        this.currentQuestion = question;

        int result = -1;
        
        // The session ends when the tracker reports no remaining items or no question was built.
        if (tracker.getStatistic(ProgressTracker.Stat.REMAINING) > 0 && question != null) {

            int remaining = tracker.getStatistic(ProgressTracker.Stat.REMAINING);
        	
        	int total = tracker.getStatistic(ProgressTracker.Stat.TOTAL);
        	
            correctIndex = currentQuestion.correctIndex;

            int accuracy = tracker.getAccuracy();

            pictureNames = currentQuestion.pictures.split("\\|");

            pictureCount = pictureNames.length;

            // Shows the first picture and resets pictureIndex to 0.
            showPicture(0);
        	
            for (int i = 0; i < 5; i++) {
                answerViews[i].setText(question.answers[i]);
            }
            
            findViewById(R.id.tvIsReview).setVisibility(currentQuestion.review ? View.VISIBLE : View.INVISIBLE);
            
            // The shown position counts up from 1; with a total of 20 and 20 remaining it reads "1
            // of 20".
            String progress = (1 + total - remaining) + " of " + total;
            
            remainingText.setText(progress);
            
            String percent = accuracy + "%";
            
            accuracyText.setText(percent);
            
            // Converts the zero-based slot to the one-based form that the click handler compares.
            result = correctIndex + 1;
        }
        else {
        	
        	Intent intent = new Intent(this, PostTestActivity.class);
        	startActivity(intent);
        	finish();
        }
        
        return result;    
    }
    
    /**
     * Swaps the picture view to the asset "picto5x0/" plus pictureNames[index], freeing the
     * previous bitmap first. If the asset can't be opened, the view keeps no picture.
     */
    final void showPicture(int index)
    {
		ImageView pictureView = questionImage;

		Drawable picture = pictureView.getDrawable();

		// release the bitmap of the previous picture before loading the next one
		if (picture != null && picture instanceof BitmapDrawable) {
			
			Bitmap bitmap = ((BitmapDrawable) picture)
					.getBitmap();

			if (bitmap != null) {

				// The drawable is detached before recycle so the view never draws a recycled
				// bitmap.
				pictureView.setImageDrawable(null);
				bitmap.recycle();

				if (!bitmap.isRecycled())
					Toast.makeText(this, pictureNames[pictureIndex] + " Can't Recycle Image!", Toast.LENGTH_SHORT).show();
				}
			}

		pictureIndex = index;
		
		try {
			InputStream stream = getAssets().open("picto5x0/" + pictureNames[pictureIndex]);
			picture = Drawable.createFromStream(stream, null);
			stream.close();
			pictureView.setImageDrawable(picture);
		} catch (IOException ex) {
		}
		
    }
}
