/*
 * Walks the learner through the level-1 items from ProgressTracker one at a time. Each item shows
 * its word, its position and one or more pictures from the assets, with optional speech. showItem
 * loads an item and its pipe-separated picture list, and showImage swaps the bitmap and the title.
 * For items with several pictures, slideImage and slideAnimationListener form a loop: the picture
 * slides out after a delay, the next picture is loaded and it slides back in. Next or Previous
 * pressed while that loop runs only sets nextPending or prevPending, and the listener acts on the
 * flag at the end of the next outward slide. Moving past the last item opens the test screen.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.adapter.MenuAdapter;
import com.ellarix.ilearnmore_piclearn570.dialog.ConfirmDialog;
import com.ellarix.ilearnmore_piclearn570.dialog.TipDialog;
import com.ellarix.ilearnmore_piclearn570.model.MenuItem;
import com.ellarix.ilearnmore_piclearn570.model.WordRecord;
import com.ellarix.ilearnmore_piclearn570.model.WordRef;
import com.ellarix.ilearnmore_piclearn570.progress.EventLogger;
import com.ellarix.ilearnmore_piclearn570.progress.UserAccount;
import com.ellarix.ilearnmore_piclearn570.progress.SpeechHelper;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;
import com.ellarix.ilearnmore_piclearn570.config.AppSettings;
import com.ellarix.ilearnmore_piclearn570.util.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainItemGuideActivity extends Activity {
    MenuAdapter menuAdapter;
    private DrawerLayout drawerLayout;
    private TextView wordText;
    private ImageView pictureView;
    private TextView positionText;
    private ImageView prevIcon;
    private ImageView nextIcon;
    /**
     * Number of level-1 items from countByLevel(1); showItem ignores any index at or above it.
     */
    private int itemCount;
    /**
     * Index in items of the word on screen; only showItem changes it.
     */
    private int currentIndex;
    private List<WordRef> items;
    private SpeechHelper speechHelper;
    /**
     * Picture file names of the current item; imageCount is their count and imageIndex is the one
     * on screen.
     */
    private String[] imageNames;
    private int imageCount;
    private int imageIndex;
    /**
     * Direction of the running slide: true while sliding out to the right, false while sliding
     * back; the animation listener uses it to choose the next step.
     */
    private boolean swipeForward;
    private ProgressTracker lessonRepository;
    private String wordTitle;
    /**
     * Set when Next is pressed while the current item's pictures are cycling, and consumed at the
     * end of the next outward slide, so the item changes while the picture is off screen;
     * prevPending does the same for Previous.
     */
    private boolean nextPending;
    private boolean prevPending;
    /**
     * Spoken form of the word, while wordTitle holds the displayed form.
     */
    private String currentWord;
    View.OnClickListener wordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the word row speaks the current word again.
            speechHelper.speak(currentWord);
        }
    };
    View.OnClickListener menuToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean _isOpened = drawerLayout.isDrawerOpen(GravityCompat.START);
            if (_isOpened) drawerLayout.closeDrawers();
            else drawerLayout.openDrawer(GravityCompat.START);
        }
    };
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both navigation buttons log event code 5 through EventLogger before moving.
            EventLogger.log(view.getContext(), 5);

            goToNext();
        }
    };
    View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.log(view.getContext(), 5);

            goToPrevious();
        }
    };
    Animator.AnimatorListener slideAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The end of an outward slide either carries out a pending move or advances the
            // picture and slides back in. For example, with imageCount 3 and imageIndex 2, the
            // check 2 + 1 < 3 fails, so picture 0 is loaded next.
            if (swipeForward == true) {
                if (nextPending == true) {
                    nextPending = false;

                    // showItem clears both flags and loads picture 0 of the new item before it
                    // slides back.
                    showItem(currentIndex + 1);
                }
                else if (prevPending == true) {
                    prevPending = false;

                    showItem(currentIndex - 1);
                }
                else {
                    imageIndex = (imageIndex + 1 < imageCount) ? imageIndex + 1 : 0;

                    showImage(imageIndex);
                }
                slideImage(false);
            }
            else if (imageCount > 1) {
                slideImage(true);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    };
    AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            drawerLayout.closeDrawers();
            // The header view reports a negative id, so taps on it are ignored; other ids index
            // menuAdapter.
            if (id < 0)
                return;

            MenuItem _menuItem = (MenuItem) menuAdapter.getItem((int) id);
            // Codes match the menu built in onCreate: 2 start test, 3 next, 4 previous, 5
            // dashboard, 7 settings and 9 exit.
            switch (_menuItem.action) {
                case 1: // Back
                    finish();
                    break;
                case 2: // Start Test
                    startActivity(new Intent(MainItemGuideActivity.this, TestActivity.class));
                    finish();
                    break;
                case 3: // Next Item
                    goToNext();
                    break;
                case 4: // Prev Item
                    goToPrevious();
                    break;
                case 5: // Dashboard
                    startActivity(new Intent(view.getContext(), MainActivity.class));
                    finish();
                    break;
                case 6: // Bundles
                    startActivity(new Intent(view.getContext(), BundleActivity.class));
                    finish();
                    break;
                case 7: // Settings
                    Intent _settingsIntent = new Intent(view.getContext(), SettingsActivity.class);
                    _settingsIntent.putExtra("page", "ItemGuide");
                    // Settings and Help open on top of this screen without finishing it.
                    startActivity(_settingsIntent);
                    break;
                case 8: // Help
                    Intent _helpIntent = new Intent(view.getContext(), HelpActivity.class);
                    _helpIntent.putExtra("page", "ItemGuide");
                    startActivity(_helpIntent);
                    break;
                case 9: // Exit
                    ConfirmDialog _confirmDialog = new ConfirmDialog(view.getContext(),
                            getString(R.string.MSG_CONFIRM_EXIT));
                    _confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });

                    _confirmDialog.show();
                    break;
            }
        }
    };

    private static MenuItem createMenuItem(String caption, int iconId, int action) {
        MenuItem _menuItem = new MenuItem();

        _menuItem.caption = caption;
        _menuItem.iconId = iconId;
        _menuItem.action = action;

        return _menuItem;
    }

    /**
     * Does nothing for an index at or beyond itemCount and relies on callers to keep the index
     * non-negative, as goToPrevious does by checking currentIndex > 0.
     */
    private void showItem(int index) {
        // Clearing the pending flags first stops a deferred move from being repeated.
        nextPending = false;
        prevPending = false;

        if (index < itemCount) {
            currentIndex = index;
            // For example, index 0 of 12 items shows "1 of 12".
            positionText.setText((currentIndex + 1) + " of " + itemCount);

            int _wordId = items.get(currentIndex).id;
            WordRecord _wordDetail = lessonRepository.getItemDetail(_wordId);

            // The list is split on a literal pipe, escaped because split takes a regex, so
            // "a.png|b.png" gives imageCount 2.
            String[] _stringArray = _wordDetail.imageNames.split("\\|");
            imageNames = _stringArray;
            imageCount = imageNames.length;

            wordTitle = _wordDetail.word;

                // Long words are shown smaller. A 25-character word is wrapped once. A
                // 35-character word is wrapped by the first check, the result is then longer than
                // 20 as well, so it is wrapped twice.
                if (wordTitle.length() > 30)
                    wordTitle= "<small>" + wordTitle + "</small>";
                if (wordTitle.length() > 20)
                    wordTitle= "<small>" + wordTitle + "</small>";

            // We keep the original word for "Speech"
            currentWord = _wordDetail.word;

            // Removing (2) and parentheses
            currentWord = currentWord.replace("(2)", "");

            // For example, "light (2)" becomes "light " and "cap (hat)" becomes "cap  hat ".
            currentWord = currentWord.replace('(', ' ');
            currentWord = currentWord.replace(')', ' ');

            if (AppSettings.getInstance().autoSpeak == true)
                speechHelper.speak(currentWord);

            // Each item starts at its first picture; showImage also rebuilds the title.
            showImage(0);

            updateNavigationButtons(currentIndex);
        }
    }
    /**
     * On every item but the last, the next controls show next-item images. On the last item the
     * next button shows the start-test label, matching goToNext, which opens the test there. With
     * itemCount 5, positions 0 to 3 show next item and position 4 shows start test.
     */
    private void updateNavigationButtons(int position) {
        int _nextIconId = (position < itemCount - 1) ?
                R.drawable.next_item_w : R.drawable.next_w;
        nextIcon.setImageResource(_nextIconId);

        prevIcon.setImageResource(R.drawable.prev_item_w);

        ImageView _nextButtonIcon = (ImageView) findViewById(R.id.ivNextBtn);
        _nextButtonIcon.setImageResource((position < itemCount - 1) ?
                R.drawable.next_item_b : R.drawable.next_b);
        TextView _nextButtonLabel = (TextView) findViewById(R.id.tvNextLbl);
        _nextButtonLabel.setText(((position < itemCount - 1) ?
                getString(R.string.TEXT_NEXT_ITEM) : getString(R.string.TEXT_START_TEST)));
    }

    /**
     * Has no effect on the first item. If the current item has several pictures, the move waits
     * for the outward slide through prevPending. Otherwise showItem runs at once, and the second
     * imageCount check then reads the new item's count, so the loop starts only if that item has
     * several pictures.
     */
    final void goToPrevious() {
        if (currentIndex > 0) {
            if (imageCount > 1)
                prevPending = true;
            else {
                showItem(currentIndex - 1);

                if (imageCount > 1)
                    slideImage(true);
            }
        }
    }

    /**
     * Releases the previous bitmap, then loads the picture from the picto5x0 assets folder. The
     * title is set whether or not the read succeeds.
     */
    final void showImage(int imageNumber) {
        // Recycle Image
        BitmapDrawable _bitmapDrawable = ((BitmapDrawable) pictureView.getDrawable());
        // The check fails when the view holds no drawable, as on the first call.
        if (_bitmapDrawable instanceof BitmapDrawable) {
            Bitmap _bitmap = _bitmapDrawable.getBitmap();

            if (_bitmap instanceof Bitmap) {
                // The drawable is removed from the view before the bitmap is recycled, so the view
                // never draws a recycled bitmap.
                pictureView.setImageDrawable(null);

                _bitmap.recycle();

                // The toast names the picture shown before, because imageIndex is only updated
                // below.
                if (_bitmap.isRecycled() == false) {
                    Toast.makeText(this, imageNames[imageIndex] +
                            " Can't Recycle Image!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        imageIndex = imageNumber;

        try {
            // Load Image
            InputStream is = getAssets().open("picto5x0/" + imageNames[imageIndex]);
            // The asset is decoded and its stream closed before the drawable is set; on an
            // IOException no new picture is set and only the title is updated.
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            pictureView.setImageDrawable(d);
        } catch (IOException e) {
        }
        String _title = wordTitle;
        // Show Word If Multiple Images
        if (imageCount > 1) {
            // For example, the second of three pictures gets the title "word <small>(2)</small>".
            String _number = "<small>(" + (imageIndex + 1) + ")</small>";
            _title = wordTitle + " " + _number;
        }
        // The title is parsed as HTML, so the small tags added in showItem take effect.
        wordText.setText(Html.fromHtml(_title));
    }

    /**
     * Moves the picture 300 dp relative to where it is. Outward moves go right and back moves go
     * left, each lasting 100 ms. Because the moves add up, every outward slide has to be followed
     * by a back slide to return to the start, and the listener attached below does that.
     */
    final void slideImage(boolean fromRight) {
        swipeForward = fromRight;

        // The offset is either +300dp or -300dp
        int _offset = (int) DisplayUtils.dpToPx(this, 300.0f);

        // 1.5 second = 1500 millisecond delay before start
        pictureView.animate()
                .translationXBy((fromRight) ? _offset : -_offset)
                .setDuration(100).setStartDelay((fromRight) ? 1500 : 0).start();
        pictureView.animate().setListener(slideAnimationListener);

    }
    final void goToNext() {
        // On the last item, for example index 4 of 5, the test screen replaces this one; otherwise
        // the move follows the same deferred or immediate rules as goToPrevious.
        if ((currentIndex + 1) >= itemCount) {
            // We start the test
            startActivity(new Intent(this, TestActivity.class));
            finish();
        }
        else {
            if (imageCount > 1)
                nextPending = true;
            else {
                showItem(currentIndex + 1);

                if (imageCount > 1)
                    slideImage(true);
            }
        }
    }
    @Override
    public void onBackPressed(){
        // Back opens the dashboard explicitly, since MainActivity finishes itself when it opens
        // this screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.main_itemguide_activity);

        lessonRepository = ProgressTracker.instance;
        speechHelper = new SpeechHelper(this);

        // The count and the list are read separately; showItem bounds the index by the count and
        // reads from the list.
        itemCount = lessonRepository.countByLevel(1);
        items = lessonRepository.getItemsAtLevel(1);

        wordText = (TextView) findViewById(R.id.tvWordEnItemGuide);
        pictureView = (ImageView) findViewById(R.id.ivImageItemGuide);

        findViewById(R.id.llWordTitle).setOnClickListener(wordClickListener);

        positionText = (TextView) findViewById(R.id.txtMainTitle);
        TextView _buttonTextView = (TextView) findViewById(R.id.txtButtonTitle);
        // The header's title view shows the item position, and the action label used by the
        // dashboard is hidden.
        _buttonTextView.setVisibility(View.GONE);

        // The previous icon reuses the header's play view; both the icon and its row go back one
        // item.
        prevIcon =(ImageView) findViewById(R.id.ivPlay);
        prevIcon.setOnClickListener(prevClickListener);
        findViewById(R.id.llPrevItem).setOnClickListener(prevClickListener);

        nextIcon =(ImageView) findViewById(R.id.ivNext);
        nextIcon.setOnClickListener(nextClickListener);
        findViewById(R.id.llNextItem).setOnClickListener(nextClickListener);
        // The buttons are set for position 0 before any item loads, and showItem sets them again
        // for each item.
        updateNavigationButtons(0);

        super.findViewById(R.id.llMenuButton).setOnClickListener(menuToggleListener);

        drawerLayout = (DrawerLayout) super.findViewById(R.id.drawer_layout);

        View _header = View.inflate(this, R.layout.menu_header, null);
        ListView _listDrawerMenu = (ListView) super.findViewById(R.id.drawer_list);
        _listDrawerMenu.addHeaderView(_header);

        List<MenuItem> _menuItems = new ArrayList<MenuItem>();

        _menuItems.add(createMenuItem(getString(R.string.TEXT_START_TEST),
                R.drawable.next_b, 2));
        _menuItems.add(createMenuItem(getString(R.string.TEXT_NEXT_ITEM),
                R.drawable.next_item_b, 3));
        _menuItems.add(createMenuItem(getString(R.string.TEXT_PREV_ITEM),
                R.drawable.prev_item_b, 4));
        _menuItems.add(createMenuItem(getString(R.string.TEXT_DASHBOARD),
                R.drawable.dashboard, 5));
        _menuItems.add(createMenuItem(getString(R.string.TEXT_SETTINGS),
                R.drawable.settings, 7));
        _menuItems.add(createMenuItem(getString(R.string.TEXT_EXIT),
                R.drawable.exit_b, 9));

        menuAdapter = new MenuAdapter(this, _menuItems);
        _listDrawerMenu.setAdapter(menuAdapter);
        _listDrawerMenu.bringToFront();

        TextView _emailTextView = (TextView) drawerLayout.findViewById(R.id.txtEmail);
        _emailTextView.setText(UserAccount.getInstance().email);
        drawerLayout.requestLayout();

        _listDrawerMenu.setOnItemClickListener(drawerItemClickListener);

        final AppSettings _settings = AppSettings.getInstance();
        // Settings are loaded here, before showTip is read and before showItem reads autoSpeak.
        _settings.load(this);
        if (_settings.showTip == true) {
            TipDialog _tipDialog = new TipDialog(this);

            // Cancelling the tip turns it off and saves the settings, so it is not shown on later
            // visits.
            _tipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    _settings.showTip = false;
                    _settings.save(MainItemGuideActivity.this);
                }
            });

            _tipDialog.show();
        }

        // With no level-1 items nothing is loaded. Otherwise the first item is shown, and the
        // picture loop starts only when it has more than one picture.
        if (itemCount > 0) {
            showItem(0);

            if (imageCount > 1)
                slideImage(true);
        }
    }
}
