package talverix.android.apps.modules.sfa;

import android.view.View;
import android.widget.ExpandableListView;

import talverix.android.apps.modules.sfa.calendar.CalendarEventAdapter;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.calendar.CalendarListView;

/**
 * Opens the survey of a tapped event in the expandable lists; missed events do not open.
 */
class ChildClickListener implements ExpandableListView.OnChildClickListener {

	final CalendarActivity activity;
	final CalendarEventAdapter adapter;
	final CalendarListView list;

	ChildClickListener(CalendarActivity activity, CalendarEventAdapter adapter, CalendarListView list) {
		this.activity = activity;
		this.adapter = adapter;
		this.list = list;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CalendarEventItem item = adapter.getChildItem(groupPosition, childPosition);
		if (item.isMissed())
			return true;
		// The group is refreshed when the survey returns.
		activity.setListViews(null, list, groupPosition);
		item.openSurvey(activity);
		return true;
	}
}
