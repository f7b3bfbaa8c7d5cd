/*
 * Builds three action-bar tabs, Logs, About and Scripts, each attaching its fragment through
 * FragmentTabListener under a tag. The launch extras choose the first tab: open_scripts selects
 * Scripts unless open_logs is also set, and otherwise Logs is selected. The selected index is
 * saved in onSaveInstanceState and restored on recreation, which overrides the extras' choice.
 * Activity results are forwarded to the fragment found under the tag SCRIPTS.
 */
package talverix.android.apps.activity.info;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import talverix.android.apps.R;
import talverix.android.apps.widget.FragmentTabListener;

/**
 * Launches tabbed activity with the following tabs
 * <ul>
 * <li>Logs: logs from errors </li>
 * <li>About: information about the app and the system </li>
 * <li>Scripts: included scripts </li>
 * </ul>
 *
 *
 */
public class TabInfoActivity extends Activity
{

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    
    Bundle b = getIntent().getExtras();

    // Recovering the instance state
    if ( b == null )
      b = savedInstanceState;
    // For example, with open_scripts true and no open_logs, Logs is added unselected and Scripts
    // is selected; with neither flag, Logs is selected.
    boolean openScripts = b != null ? b.getBoolean("open_scripts") : false;
    boolean openOther = b != null ? b.getBoolean("open_logs") : false;

    final ActionBar bar = getActionBar();
    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    bar.setHomeButtonEnabled(true);
    bar.setDisplayUseLogoEnabled(true);
    bar.setDisplayShowTitleEnabled(true);
    bar.setDisplayShowHomeEnabled(true);
    bar.setDisplayHomeAsUpEnabled(true);

    ActionBar.Tab tab = bar.newTab().setText("Logs").setIcon( R.drawable.ic_tabs_info_logs);
    tab.setTag("LOGS");
    tab.setTabListener(new FragmentTabListener(this, "LOGS",LogsLauncher.class,null));
    bar.addTab(tab,!openScripts);
   
    tab = bar.newTab().setText("About").setIcon(R.drawable.ic_tabs_info_about);
    tab.setTag("ABOUT");
    tab.setTabListener(new FragmentTabListener(this, "ABOUT",AboutFragment.class,null));
    bar.addTab(tab,false);
    
    tab = bar.newTab().setText("Scripts").setIcon(R.drawable.ic_tabs_scripts);
    tab.setTag("SCRIPTS");
    // Only the Scripts tab receives the bundle, which carries the code, info and line that
    // ErrorInfoLauncher reads.
    tab.setTabListener(new FragmentTabListener(this, "SCRIPTS",ErrorInfoLauncher.class,b));
    bar.addTab(tab,!openOther && openScripts);
    
    if ( savedInstanceState != null )
    {
      // Restoring happens after all three tabs exist, since the saved index points into the tab
      // list.
      int currentTab = savedInstanceState.getInt("index");
      getActionBar().setSelectedNavigationItem(currentTab);
    }

  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Results of the requests the tabs start through this activity go to the Scripts tab.
    Fragment scripts = getFragmentManager().findFragmentByTag("SCRIPTS");
    if ( scripts != null )
      scripts.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );
    // save
    outState.putInt("index", getActionBar().getSelectedNavigationIndex());
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {

    switch ( item.getItemId() )
    {

      case android.R.id.home:
        // The home (up) button acts like the back button and finishes this screen.
        super.onBackPressed();
        return true;
    }

    // Returning false lets other menu items reach the fragments' own onOptionsItemSelected.
    return false;
  }

}
