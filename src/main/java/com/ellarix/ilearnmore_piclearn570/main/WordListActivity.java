package com.ellarix.ilearnmore_piclearn570.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.adapter.WordListAdapter;
import com.ellarix.ilearnmore_piclearn570.model.LevelColors;
import com.ellarix.ilearnmore_piclearn570.model.WordRecord;
import com.ellarix.ilearnmore_piclearn570.model.WordRef;
import com.ellarix.ilearnmore_piclearn570.model.ItemProgress;
import com.ellarix.ilearnmore_piclearn570.dialog.ConfirmDialog;
import com.ellarix.ilearnmore_piclearn570.custom_view.WordListLayout;
import com.ellarix.ilearnmore_piclearn570.config.AppSettings;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;
import com.ellarix.ilearnmore_piclearn570.progress.SpeechHelper;
import com.ellarix.ilearnmore_piclearn570.progress.TextFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @class WordListActivity
 * @purpose Displays a list of words to the user for a specific level.
 */
public class WordListActivity extends Activity
{
	/*Class Variables*/
	private int level = 0;
	private int selectedIndex;
	private String[] imageNames;
	private int imageCount;
	private int imageIndex;

	/*Object Variables*/
	List<WordRef> words = new ArrayList<>();
	WordListAdapter wordAdapter;
	WordRecord currentWord = new WordRecord();

	/*Views*/
	private WordListLayout layout;
	TextView wordText, totalTimeText, accuracyText, levelText;
	ImageView wordImage;
	ProgressBar progressBar;
	RelativeLayout levelColorLayout;

	/*Engines*/
	private ProgressTracker tracker;
	private SpeechHelper speaker;

	/*Flags*/
	private boolean firstLoad = true;	/*to avoid auto play on first load*/

	/*Actions*/

	/**
	 * @method speakWord()
	 * @purpose Transforms the word content and passes it to the speaker object (SpeechHelper) to be played.
	 */
	private boolean speakWord()
	{
		// Before any word is shown, as on an empty level, there is nothing to speak.
		if (currentWord.word == null) return false;
		// Strips the literal "(2)" marker, then turns any remaining parentheses into spaces, so
		// "bank(2)" is spoken as "bank" and "go (out)" as "go  out ".
		String speech = currentWord.word.replace("(2)", "");
		speech = speech.replace('(', ' ');
		speech = speech.replace(')', ' ');
		speaker.speak(speech);
		return true;
	}

	/*Animations*/

