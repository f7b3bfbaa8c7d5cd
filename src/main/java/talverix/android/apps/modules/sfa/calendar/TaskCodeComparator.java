/*
 * Orders calendar items by trimmed task_code, then by date when the codes match. The list view
 * uses it in day-view mode.
 */
package talverix.android.apps.modules.sfa.calendar;

import java.util.Comparator;

class TaskCodeComparator implements Comparator{
	final CalendarView calendarView;

    TaskCodeComparator( CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
		public int compare(Object object, Object object1){
			return compareItems((CalendarEventItem)object, (CalendarEventItem)object1);
		}
    public int compareItems(CalendarEventItem item1, CalendarEventItem item2) {
        // Trimming makes "T1 " and "T1" equal, so their dates decide the order. The comparison is
        // by string, so "T10" sorts before "T2".
        int diff = item1.getField("task_code").trim().compareTo(item2.getField("task_code").trim());
        if(diff != 0)
            return diff;
        return item1.getDate().compareTo(item2.getDate());
    }
}
