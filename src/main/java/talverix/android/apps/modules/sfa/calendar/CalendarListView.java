/*
 * Expandable calendar list that keeps its adapter typed so it can pass filter text on and, in
 * refreshGroup, mark a reload then collapse and re-expand the group so the adapter re-reads that
 * group's items; setAdapter must come first.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.content.Context;
import android.widget.ExpandableListView;

import talverix.android.apps.R;

public class CalendarListView extends ExpandableListView {
	private CalendarEventAdapter adapter;

	public CalendarListView(Context context) {
		super(context);

		setGroupIndicator(context.getResources().getDrawable(
				R.drawable.expandablelistview_group_indicator));
	}

	public void refreshGroup(int groupPosition) {
		adapter.markForReload();
		invalidate();

		collapseGroup(groupPosition);
		expandGroup(groupPosition);
	}

	public void setAdapter(CalendarEventAdapter adapter) {
		super.setAdapter(adapter);

		this.adapter = adapter;
	}

	public void applyFilter(String filter) {
		adapter.applyFilter(filter);
	}
}
