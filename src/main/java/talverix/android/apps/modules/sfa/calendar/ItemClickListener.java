/*
 * Opens the survey of an item tapped in the flat calendar list, unless that item is missed.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import talverix.android.apps.modules.sfa.pager.CalendarEventAdapter;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final CalendarEventAdapter adapter;
    final ListView listView;
    final CalendarView calendarView;

    ItemClickListener(
            CalendarView calendarView, CalendarEventAdapter adapter, ListView listView) {
        super();
        this.calendarView = calendarView;
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CalendarEventItem item = this.adapter.getEvent(position);
        if (item.isMissed())
            return;
        // Registers this list with the activity before the survey opens. Missed items return
        // earlier and leave the activity's list setting unchanged.
        calendarView.context.setListViews(listView, null, 0);
        item.openSurvey(calendarView.context);
    }
}
