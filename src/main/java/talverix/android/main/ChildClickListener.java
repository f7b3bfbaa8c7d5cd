/*
 * Handles taps on child rows of the navigation drawer: a child of the desktop-list group closes
 * the drawer and switches the activity to the desktop at that child position.
 */
package talverix.android.main;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;

import talverix.android.market.R;

class ChildClickListener implements ExpandableListView.OnChildClickListener 
{

	final DesktopFragment fragment;
	final DesktopFragment.DrawerAdapter adapter;
	final DrawerLayout drawer;
	
	ChildClickListener(DesktopFragment fragment, DesktopFragment.DrawerAdapter adapter, DrawerLayout drawer)
	{
		this.fragment = fragment;
		this.adapter = adapter;
		this.drawer = drawer;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
	{
		if (adapter.getGroupId(groupPosition) == R.id.main_drawer_desk_list)
		{
			drawer.closeDrawers();

			// Child position equals the desktop index because buildDrawer adds entry i for desktop
			// i.
			fragment.activity.setDesktop(childPosition);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

}
