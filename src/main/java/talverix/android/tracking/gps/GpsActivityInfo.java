/*
 * Hosts three action-bar tabs for GPS points, the sky plot and the satellite list; each tab is
 * tagged with its fragment's TAG and paired with a TabHelper for that fragment class. The home
 * button navigates back the same way as the back key.
 */
package talverix.android.tracking.gps;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import talverix.android.activity.browse.TabHelper;
import talverix.android.market.R;

public class GpsActivityInfo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar sb=this.getActionBar();
		sb.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		sb.setHomeButtonEnabled(true);
		sb.setDisplayUseLogoEnabled(true);
		sb.setDisplayShowTitleEnabled(true);
		sb.setDisplayShowHomeEnabled(true);
		sb.setDisplayHomeAsUpEnabled(true);
		sb.setTitle("");

		TabHelper tabHelper;
		ActionBar.Tab tab;

		tab=sb.newTab().setText("GPS points").setIcon(R.drawable.ic_tabs_info_logs);
		tab.setTag(GpsPointsFragment.TAG);
		tabHelper=new TabHelper(this,GpsPointsFragment.TAG,GpsPointsFragment.class,null);
		tab.setTabListener(tabHelper);
		sb.addTab(tab);

		tab=sb.newTab().setText("GPS Sky").setIcon(R.drawable.ic_tabs_info_logs);
		tab.setTag(SkyPlotFragment.TAG);
		tabHelper=new TabHelper(this,SkyPlotFragment.TAG,SkyPlotFragment.class,null);
		tab.setTabListener(tabHelper);
		sb.addTab(tab);
		
		tab=sb.newTab().setText("GPS satellites").setIcon(R.drawable.ic_tabs_info_logs);
		tab.setTag(SatelliteListFragment.TAG);
		tabHelper=new TabHelper(this,SatelliteListFragment.TAG,SatelliteListFragment.class,null);
		tab.setTabListener(tabHelper);
		sb.addTab(tab);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed=false;
		// Only the home item is consumed; any other item returns false, leaving it to other
		// handlers.
		if (item.getItemId()==android.R.id.home) {
			consumed=true;
			super.onBackPressed();
		}
		return consumed;
	}

}
