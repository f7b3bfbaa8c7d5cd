/*
 * Handles taps on top-level drawer groups: the adapter's group id picks which screen to start,
 * each with the same push-left transition. It reads the activity, application and desktop fields
 * of the DesktopFragment it was built with, so it must be created after onCreateView sets them.
 */
package talverix.android.main;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;

import talverix.android.activity.soap.SOAPAPPChannelsActivity;
import talverix.android.activity.soap.SOAPAPPDiskToolActivity;
import talverix.android.activity.soap.TabDatabaseServersActivity;
import talverix.android.favoriteActivity;
import talverix.android.market.R;
import talverix.android.policy.Policy;
import talverix.android.tracking.LocationTrackerActivity;

class GroupClickListener implements ExpandableListView.OnGroupClickListener 
{

	final DesktopFragment fragment;
	final DesktopFragment.DrawerAdapter adapter;
	final DrawerLayout drawer;
	
	GroupClickListener(DesktopFragment fragment, DesktopFragment.DrawerAdapter adapter, DrawerLayout drawer)
	{
		this.fragment = fragment;
		this.adapter = adapter;
		this.drawer = drawer;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		// Group ids are int resource ids, so the cast back from long loses nothing. The
		// desktop-list group has no case here and expands like a normal group.
		switch ((int) adapter.getGroupId(groupPosition))
		{
			case R.id.main_drawer_channels :
			{
				drawer.closeDrawers();
				// Opens the channels screen for the current desktop's id.
				SOAPAPPChannelsActivity.start(fragment.activity, fragment.desktop.getDeskId());
				fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			} break;

			case R.id.main_drawer_cloud_apps :
			{
				drawer.closeDrawers();
				Policy policy = fragment.application.getPolicy();
				// getPolicy must return non-null here; a non-null single db adds the singledb
				// extra to the database servers screen.
				boolean hasSingleDB = policy.getSingleDb() != null;
				
				if (hasSingleDB)
				{
				    Intent intent = new Intent(fragment.getActivity(), TabDatabaseServersActivity.class);
				    intent.putExtra("singledb", true);
				    fragment.startActivity(intent);
				    fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else
				{
		            fragment.startActivity(new Intent(fragment.getActivity(), TabDatabaseServersActivity.class));
		            fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
					
			} break;
			
			case R.id.main_drawer_disk :
			{
				drawer.closeDrawers();
				// Starts the disk tool with "disk" at the root path "/".
				SOAPAPPDiskToolActivity.start(fragment.activity, "disk", "/", null);
				fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			} break;
			
			case R.id.main_drawer_favorites :
			{
				drawer.closeDrawers();
				fragment.startActivity(new Intent(fragment.getActivity(), favoriteActivity.class));
				fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			} break;
			
			case R.id.main_drawer_tracking :
			{
				fragment.startActivity(new Intent(fragment.getActivity(), LocationTrackerActivity.class));
				fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} 
			break;
		} 
		
		// Returning false lets the list also run its default expand or collapse for the group.
		return false;
	}
	
}
