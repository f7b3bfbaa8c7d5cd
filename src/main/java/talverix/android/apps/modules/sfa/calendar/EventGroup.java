/*
 * Holds the calendar items shown under one list row and summarises them for the adapter: a
 * case-insensitive customer name filter, an average progress percentage and a star icon chosen
 * from the items' combined states. The name comes from the first item, which the constructor
 * always adds, so a group is never empty.
 */
package talverix.android.apps.modules.sfa.calendar;

import talverix.android.apps.R;

import java.util.ArrayList;
import java.util.Calendar;

// an EventGroup manages events grouped by date (day) and customer

public class EventGroup {
	private ArrayList items;
	/**
	 * Upper-cased once from the first item's customer name, so each filter test only has to
	 * upper-case the filter.
	 */
	private String upperCustomerName;

	public EventGroup(CalendarEventItem eventItem) {
		items = new ArrayList();
		addItem(eventItem);

		upperCustomerName = eventItem.getValue("customer_name");
		upperCustomerName = upperCustomerName.toUpperCase();
	}

	@Override
	public String toString() {
		return "EventGroup #" + items.size();
	}

	@Override
	public boolean equals(Object o) {
		// Two groups are equal when their first items share a groupKey; the adapter's indexOf
		// lookup for group ids relies on this.
		return ((EventGroup) o).getItem(0).equals(getItem(0));
	}

	public boolean matchesFilter(String filter) {
		return (filter.length() == 0)
				|| upperCustomerName.indexOf(filter.toUpperCase()) != -1;
	}

	public ArrayList getItems() {
		return items;
	}

	public void addItem(CalendarEventItem eventItem) {
		items.add(eventItem);
	}

	public CalendarEventItem getItem(int i) {
		return (CalendarEventItem) items.get(i);
	}

	public int getItemCount() {
		return items.size();
	}

	public int getProgressPercent() {
		int progress = 0;
		for (CalendarEventItem item : (ArrayList<CalendarEventItem>) items) {
			progress += item.getProgressPercent();
		}

		// Average of item percentages, truncated: items at 50 and 100 give 150/200*100 = 75.
		// Results from 91 to 99 show as 90, so 100, 100, 100 and 90 give 97 and then 90; only a
		// group where every item is at 100 reaches 100.
		int progressPercent = (int) (progress / (float) (items.size() * 100) * 100);
		return (progressPercent > 90 && progressPercent < 100) ? 90
				: progressPercent;
	}

	public int getStarIconRes() {
		ArrayList<CalendarEventItem> calendarItems = (ArrayList<CalendarEventItem>) getItems();

		// The first four flags start true and become false on any item not in that state, so they
		// mean "all items"; startedItems means "any item has progress".
		boolean missedItems = true;
		boolean assignedItems = true;
		boolean postponedItems = true;
		boolean completedItems = true;
		boolean startedItems = false;

		for (CalendarEventItem item : calendarItems) {
			if (!item.isMissed())
				missedItems = false;
			if (!item.isAssigned())
				assignedItems = false;
			if (!item.isPostponed())
				postponedItems = false;
			if (item.getProgressPercent() < 100)
				completedItems = false;
			if (item.getProgressPercent() > 0)
				startedItems = true;
		}

		// Checks run in the same order as CalendarEventItem.getStatusCode, with the group counted
		// as past when its first item's timestamp is before now.
		if (missedItems)
			return R.drawable.star_icon_silver;
		else if (assignedItems)
			return R.drawable.star_icon_blue;
		else if (completedItems)
			return R.drawable.star_icon_green;
		else if (postponedItems)
			return R.drawable.star_icon_orange;
		else if (((CalendarEventItem) items.get(0)).getDate().before(
				Calendar.getInstance()))
			return startedItems ? R.drawable.star_icon_yellow
					: R.drawable.star_icon_red;

		return startedItems ? R.drawable.star_icon_yellow
				: R.drawable.star_icon_magenta;

	}
}
