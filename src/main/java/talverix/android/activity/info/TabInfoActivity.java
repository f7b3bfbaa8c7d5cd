/*
 * Hosts six action-bar tabs (logs, about, cron, services, disk and battery, network), each with a
 * TabHelper given the fragment class for that tab. The selected tab index is saved under "index"
 * and restored once all tabs are added, and the home button acts as back.
 */
package talverix.android.activity.info;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import talverix.android.activity.browse.TabHelper;
import talverix.android.market.R;

public class TabInfoActivity extends Activity
{
  @Override
  protected void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    ActionBar actionBar = getActionBar ();

    // Tabs mode makes the bar show the tabs added below. Home is shown as up and is handled in
    // onOptionsItemSelected.
    actionBar.setNavigationMode (ActionBar.NAVIGATION_MODE_TABS);
    actionBar.setHomeButtonEnabled (true);
    actionBar.setDisplayUseLogoEnabled (true);
    actionBar.setDisplayShowTitleEnabled (true);
    actionBar.setDisplayShowHomeEnabled (true);
    actionBar.setDisplayHomeAsUpEnabled (true);
    actionBar.setTitle("");

    {
      // Each block builds one tab, and the string passed to TabHelper matches the tab's tag. Tabs
      // appear in the order they are added.
      ActionBar.Tab tab = actionBar.newTab ().setText (R.string.menu_info_logs).setIcon (R.drawable.ic_tabs_info_logs);
      tab.setTag ("LOGS");
      tab.setTabListener (new TabHelper (this, "LOGS", LogListFragment.class, null));
      actionBar.addTab (tab);
    }

    {
      ActionBar.Tab tab = actionBar.newTab ().setText (R.string.menu_info_about).setIcon (R.drawable.ic_tabs_info_about);
      tab.setTag ("ABOUT");
      tab.setTabListener (new TabHelper (this, "ABOUT", InfoListFragment.class, null));
      actionBar.addTab (tab);
    }

    {
      ActionBar.Tab tab = actionBar.newTab ().setText (R.string.menu_info_cron).setIcon (R.drawable.ic_tabs_info_cron);
      tab.setTag ("CRON");
      tab.setTabListener (new TabHelper (this, "CRON", CronInfoFragment.class, null));
      actionBar.addTab (tab);
    }

    {
      ActionBar.Tab tab = actionBar.newTab ().setText (R.string.menu_info_services).setIcon (R.drawable.ic_tabs_info_services);
      tab.setTag ("SERVICES");
      tab.setTabListener (new TabHelper (this, "SERVICES", DatabaseListFragment.class, null));
      actionBar.addTab (tab);
    }

    {
      ActionBar.Tab tab = actionBar.newTab ().setText (R.string.menu_info_disk_battery).setIcon (R.drawable.ic_tabs_info_battery);
      tab.setTag ("DISK");
      tab.setTabListener (new TabHelper (this, "DISK", SystemInfoFragment.class, null));
      actionBar.addTab (tab);
    }

    {
      ActionBar.Tab tab = actionBar.newTab ().setText (R.string.menu_info_network).setIcon (R.drawable.ic_tabs_info_network_usage);
      tab.setTag ("NETWORK");
      tab.setTabListener (new TabHelper (this, "NETWORK", AppUsageFragment.class, null));
      actionBar.addTab (tab);
    }

    // Runs after all six tabs exist, because the saved index points into them. Adding tabs selects
    // the first one, so without this a recreated activity would reopen on the logs tab.
    if (savedInstanceState != null) 
    {
      getActionBar ().setSelectedNavigationItem (savedInstanceState.getInt ("index"));
    }
  }

  @Override
  protected void onSaveInstanceState (Bundle outState)
  {
    super.onSaveInstanceState (outState);
    // Saved under the same key that onCreate reads back.
    outState.putInt ("index", getActionBar ().getSelectedNavigationIndex ());
  }
  
  public boolean onOptionsItemSelected (MenuItem itemSel)
  {
      // Home behaves like the back key; any other item returns false so other handlers can process
      // it.
      switch (itemSel.getItemId ())
      {
        case android.R.id.home:
          super.onBackPressed ();
          return true;

          default:
            return false;
      }
  }
}
