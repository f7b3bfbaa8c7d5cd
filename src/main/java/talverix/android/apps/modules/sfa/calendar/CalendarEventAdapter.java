/*
 * Feeds an expandable list with event groups as parent rows and their calendar event items as
 * child rows, drawing each group as a row with a date badge, a customer title and progress stars.
 * The full group list is kept, and applyFilter rebuilds a filtered copy that every position-based
 * method reads, so positions refer to the filtered list while group ids come from the full one.
 * Expanding and collapsing are reported back to the activity. A flag set by markForReload makes
 * the next expansion re-read each item's state from the database before the children are drawn.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.widget.AutoResizeTextView;

import java.util.ArrayList;

// filtered adapter
// adapter includes all EventGroup items but only those whose customerName
// attribute is matching the filter are published

public class CalendarEventAdapter extends BaseExpandableListAdapter {
	private CalendarActivity activity;
	/**
	 * Every group regardless of filter; getGroupId looks groups up here so ids do not change when
	 * filtering moves them.
	 */
	private ArrayList groups;
	/**
	 * Subset of groups currently shown; replaced rather than modified on each filter change, and
	 * set in the constructor so it is never null afterwards.
	 */
	private ArrayList filteredGroups;
	/**
	 * Calendar view mode from the activity; only the value 4 changes how the group date is
	 * written.
	 */
	private int mode;
	/**
	 * Set by markForReload and cleared by the next group expansion, so one mark triggers one
	 * reload.
	 */
	private boolean pendingReload;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	public CalendarEventAdapter(CalendarActivity parentActivity, int calendarMode,
			ArrayList eventGroups) {
		activity = parentActivity;
		mode = calendarMode;
		groups = eventGroups;
		// An empty filter matches every group, so all groups start visible.
		applyFilter("");
	}

	public void markForReload() {
		pendingReload = true;
	}

	/**
	 * Matching is a case-insensitive substring test on each group's customer name;
	 * notifyDataSetChanged makes the list re-query counts and views from the new filtered list.
	 */
	public void applyFilter(String filter) {
		filteredGroups = new ArrayList();
		for (EventGroup group : (ArrayList<EventGroup>) groups) {
			if (group.matchesFilter(filter))
				filteredGroups.add(group);
		}

		notifyDataSetChanged();
	}

	/**
	 * Only items of groups passing the current filter are returned, in group order.
	 */
	public ArrayList getAllItems() {
		ArrayList allItems = new ArrayList();
		for (EventGroup group : (ArrayList<EventGroup>) filteredGroups) {
			allItems.addAll(group.getItems());
		}

		return allItems;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);

		activity.setGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);

		activity.setGroupExpanded(groupPosition);

		// Only the group being expanded is reloaded; an item that fails is logged and the rest
		// still reload, and the flag is cleared even if every reload fails.
		if (pendingReload) {
			pendingReload = false;
			for (CalendarEventItem item : (ArrayList<CalendarEventItem>) ((EventGroup) filteredGroups
					.get(groupPosition)).getItems()) {
				try {
					item.reloadState();
				} catch (Exception e) {
					LogUtils.error(this, "onGroupExpanded",
							"unable to reload items state", e);
				}
			}
		}
	}

	public CalendarEventItem getChildItem(int groupPosition, int childPosition) {
		return ((EventGroup) filteredGroups.get(groupPosition))
				.getItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the position within the group, so the same ids repeat across groups.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((EventGroup) filteredGroups.get(groupPosition)).getItemCount();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is not reused
		CalendarEventView childView = new CalendarEventView(activity, false);
		childView.setData(getChildItem(groupPosition, childPosition));
		return childView;
	}

	public EventGroup getGroupItem(int groupPosition) {
		return (EventGroup) filteredGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return filteredGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the group's index in the unfiltered list, found through EventGroup.equals, so
		// filtering keeps ids steady: if only groups 0 and 2 match, filtered position 1 gets id 2.
		return groups.indexOf(getGroupItem(groupPosition));
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		LinearLayout row = (LinearLayout) convertView;

		// Views are built only for a new row; a recycled row gives back its holder from the tag
		// and is only rebound below.
		if (row == null) {

			DisplayMetrics metrics = activity.getResources()
					.getDisplayMetrics();
			// Spacing is given in dp and converted to pixels for the screen density, so 12dp
			// becomes 24px at density 2.
			int textTopMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
			int textMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			int textLeftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
			int rowLeftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 32, metrics);

			holder = new GroupViewHolder();
			row = new LinearLayout(activity);

			// create number widget
			holder.countView = new TextView(activity);
			holder.countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.countView.setTextColor(Color.WHITE);
			holder.countView.setGravity(Gravity.CENTER);

			// create ratingbar
			holder.ratingBar = new RatingBar(activity, null,
					android.R.attr.ratingBarStyleSmall);
			// Five stars over a maximum of 100 lets the group percentage be set directly, each
			// star standing for 20 points, so 60 shows three stars.
			holder.ratingBar.setNumStars(5);
			holder.ratingBar.setMax(100);
			// The three layers of the rating bar's progress drawable are background, secondary
			// progress and progress; each gets its own purple tint.
			LayerDrawable stars2 = (LayerDrawable) holder.ratingBar
					.getProgressDrawable();
			stars2.getDrawable(0).setColorFilter(CalendarEventView.LIGHT_PURPLE,
					PorterDuff.Mode.SRC_ATOP);
			stars2.getDrawable(1).setColorFilter(
					CalendarEventView.MEDIUM_PURPLE, PorterDuff.Mode.SRC_ATOP);
			stars2.getDrawable(2).setColorFilter(CalendarEventView.DEEP_PURPLE,
					PorterDuff.Mode.SRC_ATOP);

			// create event title
			holder.titleView = new AutoResizeTextView(activity);
			holder.titleView.setPadding(textLeftMargin, textTopMargin,
					textTopMargin, textTopMargin);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.titleView.setGravity(Gravity.CENTER_VERTICAL);

			// create LinearLayout as container layout
			LinearLayout titleRow = new LinearLayout(activity);
			titleRow.setOrientation(LinearLayout.HORIZONTAL);
			titleRow.setGravity(Gravity.CENTER_VERTICAL);

			// The title takes the remaining width (width 0, weight 1) and the rating bar keeps its
			// natural size to its right.
			titleRow.addView(holder.titleView,
					new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			titleRow.addView(holder.ratingBar,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

			int rowHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 32, activity.getResources()
							.getDisplayMetrics());

			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, rowHeight));
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(rowLeftMargin, textTopMargin, textMargin,
					textTopMargin);
			row.setGravity(Gravity.CENTER_VERTICAL);

			// The date badge is a square with the row's height as its side.
			row.addView(holder.countView, rowHeight, rowHeight);
			row.addView(titleRow, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			row.setTag(holder);
		} else {
			holder = (GroupViewHolder) row.getTag();
		}

		EventGroup eventGroup = getGroupItem(groupPosition);
		// Date and title come from the first item; an EventGroup always holds at least one, since
		// its constructor adds one.
		CalendarEventItem eventItem = eventGroup.getItem(0);

		int starIconRes = eventGroup.getStarIconRes();
		holder.countView.setBackgroundResource(starIconRes);
		// Silver means every item was missed, and the bar is then disabled; it still shows full
		// because missed items count as 100 percent.
		if (starIconRes == R.drawable.star_icon_silver) {
			holder.ratingBar.setEnabled(false);
		} else {
			holder.ratingBar.setEnabled(true);
		}

		holder.ratingBar.setProgress(eventGroup.getProgressPercent());

		// month mode shows day/month, other modes only the day
		if (mode == 4) {
			// getMonthText is the zero-based Calendar month, hence the +1: the 5th of March has
			// MONTH 2 and shows as 5/3.
			holder.countView.setText(eventItem.getDayOfMonth() + "/"
					+ (Integer.parseInt(eventItem.getMonthText()) + 1));
		} else {
			holder.countView.setText(eventItem.getDayOfMonth());
		}
		holder.titleView.setText(eventItem.getValue("customer_name"));

		return row;
	}

	/**
	 * Caches the three views of a group row that are rebound on each call; stored in the row's
	 * tag.
	 */
	private class GroupViewHolder {
		public TextView countView;
		public AutoResizeTextView titleView;
		public RatingBar ratingBar;
	}
}
