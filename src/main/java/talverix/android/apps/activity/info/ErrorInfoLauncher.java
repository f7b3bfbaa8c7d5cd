/*
 * Lists scripts in the Scripts tab of TabInfoActivity. launch opens that activity with the code,
 * info and line extras plus open_scripts; the activity passes its extras to the Scripts tab
 * listener. When arguments are present, onActivityCreated forwards them to the adapter's update.
 * The options menu starts a sync of the scripts table with request code 1. The activity routes
 * that result back here, and request code 1 reloads and redraws the list.
 */
package talverix.android.apps.activity.info;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.script.ScriptListAdapter;

/**
 * Fragment to show the list of available scripts
 * 
 */
public class ErrorInfoLauncher extends ListFragment
{

  private ScriptListAdapter scripts;

  

  /**
   * Shortcut to launch activity
   * @param info 
   * @param code 
   * @param ctx
   */
  public static void launch( Activity ctx, String code, String info, int line)
  {
    Intent i = new Intent(ctx, TabInfoActivity.class);
    i.putExtra("code", code);
    i.putExtra("info", info);
    i.putExtra("line", line);
    // This flag makes TabInfoActivity select the Scripts tab when it opens.
    i.putExtra("open_scripts", true);
    ctx.startActivity(i);
  }

  @Override
  public void onActivityCreated( Bundle savedInstanceState )
  {
    super.onActivityCreated(savedInstanceState);
    scripts = new ScriptListAdapter(getActivity());
    setHasOptionsMenu(true);
    // update is called only when arguments exist; a fragment created without them shows the
    // adapter as constructed.
    if ( getArguments() != null)
      scripts.update(getArguments().getString("code"), getArguments().getString("info"), getArguments().getInt("line"));
    setListAdapter(scripts);
  }

  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch ( requestCode )
    {
      case 1:
        scripts.reload();
        // Reloading alone does not redraw the list; the notification makes the ListView ask for
        // its rows again.
        scripts.notifyDataSetChanged();
        break;
    }

  }

  @Override
  public void onPrepareOptionsMenu( Menu menu )
  {
    // Clearing first keeps repeated menu preparation from adding the sync item twice.
    menu.clear();
  
    menu.add( 0,1,0,DICConfig.getLabel("menu_activity_sync_scripts")).setIcon( R.drawable.ic_menu_activity_sync)
        .setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    switch ( item.getItemId() )
    {
      case 1:
        // Only the apps_sys_scripts table is synced; the result (code 1) comes back through
        // TabInfoActivity and reloads the list.
        IntentFactory.startSyncTables(getActivity(), 1, new String[]{"apps_sys_scripts"},true);
        break;

    }
    // Returning false leaves the item unconsumed for any other handler.
    return false;
  }

}
