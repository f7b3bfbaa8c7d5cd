/*
 * Reacts only to page selection, and the position argument is unused because the current page is
 * taken from the activity.
 */
package talverix.android.apps.modules.sfa;

import android.support.v4.view.ViewPager;

import talverix.android.apps.modules.sfa.calendarviews.BaseCalendarFragment;

import java.util.Calendar;

/**
 * Titles the activity after the page shown, as showView does, and rebuilds the menu.
 */
class CalendarPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	final CalendarActivity activity;

	CalendarPageChangeListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		BaseCalendarFragment page = activity.getCurrentPage();
		if (page != null) {
			Calendar calendar = page.getCalendar();
			// A page with no calendar yet is titled with the current date and time.
			if (calendar == null)
				calendar = Calendar.getInstance();
			activity.setTitle(page.formatTitle(calendar));
		}
		// The menu is rebuilt even when no page is current.
		activity.invalidateOptionsMenu();
	}
}