	/**
	 * @class RefreshTask
	 * @purpose The Runnable object that displays the animation till the next update.
	 */
	final class RefreshTask extends TimerTask
	{
		@Override
		public final void run()
		{
			// TimerTask runs on the timer's own thread, so view changes must be posted to the UI
			// thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					// A word with one image is never reloaded; with several, the index wraps, e.g.
					// 3 images cycle 0, 1, 2, 0.
					if (imageCount > 1)
					{
						imageIndex = (imageIndex + 1 < imageCount) ? imageIndex + 1 : 0;
						showImage(imageIndex);
					}
				}
			});
		}
	}

	/*Event Handlers*/
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public final void onScroll(AbsListView view,
								   int firstVisibleItem,
								   int visibleItemCount,
								   int totalItemCount)
		{
		}

		public final void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Any change in scroll state closes an open info panel.
			if (layout.panelState == WordListLayout.PanelState.OPEN) layout.toggle();
		}
	};
	/**
	 * @event Toggles the word info panel.
	 */
	View.OnClickListener layoutClickListener = new View.OnClickListener()
	{
		public final void onClick(View v)
		{
			layout.toggle();
		}
	};
	/**
	 * @event OnClickListener defined for the views set to finish when they are clicked on.
	 */
	View.OnClickListener finishClickListener = new View.OnClickListener()
	{
		public final void onClick(View v)
		{
			finish();
		}
	};
	/**
	 * @event OnClickListener is defined for views set to trigger word playing when clicked on.
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener()
	{
		public final void onClick(View v)
		{
			speakWord();
		}
	};
	/**
	 * @event Asks for confirmation and then disables the current word.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View v) {

			/*Make sure there is an active test item*/
			if (currentWord.id > 0)
			{
				// Id and index are captured before the dialog opens, so a selection change while
				// it is up does not change which word is updated or removed.
				final int wordId = currentWord.id;
				final int index = selectedIndex;
				ConfirmDialog actionDialog;
				DialogInterface.OnCancelListener eventListener;

				/*Pop dialog*/
				actionDialog = new ConfirmDialog(v.getContext
						(), getString(R.string.TEXT_CONFIRM_DEL_NOW));

				/*OnOK*/
				eventListener = new DialogInterface.OnCancelListener()
				{
					public final void onCancel(DialogInterface dialog)
					{
						/*disable test item*/
						ProgressTracker tracker;
						ItemProgress quizItem;
						int today;


						tracker = ProgressTracker.instance;
						quizItem = tracker.dbHelper.getItemProgress(wordId);
						today = tracker.today();
						tracker.dbHelper.saveItemProgress(wordId, 7, quizItem.correct, quizItem.incorrect, quizItem.seconds, today);

						/*Remove from list*/
						if ((index >= 0) && (index < words.size()))
						{
							words.remove(index);
							wordAdapter.notifyDataSetChanged();
							// Removing the last item selects the new last item, e.g. 5 words with
							// index 4 removed shows index 3. If the list becomes empty this passes
							// -1, which showWord ignores.
							showWord(index == words.size() ? index - 1 : index);
						}
					}
				};

				/*Register event triggers and show*/
				actionDialog.setOnCancelListener(eventListener);
				actionDialog.show();
			}
		}
	};

	/**
	 * @method showWord()
	 * @purpose Display interface information and image count for a particular word.
	 * @param index
	 */
	public final void showWord(int index)
	{
		// Out-of-range indexes, including any index on an empty list, leave the current word and
		// UI unchanged.
		if ((index >= 0) && (index < words.size()))
		{
			int id, score, pc, ic;

			selectedIndex = index;
			id = words.get(index).id;
			currentWord = ProgressTracker.instance.getItemDetail(id);
			score = 0;

			/*Calculate score from the WordRecord object*/
			pc = currentWord.correctCount;
			ic = pc + currentWord.wrongCount;
			// Integer percentage of answered attempts, e.g. 7 correct and 3 wrong give 70; a word
			// never answered shows 0.
			if (ic > 0) score = pc * 100 / ic;

			/*Set UI*/
			String wordTitle = currentWord.word;
			// Titles over 30 characters are wrapped in a small tag to shrink them.
			if(wordTitle.length() > 30)
			{
				wordTitle = "<small>" + wordTitle + "</small>";
			}
			wordText.setText(Html.fromHtml(wordTitle));
			totalTimeText.setText(Html.fromHtml(TextFormatter.formatDuration(currentWord.totalTime)));
			accuracyText.setText("Accuracy: " + score + "%");
			levelText.setText(String.valueOf(currentWord.level));
			progressBar.setProgress(score);
			levelColorLayout.setBackgroundColor(LevelColors.colorForLevel(currentWord.level));

            /*Loading Images*/
			imageNames = currentWord.imageNames.split("\\|");
			imageCount = imageNames.length;
			showImage(0);

			/*Play the word*/
			if (firstLoad) firstLoad = false;
			else
			{
				if (AppSettings.getInstance().autoSpeak) speakWord();
			}
		}
	}

	/**
	 * Shows Image at a specific index.
	 * @param index
     */
	final void showImage(int index)
	{
		Bitmap imageBitmap;
		Drawable imageDrawable;
		BitmapDrawable imageBitmapDrawable;

		// The previous bitmap is detached from the view before it is recycled, so the view never
		// draws a recycled bitmap. A null drawable skips this step.
		imageBitmapDrawable = (BitmapDrawable) wordImage.getDrawable();

		if (imageBitmapDrawable instanceof BitmapDrawable)
		{
			imageBitmap = imageBitmapDrawable.getBitmap();

			if (imageBitmap instanceof Bitmap)
			{
				/*clear*/
				wordImage.setImageDrawable(null);

				/*recycle image*/
				imageBitmap.recycle();

				/*make sure*/
				if (imageBitmap.isRecycled() == false)
				{
					// imageIndex still refers to the outgoing image here; it is updated below.
					Toast.makeText(this, imageNames[imageIndex] + " Can't Recycle Image!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		/*display image*/
		imageIndex = index;
		try
		{
			// A missing or unreadable asset leaves the view empty, since it was cleared above.
			InputStream imageStream = getAssets().open("picto5x0/" + imageNames[imageIndex]);
			imageDrawable = Drawable.createFromStream(imageStream, null);
			imageStream.close();
			wordImage.setImageDrawable(imageDrawable);
		}
		catch (IOException ignored)
		{
		}
	}

	/**
	 * Every touch reaching the activity is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}

	/**
	 * Back first closes an open info panel; only a second press leaves the activity.
	 */
	@Override
	public void onBackPressed()
	{
		/*make sure word info panel isn't open*/
		if (layout.panelState == WordListLayout.PanelState.OPEN) layout.toggle();
		else super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ImageView checkButton, closeButton;
		TextView tvTitle, tvButtonTitle;
		ListView wordListView;
		Bundle extras;

		/*Lock portrait orientation*/
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/*--access database helper --*/
		super.onCreate(savedInstanceState);
		layout = (WordListLayout) getLayoutInflater().inflate(R.layout.wordlist_activity, null);
		setContentView(layout);
		tracker = ProgressTracker.instance;
		speaker = new SpeechHelper(this);


        /*--Init List-- */
		extras = getIntent().getExtras();
		// Without extras, level stays 0, the word list stays empty and no adapter is attached.
		if (extras != null)
		{
			level = extras.getInt("Level");
			words = tracker.getItemsAtLevel(level);

			wordListView = (ListView) findViewById(R.id.lvWordList);
			wordAdapter = new WordListAdapter(this, words, layout);
			wordListView.setAdapter(wordAdapter);
			wordListView.setOnScrollListener(scrollListener);
		}
		firstLoad = true;

		/*--Controls Reference--*/
		wordText = (TextView) layout.findViewById(R.id.tvWordGuide);
		totalTimeText = (TextView) layout.findViewById(R.id.tvTotalTimeGuide);
		accuracyText = (TextView) layout.findViewById(R.id.tvAccuracyRate);
		wordImage = (ImageView) findViewById(R.id.ivImageItemGuide);
		levelText = (TextView) layout.findViewById(R.id.tvLevel);
		progressBar = (ProgressBar) layout.findViewById(R.id.pbWordDetail);
		levelColorLayout = (RelativeLayout) layout.findViewById(R.id.rlLevelColor);

        /*--events setup--*/
		layout.findViewById(R.id.llWordTitle).setOnClickListener(titleClickListener);
		layout.findViewById(R.id.tvDeleteWord).setOnClickListener(deleteClickListener);


        /*--Initial Setup--*/

		/*Level display (main title)*/
		tvTitle = (TextView) findViewById(R.id.txtMainTitle);
		String itemsLabel;
		// Singular or plural label, e.g. "Level 3 (1 Item)" or "Level 3 (12 Items)".
		if (words.size() == 1) {
			itemsLabel = " Item)";
		} else {
			itemsLabel = " Items)";
		}
		tvTitle.setText(Html.fromHtml("Level " + level + " <small>(" + words.size() + itemsLabel + "</small>"));

		/*Return button*/
		tvButtonTitle = (TextView) findViewById(R.id.txtButtonTitle);
		tvButtonTitle.setText(R.string.TEXT_RETURN);
		tvButtonTitle.setOnClickListener(finishClickListener);

		/*Top menu: speaker and close buttons*/
		checkButton = (ImageView) findViewById(R.id.ivPlay);
		// The play button is hidden and the next button is reused as a close button.
		checkButton.setVisibility(View.GONE);
		closeButton = (ImageView) findViewById(R.id.ivNext);
		closeButton.setImageResource(R.drawable.exit_w);
		closeButton.setOnClickListener(finishClickListener);
		findViewById(R.id.llMenuButton).setOnClickListener(layoutClickListener);

		/*Show first word*/
		showWord(0);

        /*Start animation*/
		refreshTask = new RefreshTask();
		timer = new Timer();
		// Starts after 1 s and repeats every 1 s, so multi-image words change picture once per
		// second.
		timer.schedule(refreshTask, 1000, 1000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		/*Stop animation*/
		timer.cancel();
	}

	/*Animation*/
	Timer timer;
	RefreshTask refreshTask;
}
