/*
 * Turns a long press on a calendar expandable list into an edit of that event's assignment. The
 * flat position is converted to a packed position, and the child item is fetched from the adapter.
 * The item's editAssign then runs with its customer name.
 */
package talverix.android.apps.modules.sfa;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import talverix.android.apps.modules.sfa.calendar.CalendarEventAdapter;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;

/**
 * Long press on an event of the expandable lists edits its assignment. Group rows are not handled.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final CalendarActivity activity;
	final CalendarEventAdapter adapter;

	ItemLongClickListener(CalendarActivity activity, CalendarEventAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		long packed = ((ExpandableListView) parent).getExpandableListPosition(position);
		// Group rows return false, so the long press is not consumed there.
		if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
			return false;
		int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
		CalendarEventItem item = adapter.getChildItem(groupPosition,
				ExpandableListView.getPackedPositionChild(packed));
		// The activity records the pressed list and group before the edit starts; the cast needs
		// parent to be a CalendarListView.
		activity.setListViews(null, (talverix.android.apps.modules.sfa.calendar.CalendarListView) parent, groupPosition);
		item.editAssign(activity, item.getValue("customer_name"));
		return true;
	}
}
