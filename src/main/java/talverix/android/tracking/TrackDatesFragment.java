/*
 * Lists the days on which the current user recorded positions, and each day expands into the track
 * ids recorded that day. On every resume it shows a status line and calls startProcess. The
 * overridden run queries the secondary database into the cursor field, storing any exception with
 * setError and always calling endProcess. onProcessFinished then walks the sorted rows and builds
 * two parallel lists, day titles and per-day track ids, which it gives to TrackListAdapter. The
 * loader callbacks build an equivalent CursorLoader query.
 */
package talverix.android.tracking;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.activity.BaseFragment;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TrackDatesFragment extends BaseFragment
implements LoaderManager.LoaderCallbacks,ExpandableListView.OnChildClickListener
{
	/**
	 * Full class name; LocationTrackerActivity uses it as both the tab tag and the fragment tag
	 * given to TabHelper.
	 */
	public final static String TAG = TrackDatesFragment.class.getName();
	private ExpandableListView listView;
	private Cursor cursor;
	/**
	 * Parses the yyyy-MM-dd strings that SQLite's date() returns into epoch millis, so consecutive
	 * rows can be compared by day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private mainApplication app; 

	@Override
	public void onLoadFinished(Loader loader, Object data) 
	{
		// Loader results arrive untyped and are cast to Cursor before being forwarded.
		onTracksLoaded(loader, (Cursor)data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedinstancestate) 
	{
		app = (mainApplication) getActivity().getApplicationContext();
		
		LinearLayout.LayoutParams matchParent  = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams matchWrap  = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		FrameLayout frameLayout = new FrameLayout(getActivity());

		// Tracks list
		listView = new ExpandableListView(getActivity());        		
		listView.setId(android.R.id.list);

		// 'No-tracks' hint view
		LinearLayout emptyLayout = new LinearLayout(getActivity());
		emptyLayout.setId(android.R.id.empty);
		emptyLayout.setOrientation(LinearLayout.VERTICAL);
		emptyLayout.setGravity(Gravity.CENTER_VERTICAL);
		TextView textView = new TextView(getActivity());
		textView.setPadding(5,15,5,5);
		textView.setText(R.string.menu_map_track_list_empty);
		textView.setTextSize(20);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView imgView = new ImageView(getActivity());
		imgView.setImageResource(R.drawable.ic_menu_map_track_list_empty);
		emptyLayout.addView(imgView,matchWrap);
		// add text to hint view
		emptyLayout.addView(textView,matchWrap);

		frameLayout.addView(listView,matchParent);
		frameLayout.addView(emptyLayout,matchParent);
		
		// The list and the hint share the FrameLayout; setEmptyView shows the hint and hides the
		// list while the adapter is null or has no groups.
		listView.setEmptyView(emptyLayout);
		// The cast picks the ExpandableListAdapter overload, because a bare null would match both
		// setAdapter methods. The hint stays visible until onProcessFinished sets a real adapter.
		listView.setAdapter((ExpandableListAdapter)null);

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		return frameLayout;
	}    

	@Override
	public void onResume() 
	{
		super.onResume();
		// Runs on every resume, so the day list is queried again each time the tab comes back into
		// view.
		getListener().showStatus(app.getString(R.string.app_name), "Getting dates..");
		startProcess();
	}
	@Override
	public void run() 
	{
		try{
			// DISTINCT on (day, track id) gives one row per track per day. ORDER BY 1,2 sorts by
			// day and then by track id, and the grouping in onProcessFinished relies on each day's
			// rows being adjacent.
			cursor = ((mainApplication)getActivity().getApplicationContext()).getSecondaryDatabase().rawQueryArgs(
					"SELECT DISTINCT date(user_time) user_time, track_id FROM core_geoposition WHERE  user_code = ? ORDER BY 1,2"
					, new String[]{app.getConnection().getUserCode()});
		}catch(Exception exception){
			// The exception is stored rather than thrown; onProcessFinished checks getError() for
			// it.
			setError(exception);
		}finally{
			// Runs on success and failure alike, so the process always ends.
			endProcess();
		}
	}
	@Override
	public void onProcessFinished() 
	{
		// With an error stored, the cursor is not read and the list keeps its previous adapter.
		if(getError() != null){
			LogUtils2.showError(getActivity(), "end", getError(), true);
		}else {
			if(cursor != null){
				// Group titles use the default locale's long date style and short time style.
				SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateTimeInstance(
						DateFormat.LONG,DateFormat.SHORT,Locale.getDefault());
				ArrayList groups = new ArrayList();
				ArrayList children = new ArrayList();
				// -1 means no group exists yet, so the first parsed row always opens one.
				long lastDate = -1l;

				while(cursor.moveToNext()){
					
					long userTime;
					try 
					{
						userTime = dateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow("user_time"))).getTime();
						
						int trackId = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
						
						// A new group opens whenever the day changes. Example: rows (day A, 3),
						// (day A, 5), (day B, 3) give groups [A, B] and children [[3, 5], [3]].
						if(lastDate == -1 || userTime != lastDate){
							groups.add(format.format(userTime));
							children.add(new ArrayList());
						}
						
						((ArrayList)children.get(children.size()-1)).add(trackId);
						// Each track id goes into the newest child list, so groups and children
						// keep the same length and index.
						lastDate = userTime;
					} 
					catch (ParseException e) 
					{
						// An unparsable day drops only that row; the loop moves on to the next.
						e.printStackTrace();
					}
					
				}
				// Closed once consumed; the next resume queries a fresh cursor.
				cursor.close();
				listView.setAdapter(new TrackListAdapter(groups,children));
			}
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		menu.setHeaderTitle("Sample menu");
		// Groups and children get the same single item; onContextItemSelected tells them apart by
		// the packed position.
		menu.add(0, 0, 0, "sample action");		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		ExpandableListView.ExpandableListContextMenuInfo info =
				(ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

		// targetView is a TextView made by TrackListAdapter, so its text is the day title or the
		// "Track #n" label.
		String title = ((TextView) info.targetView).getText().toString();

		// packedPosition packs the row type and its group and child indices into one long, which
		// these static helpers unpack.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			Toast.makeText(getActivity(), title + ": Child " + childPos + " clicked in group " + groupPos,
					Toast.LENGTH_SHORT).show();
			return true;
		} 
		else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) 
		{
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			Toast.makeText(getActivity(), title + ": Group " + groupPos + " clicked", 
					Toast.LENGTH_SHORT).show();
			return true;
		}

		// Reached for position types other than group or child, and leaves the item to other
		// handlers.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) 
	{
		Intent intent = new Intent();

		return true;
	}

	/**
	 * Adapts the parallel lists from onProcessFinished: groups holds day title strings, and
	 * children holds one list of Integer track ids per group at the same index.
	 */
	private class TrackListAdapter extends BaseExpandableListAdapter
	{
		private ArrayList groups,children;

		public TrackListAdapter(ArrayList groups,ArrayList children)
		{
			this.groups = groups;
			this.children = children;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((ArrayList)children.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((ArrayList)children.get(groupPosition)).size();
		}

		/**
		 * Shared row factory for group and child rows: full width, a fixed 64-pixel height and a
		 * 64-pixel left indent.
		 */
		public TextView createTextView(){
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 64);

			TextView textView = new TextView(getActivity());
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(64, 0, 0, 0);
			return textView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) 
		{
			// convertView is a recycled row from this adapter, so the cast holds; only a null
			// makes a new view.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView  = createTextView();
			}

			Object child = getChild(groupPosition, childPosition);
			textView.setText("Track #"+child.toString());

			return textView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = createTextView();
				// Set the text starting position
				textView.setPadding(64, 0, 0, 0);
			}

			Object group = getGroup(groupPosition);
			textView.setText(group.toString());
			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}		 
	}


	@Override
	public Loader onCreateLoader(int id, Bundle args) 
	{
        CursorLoader cursorLoader = null;
        
        // Only loader id 1 gets a CursorLoader; any other id returns null.
        switch(id){
			case 1:
		        // The same columns, user filter and ordering as the raw query in run, given as a
		        // content-provider projection, selection and sort order.
		        cursorLoader = new CursorLoader(getActivity(), 
		                Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProviderwic_user_geoposition"), 
		                new String[]{" DISTINCT date(user_time)","track_id"},  
		                "user_code = ?", 
		                new String[]{app.getConnection().getUserCode()}, "1,2");
			break;
			default:

        }
        return cursorLoader;
	};
	
	public void onTracksLoaded(Loader loader, Cursor c)
	{
	}

 
	@Override
	public void onLoaderReset(Loader loader) {
		
	}
}
