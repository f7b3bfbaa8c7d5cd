/*
 * Hosts the tracking screen: an action bar with two tabs, Actions and Tracks, each backed by a
 * TabHelper that swaps in ActionsFragment or TrackDatesFragment. When the maps library is present,
 * an action-bar item opens TrackingMapActivity. The home button and the back key both go back, and
 * the back key adds a slide-right animation. The window keeps the screen on while this activity is
 * shown.
 */
package talverix.android.tracking;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import talverix.android.activity.browse.TabHelper;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.util.Date;

public class LocationTrackerActivity extends Activity
{
	private Date date;
	/**
	 * Static, so every instance shares the track id read by the most recent onCreate.
	 */
	private static Integer trackId;
	private mainApplication app;
	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		app = (mainApplication) getApplicationContext();
		// The current track id is read once per creation from the GPS service and appended to the
		// title.
		trackId = app.getCoreService().getGpsService().getTrackId();
		date = new Date();

		ActionBar actionBar = getActionBar();

		actionBar.setTitle(getString(R.string.menu_map_tracking_title) + trackId);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setHomeButtonEnabled(true);

		int optional = 0;
		optional |= ActionBar.DISPLAY_HOME_AS_UP |
				ActionBar.DISPLAY_SHOW_HOME |
				ActionBar.DISPLAY_SHOW_TITLE |
				ActionBar.DISPLAY_USE_LOGO;
		// Passing the same value as both options and mask sets exactly these four display flags
		// and clears every other one.
		actionBar.setDisplayOptions(optional, optional);

		ActionBar.Tab tab = actionBar.newTab()
				.setText("Actions")
				.setIcon(R.drawable.ic_action_view_as_grid);

		// The tag string doubles as the fragment tag TabHelper uses when it attaches or swaps the
		// fragment.
		tab.setTag(ActionsFragment.TAG);
		tab.setTabListener(new TabHelper(this, ActionsFragment.TAG, ActionsFragment.class,null));
		actionBar.addTab(tab);

		tab = actionBar.newTab()
				.setText("Tracks")
				.setIcon(R.drawable.ic_icon_route);

		tab.setTag(TrackDatesFragment.TAG);
		tab.setTabListener(new TabHelper(this, TrackDatesFragment.TAG, TrackDatesFragment.class,null));
		actionBar.addTab(tab);

		// keep the screen on
		Window w = this.getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 10 is the one matched in onOptionsItemSelected; without the maps library no map
		// entry is offered.
		if(app.getSettings().isMapsLibraryPresent()){
			// This is our one standard application action -- a map action in this case.
			MenuItem item = menu.add(Menu.NONE, 10, Menu.FIRST, "SHOW TRACKING MAP");
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setTitle("Map");
			item.setIcon(R.drawable.ic_action_map);
		}
		return true;
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case 10:
		{
			Intent intent = new Intent(this,TrackingMapActivity.class);
			// NEW_TASK starts the map activity as its own task entry rather than stacking it in
			// the usual way.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		break;
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			// Unhandled ids return false so the framework can keep dispatching the selection.
			ret = false;
			break;
		}

		return ret;		
	}	
}
