/*
 * Shows a swipeable calendar of 48 month pages, plus summary widgets for accuracy, persistence and
 * time spent. A ViewPager gets its pages from the inner adapter. The adapter builds each month
 * page, gives it a back-reference and a month offset from the middle page, and records its
 * fragment tag so the page can be looked up by position later. Arrow taps and swipes both end in a
 * page change. The page-change listener deactivates the old page, passes its last day to the new
 * page's activate call, and updates the month title. The listener, the arrow handlers and
 * showMonth all share currentPosition, currentPage and lastDay.
 */
package com.ellarix.ilearnmore_piclearn570.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarix.ilearnmore_piclearn570.R;
import com.ellarix.ilearnmore_piclearn570.model.CalendarDate;
import com.ellarix.ilearnmore_piclearn570.progress.ProgressTracker;
import com.ellarix.ilearnmore_piclearn570.progress.TextFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * @class CalendarFragment
 * @purpose Displays a calendar that charts out the monthly clock of the learner.
 */
public final class CalendarFragment extends Fragment
{
	/*Calendar Variables*/
	int currentPosition = 24;
	/**
	 * Carried from the page being left to the page being shown, so each newly activated page
	 * receives the previous page's last day.
	 */
	int lastDay;
	CalendarPagerAdapter pagerAdapter;
	/**
	 * Stays null until the first page change reaches the listener, because the initial
	 * setCurrentItem runs before the listener is attached.
	 */
	MonthFragment currentPage;

	/*UI Components*/
	View rootView;
	private ViewPager pager;
	TextView timeValueText;
	TextView accuracyValueText;
	TextView persistenceValueText;
	ProgressBar accuracyBar;
	ProgressBar persistenceBar;
	ProgressBar hoursBar;
	ProgressBar minutesBar;

	/*Engines*/
	ProgressTracker tracker;

	/*Events*/

