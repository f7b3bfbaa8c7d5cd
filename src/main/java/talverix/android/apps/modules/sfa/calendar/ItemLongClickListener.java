/*
 * On a long press in the flat calendar list, opens the pressed item's assignment for editing and
 * passes along its customer_name field.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.modules.sfa.pager.CalendarEventAdapter;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final CalendarEventAdapter adapter;
    final CalendarView calendarView;

    ItemLongClickListener(
            CalendarView calendarView, CalendarEventAdapter adapter) {
        super();
        this.calendarView = calendarView;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        CalendarEventItem item = this.adapter.getEvent(position);
        item.editAssign(calendarView.context, item.getField("customer_name"));
        // Returning true consumes the press, so the item's normal click does not also fire.
        return true;
    }

}
