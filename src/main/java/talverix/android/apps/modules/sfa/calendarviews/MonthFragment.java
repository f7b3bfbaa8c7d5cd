/*
 * Calendar page for one month: position counts months from the current one, the loader covers the
 * first to the last day of that month, and the cursor is drawn as a month view. On configuration
 * changes it rearranges the calendar widget and the event list side by side or stacked, depending
 * on orientation and display width.
 */
package talverix.android.apps.modules.sfa.calendarviews;

import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;

import talverix.android.apps.modules.sfa.calendar.CalendarView;
import talverix.android.apps.modules.sfa.util.CalendarEventCursor;
import talverix.android.apps.util.SystemInfo;

import java.util.Calendar;

public class MonthFragment extends BaseCalendarFragment {

	public static MonthFragment newInstance(int position) {

		MonthFragment f = new MonthFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("cal_field", Calendar.MONTH);
		f.setArguments(args);
		return f;
	}

	@Override
	public String formatTitle(Calendar cal) {
		int ncol = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it indexes CalendarView.months directly.
		int nmonth = cal.get(Calendar.MONTH);
		return CalendarView.months[nmonth] + " " + ncol;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		super.onCreateLoader(id, args);
		Calendar start = (Calendar) calendar.clone();
		Calendar end = (Calendar) calendar.clone();

		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		// getActualMaximum gives the real month length, for example 29 for February in a leap year
		// and 30 for April, so the range ends on the month's last day.
		end.set(Calendar.DAY_OF_MONTH, calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		return createLoader(start, end);
	}

	@Override
	public void applyCursor(CalendarEventCursor cursor) {

		getCalendarView().showMonthView((Calendar) calendar.clone(), cursor);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		CalendarView cv = getCalendarView();
		// Nothing is rearranged until both the view and its list wrapper exist.
		if (cv != null && cv.getListWrapper() != null) {
			WindowManager wm = (WindowManager) getActivity().getSystemService(

			Context.WINDOW_SERVICE);
			SystemInfo sysInfo = new SystemInfo(getActivity());

			// side by side on wide landscape displays, stacked otherwise
			if (!sysInfo.isPortrait()
					&& SystemInfo.isDisplayWidthGreaterThan(wm, 720)) {

				// Width 0 with weight 1 on both children splits the row into equal halves.
				cv.setOrientation(LinearLayout.HORIZONTAL);
				cv.getListWrapper().setLayoutParams(

				new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1f));
				cv.getCalendarWidget().setLayoutParams(
						new LinearLayout.LayoutParams(0,
								LayoutParams.FILL_PARENT, 1f));

			} else {
				// Stacked, each child takes the full width and only the height its content needs.
				cv.setOrientation(LinearLayout.VERTICAL);
				cv.getListWrapper().setLayoutParams(
						new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
				cv.getCalendarWidget().setLayoutParams(
						new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));

			}

		}

	}

}
