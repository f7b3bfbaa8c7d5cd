/*
 * Calendar page for one week: position counts weeks from the current one, the loader covers the
 * locale's first day of that week through six days later, and the cursor is drawn as a week view.
 * The title names the week's month and year, or both months when the week crosses a month
 * boundary.
 */
package talverix.android.apps.modules.sfa.calendarviews;

import android.content.Loader;
import android.os.Bundle;

import talverix.android.apps.modules.sfa.calendar.CalendarView;
import talverix.android.apps.modules.sfa.util.CalendarEventCursor;

import java.util.Calendar;

public class WeekFragment extends BaseCalendarFragment {

	public static WeekFragment newInstance(int position) {
		WeekFragment f = new WeekFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("cal_field", Calendar.WEEK_OF_YEAR);
		f.setArguments(args);
		return f;
	}

	@Override
	public String formatTitle(Calendar startDate) {
		// The page's date lies anywhere in its week: the title spans the week's first to last day.
		Calendar weekStart = (Calendar) startDate.clone();
		weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
		Calendar weekEnd = (Calendar) weekStart.clone();
		weekEnd.add(Calendar.DAY_OF_MONTH, 6);
		int ncol = weekStart.get(Calendar.YEAR);
		int startMonth = weekStart.get(Calendar.MONTH);

		int endMonth = weekEnd.get(Calendar.MONTH);
		int endCol = weekEnd.get(Calendar.YEAR);
		// Example: a week starting in month 11 of one year and ending in month 0 of the next has
		// endCol greater than ncol, so the title reads start month and year, then end month and
		// year.
		if (endMonth != startMonth) {
			if (endCol > ncol || endMonth > startMonth) {
				return CalendarView.months[startMonth] + " " + ncol + " - "
						+ CalendarView.months[endMonth] + " " + endCol;
			} else {
				return CalendarView.months[endMonth] + " " + endCol + " - "
						+ CalendarView.months[startMonth] + " " + ncol;
			}
		} else {
			return CalendarView.months[startMonth] + " " + ncol;
		}

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		super.onCreateLoader(id, args);
		Calendar start = (Calendar) calendar.clone();
		Calendar end = (Calendar) calendar.clone();

		// start on the first day of the week
		start.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		// The week ends six days after its first day, also across a month's end.
		end.setTimeInMillis(start.getTimeInMillis());
		end.add(Calendar.DAY_OF_MONTH, 6);
		// End is the last millisecond of the sixth day after start, so the inclusive BETWEEN
		// covers seven full days.
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		return createLoader(start, end);
	}

	@Override
	public void applyCursor(CalendarEventCursor cursor1) {
		// The view gets a copy, so it cannot move the fragment's date.
		getCalendarView().showWeekView((Calendar) calendar.clone(), cursor1);
	}

}
