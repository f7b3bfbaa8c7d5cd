/*
 * Calendar page for a single day: position counts days from today, the query covers that day from
 * 00:00:00.000 to 23:59:59.999, and the result is drawn as a list titled with the user's date
 * format.
 */
package talverix.android.apps.modules.sfa.calendarviews;

import android.content.Loader;
import android.os.Bundle;

import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.modules.sfa.util.CalendarEventCursor;

import java.util.Calendar;

public class DayFragment extends BaseCalendarFragment {

	public DayFragment() {

	}

	public static DayFragment newInstance(int position) {

		DayFragment f = new DayFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("cal_field", Calendar.DAY_OF_YEAR);

		f.setArguments(args);

		return f;
	}

	@Override
	public String formatTitle(Calendar cal) {
		return SQLBean.getUserDateFormat().format(cal.getTime());
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		super.onCreateLoader(id, args);
		// Clones leave the fragment's calendar unchanged while the bounds are cut to the day's
		// first and last millisecond.
		Calendar start = (Calendar) calendar.clone();
		Calendar end = (Calendar) calendar.clone();

		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);

		return createLoader(start, end);
	}

	@Override
	public void applyCursor(CalendarEventCursor cursor) {
		// The view gets a copy, so it cannot move the fragment's date.
		getCalendarView().showList((Calendar) calendar.clone(), cursor);
	}

}
