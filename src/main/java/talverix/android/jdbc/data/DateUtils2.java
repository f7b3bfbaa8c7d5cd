/*
 * Date helpers for charting. getUnit picks a unit code from 1 to 6 for the span between two dates,
 * and getUnitName turns that code into a word. The differsBy methods test whether two dates fall
 * in different calendar periods: each compares one field, then falls through to coarser fields,
 * and all fields are read through getCalendarField in the default time zone. LabeledDate lets a
 * timestamp serve as its own display text, and ValueHolder bundles a float with its clickable item
 * or items.
 */
package talverix.android.jdbc.data;

import talverix.android.soap.parsers.objects.ClickableItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {

	/**
	 * A Date whose text form is the label, not the timestamp; charAt, length and subSequence all
	 * read toString, so they work on the label.
	 */
	public static class LabeledDate extends Date implements CharSequence {

		private String label;

		public LabeledDate(Date date, String label) {
			// Only the millisecond time is taken, so later changes to the passed date do not reach
			// this object.
			super(date.getTime());
			this.label = label;
		}

		@Override
		public char charAt(int index) {
			return toString().charAt(index);
		}

		@Override
		public int length() {
			return toString().length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return toString().substring(start, end);
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Maps the codes returned by getUnit, from 1 (Minute) to 6 (Year); any other code gives
	 * "unknown " plus the number, e.g. 9 gives "unknown 9".
	 */
	public final static String getUnitName(int unit) {
		String name = "";
		switch (unit) {
		case 1:
			name = "Minute";
			break;
		case 2:
			name = "Hour";
			break;
		case 3:
			name = "Day";
			break;
		case 4:
			name = "Week";
			break;
		case 5:
			name = "Month";
			break;
		case 6:
			name = "Year";
			break;
		default:
			name = "unknown " + unit;
		}
		return name;
	}

	public static class ValueHolder {
		public float value;
		public ClickableItem item;
		public ArrayList items;
		
		/**
		 * Only the first element of the item array is kept; a null array leaves item null.
		 */
		public ValueHolder(float value, ClickableItem[] item, ArrayList items) {
			super();
			this.value = value;
			this.item = item != null ? item[0] : null;
			this.items = items;
		}
		public float getValue() {
			return value;
		}
		public ClickableItem getItem() {
			return item;
		}
		public ArrayList getItems()
		{
		    return items;
		}
	}

	/**
	 * Uses the absolute gap, so argument order does not matter. E.g. 90 minutes is 1 hour, code 2;
	 * 10 days is not under 7, code 4; 45 days gives 45/31 = 1 month, code 5; 400 days gives 12
	 * months, code 6.
	 */
	public static int getUnit(Date date1, Date date2) {
		int result = 0;
		// get difference in minutes
		int minutes = (int) (Math.abs(date2.getTime() - date1.getTime()) / (1000 * 60));

		if (minutes < 60) {
			result = 1;
		} else {
			int hours = minutes / 60;
			if (hours < 24) {
				result = 2;
			} else {
				int days = hours / 24;
				// Spans of 30 days or more go to the month branch, where days are divided by 31,
				// so exactly 30 days gives months 0 and still code 5.
				if (days < 30) {
					result = days < 7 ? 3 : 4;
				} else {
					int months = days / 31;
					if (months < 12) {
						result = 5;
					} else {
						int years = months / 12;
						result = 6;
					}
				}
			}
		}

		return result;
	}

	/*
	 * Whether the 2 dates differ in minute, hour, day, month or year
	 */
	public static boolean differsByMinute(Date date1, Date date2) {
		// Chains to differsByHour, so 10:15 on the 1st against 10:15 on the 2nd is true, because
		// the day differs.
		int component1 = getCalendarField(date1, Calendar.MINUTE);
		int component2 = getCalendarField(date2, Calendar.MINUTE);
		return component1 != component2 || differsByHour(date1, date2);
	}

	/*
	 * Whether the 2 dates differ in hour, day, month or year
	 */
	public static boolean differsByHour(Date date1, Date date2) {
		int component1 = getCalendarField(date1, Calendar.HOUR_OF_DAY);
		int component2 = getCalendarField(date2, Calendar.HOUR_OF_DAY);
		return component1 != component2 || differsByDay(date1, date2);
	}

	/*
	 * Whether the 2 dates differ in day of month, month or year
	 */
	public static boolean differsByDay(Date date1, Date date2) {
		int component1 = getCalendarField(date1, Calendar.DAY_OF_MONTH);
		int component2 = getCalendarField(date2, Calendar.DAY_OF_MONTH);
		return component1 != component2 || differsByMonth(date1, date2) || differsByYear(date1, date2);
	}

	/*
	 * Whether the 2 dates differ in week of year or year
	 */
	public static boolean differsByWeek(Date date1, Date date2) {
		// Not part of the minute-to-year chain; WEEK_OF_YEAR follows the default locale's rules
		// for the first day of the week.
		int component1 = getCalendarField(date1, Calendar.WEEK_OF_YEAR);
		int component2 = getCalendarField(date2, Calendar.WEEK_OF_YEAR);
		return component1 != component2 || differsByYear(date1, date2);
	}

	/*
	 * Whether the 2 dates differ in month or year
	 */
	public static boolean differsByMonth(Date date1, Date date2) {

		int component1 = getCalendarField(date1, Calendar.MONTH);
		int component2 = getCalendarField(date2, Calendar.MONTH);
		return component1 != component2 || differsByYear(date1, date2);
	}

	/*
	 * Whether the 2 dates differ in year
	 */
	public static boolean differsByYear(Date date1, Date date2) {
		int component1 = getCalendarField(date1, Calendar.YEAR);
		int component2 = getCalendarField(date2, Calendar.YEAR);
		return component1 != component2;
	}

	public static int getCalendarField(Date date, int calendarField) {
		// A fresh Calendar is made for each call, in the default time zone and locale, so results
		// depend on device settings.
		Calendar calendar = Calendar.getInstance();
		int result = 0;
		synchronized (calendar) {
			calendar.setTime(date);
			result = calendar.get(calendarField);
		}

		// MONTH is shifted to 1 to 12, so January (0) becomes 1; WEEK_OF_YEAR is also shifted up
		// by one.
		if (calendarField == Calendar.MONTH) {
			result += 1;
		} else if (calendarField == Calendar.WEEK_OF_YEAR) {
			result += 1;
		} else if (calendarField == Calendar.YEAR && calendar.get(Calendar.ERA) == 0) {
			result = 1 - result;
		}
		return result;
	}

}

// end of file