	/**
	 * @event Next month button clicked on, show the next month in chron.
	 */
	private View.OnClickListener nextMonthListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			// showMonth ignores positions outside the page range, so tapping next on position 47
			// leaves the pager where it is.
			showMonth(currentPosition + 1);
		}
	};
	/**
	 * @event Shows the previous month of our calendar page.
	 */
	private View.OnClickListener prevMonthListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			showMonth(currentPosition - 1);
		}
	};
	/**
	 * @event Shows additional information when the user taps on the Calendar's PB, table item.
	 */
	View.OnClickListener infoClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			int stringId;
			Toast messagePop;

			// Each of the three info widgets maps to its own message resource, and the toast below
			// is built from whichever id was chosen.
			switch (v.getId())
			{
				case R.id.pbCalendarAccuracy:
					stringId = R.string.MSG_CALENDAR_ACCURACY;
					break;

				case R.id.pbCalendarPersistence:
					stringId = R.string.MSG_PERSISTENCE;
					break;

				case R.id.clckTimeSpent:
					stringId = R.string.MSG_CALENDAR_TIME_SPENT;
					break;

				default:
					stringId = 0;
			}

			/*show message*/
			messagePop = Toast.makeText(v.getContext(), stringId, Toast.LENGTH_LONG);
			messagePop.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			messagePop.show();
		}
	};

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup containerLayout, Bundle savedInstanceState)
	{
		/*Inflate base wrapper*/
		rootView = inflater.inflate(R.layout.calendar_fragment, containerLayout, false);

		/*add calendar*/
		pagerAdapter = new CalendarPagerAdapter(getActivity().getSupportFragmentManager());
		pager = (ViewPager) rootView.findViewById(R.id.calendar_pager);
		pager.setAdapter(pagerAdapter);

		// 24 is the middle of the 48 pages, so the opening page gets month offset 24 - 24 = 0 in
		// instantiateItem.
		currentPosition = 24;
		pager.setCurrentItem(currentPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public final void onPageSelected(int position)
			{
				// On the first change there is no earlier page, so lastDay keeps the default set
				// in onCreateView.
				if (currentPage != null)
				{
					/*track the last day of the previous page*/
					lastDay = currentPage.lastDay;

					currentPage.deactivate();
				}

				currentPage = (MonthFragment) pagerAdapter.getPage(position);
				currentPage.activate(lastDay);
				currentPosition = position;
				((TextView) rootView.findViewById(R.id.tvMonthName)).setText(currentPage.monthName);
			}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public final void onPageScrollStateChanged(int state)
			{
			}
		});

		/*Start from the day before today*/
		CalendarDate today = new CalendarDate();
		// Default for the first activate call, made when no page has been left yet; for example,
		// on the 10th of a month this is 9.
		lastDay = today.day - 1;

		/*Data*/
		tracker = ProgressTracker.instance;

		/*Navigation events*/
		rootView.findViewById(R.id.ivNextMonth).setOnClickListener(nextMonthListener);
		rootView.findViewById(R.id.ivPrevMonth).setOnClickListener(prevMonthListener);

		/*Labels*/
		((TextView) rootView.findViewById(R.id.pbCalendarAccuracy).findViewById(R.id.txtPbTitle))
				.setText(R.string.LBL_ACCURACY);
		((TextView) rootView.findViewById(R.id.pbCalendarPersistence).findViewById(R.id.txtPbTitle))
				.setText(R.string.LBL_PERSISTENCE);
		((TextView) rootView.findViewById(R.id.clckTimeSpent).findViewById(R.id.txtClockTitle))
				.setText(R.string.LBL_TEST_TIME);

		/*Set Month Name*/
		String title = TextFormatter.formatMonth(new CalendarDate());
		((TextView) rootView.findViewById(R.id.tvMonthName)).setText(title);

		/*Init controls*/
		accuracyBar = (ProgressBar) rootView.findViewById(R.id.pbCalendarAccuracy).findViewById(
				R.id.pbValue);
		accuracyValueText = (TextView) rootView.findViewById(R.id.pbCalendarAccuracy).findViewById(
				R.id.txtPbValue);
		persistenceBar = (ProgressBar) rootView.findViewById(R.id.pbCalendarPersistence).findViewById(
				R.id.pbValue);
		persistenceValueText = (TextView) rootView.findViewById(R.id.pbCalendarPersistence).findViewById(
				R.id.txtPbValue);
		minutesBar = (ProgressBar) rootView.findViewById(R.id.clckTimeSpent).findViewById(
				R.id.pbMinutes);
		hoursBar = (ProgressBar) rootView.findViewById(R.id.clckTimeSpent).findViewById(R.id.pbHours);
		timeValueText = (TextView) rootView.findViewById(R.id.clckTimeSpent).findViewById(R.id.txtClockValue);

		/*Event listeners*/
		rootView.findViewById(R.id.pbCalendarAccuracy).setOnClickListener(infoClickListener);
		rootView.findViewById(R.id.clckTimeSpent).setOnClickListener(infoClickListener);
		rootView.findViewById(R.id.pbCalendarPersistence).setOnClickListener(infoClickListener);

		return rootView;
	}
	/**
	 * Method that controls the calendar month view is showed and displays its name.
	 * @param position
     */
	final void showMonth(int position)
	{
		// Taps move only within positions 0 to 47; anything beyond is ignored.
		if ((position >= 0) && (position < CalendarPagerAdapter.MONTH_PAGES))
		{
            /*Reset*/
			currentPosition = position;
			// When the position differs from the pager's current item, the page-change listener
			// also runs and updates currentPage, lastDay and the title. The lookup below only
			// refreshes the title.
			pager.setCurrentItem(currentPosition);

			MonthFragment monthPage = (MonthFragment) pagerAdapter.getPage(currentPosition);
			if (monthPage != null)
				((TextView) rootView.findViewById(R.id.tvMonthName)).setText(monthPage.monthName);
		}
	}
	/**
	 * Method that keeps track of the calendar page views.
	 */
	public final class CalendarPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * The page at half this count is the current month, so offsets run from -24 at position 0
		 * to +23 at position 47.
		 */
		final static int MONTH_PAGES = 48;		/* 4 years*/
		private FragmentManager fragmentManager;
		/**
		 * Maps a position to its fragment tag. It is filled only as pages are instantiated, and an
		 * entry is overwritten when a page is instantiated again.
		 */
		private Map<Integer, String> pageTags;	/*Map holding dynamic pager tags*/

		public CalendarPagerAdapter(FragmentManager fm)
		{
			super(fm);
			fragmentManager = fm;
			pageTags = new HashMap<Integer, String>();
		}

		@Override
		public final int getCount()
		{
			return MONTH_PAGES;
		}

		@Override
		public final Fragment getItem(int pagePosition)
		{
			Fragment pageFragment;

			// Pages are created without arguments, and the position is not used here. Their owner
			// and offset are assigned in instantiateItem instead.
			pageFragment = Fragment.instantiate(getActivity()
					.getApplicationContext(), MonthFragment.class.getName(), null);
			return pageFragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup containerLayout, int position)
		{
			/*default page*/
			Object obj = super.instantiateItem(containerLayout, position);

			// The superclass can return a fragment it already holds under its tag without calling
			// getItem. The back-reference, offset and tag are therefore set here on every
			// instantiation.
			if (obj instanceof Fragment)
			{
				Fragment fragment = (Fragment) obj;
				MonthFragment monthFragment = (MonthFragment) obj;

				monthFragment.calendarFragment = CalendarFragment.this;
				// For example, position 25 gives 25 - 24 = 1, the month after the current one, and
				// position 20 gives -4.
				monthFragment.monthOffset = position - (MONTH_PAGES/2);

				String tag = fragment.getTag();
				pageTags.put(position, tag);
			}

			return obj;
		}

		public final Fragment getPage(int position)
		{
			String tag = pageTags.get(position);
			// Returns null for any position whose page has not been instantiated yet, which
			// showMonth checks before it reads monthName.
			return tag == null ? null : fragmentManager.findFragmentByTag(tag);
		}
	}
}
