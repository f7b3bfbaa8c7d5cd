/*
 * Calendar page for one year: position counts years from the current one, the loader covers day 1
 * through the last day of that year, and the cursor goes to the CalendarView's search view
 * together with a copy of the date.
 */
package talverix.android.apps.modules.sfa.calendarviews;

import android.content.Loader;
import android.os.Bundle;

import talverix.android.apps.modules.sfa.util.CalendarEventCursor;

import java.util.Calendar;

public class YearFragment extends BaseCalendarFragment {

	public YearFragment() {

	}

	public static YearFragment newInstance(int position) {

		YearFragment f = new YearFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("cal_field", Calendar.YEAR);
		f.setArguments(args);
		return f;
	}

	@Override
	public String formatTitle(Calendar cal) {
		int ncol = cal.get(Calendar.YEAR);
		return String.valueOf(ncol);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		super.onCreateLoader(id, args);

		Calendar start = (Calendar) calendar.clone();
		Calendar end = (Calendar) calendar.clone();

		// Start is the first millisecond of the year's first day.
		start.set(Calendar.DAY_OF_YEAR, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		// getActualMaximum gives 365, or 366 in a leap year, so the range ends on the year's last
		// day.
		end.set(Calendar.DAY_OF_YEAR, calendar
				.getActualMaximum(Calendar.DAY_OF_YEAR));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		return createLoader(start, end);
	}

	@Override
	public void applyCursor(CalendarEventCursor cursor) {
		getCalendarView().showSearchView((Calendar) calendar.clone(), cursor);
	}
}
