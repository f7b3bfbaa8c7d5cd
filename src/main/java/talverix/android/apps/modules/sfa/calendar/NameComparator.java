/*
 * Orders calendar items by their date only, earliest first. The list view uses it outside day-view
 * mode, and the view reference passed in is kept but never read.
 */
package talverix.android.apps.modules.sfa.calendar;

import java.util.Comparator;

class NameComparator implements Comparator{
	final CalendarView calendarView;

    NameComparator( CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
		public int compare(Object object, Object object1){
			return compareItems((CalendarEventItem)object, (CalendarEventItem)object1);
		}
    public int compareItems(CalendarEventItem item1, CalendarEventItem item2) {
        return item1.getDate().compareTo(item2.getDate());
    }
}
