/*
 * Builds a settings screen of action bar tabs, each showing an SQLEditFragment for one table. Each
 * tab passes its fragment a Bundle naming the table, the columns to hide and a flag to reset
 * caches on commit. Each tab is wired to a FragmentTabListener under the same tag string it
 * carries. The user tab is always added, while the terminal config, store and printer tabs appear
 * only when their tables exist, in that order.
 */
package talverix.android.apps.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.sql.SQLEditFragment;
import talverix.android.apps.widget.FragmentTabListener;

public class TabSetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard from opening by itself when the screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Set up the action bar to show tabs.
        final ActionBar actionBar = getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Home-as-up is enabled so that the icon sends android.R.id.home, which
        // onOptionsItemSelected treats as back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_apps_logo);

        Bundle userConfig = new Bundle();
        userConfig.putString("tabname", Constants.tableOf(Constants.TABLE_SYS_USERS));
        userConfig.putBoolean("reset_caches_on_commit", true);
        // The user tab hides more columns than any other tab, including its code, name, role and
        // menu columns.
        userConfig.putStringArray("hidden_columns", new String[]{"user_code", "user_name", "role_code", "menu_code" ,
                "wms_menu" , "delega_code", "lang_code" , "user_state" , "date_to_sync", "user_created", "date_created","user_updated" , "date_updated"});
        ActionBar.Tab userTab = actionBar.newTab().setText("User").setIcon(R.drawable.ic_tab_config);
        userTab.setTag("USER");
        userTab.setTabListener(new FragmentTabListener<SQLEditFragment>(this, "USER" , SQLEditFragment.class , userConfig));
        actionBar.addTab(userTab);

        // Optional tables are checked through the content resolver, so a database without them
        // still gets the screen, only with fewer tabs.
        if ( Constants.existsTable(getContentResolver() , Constants.TABLE_POS_TERMINAL_CONFIG )) {
            Bundle config = new Bundle();
            config.putBoolean("reset_caches_on_commit", true);
            config.putString("tabname", Constants.tableOf(Constants.TABLE_POS_TERMINAL_CONFIG));
            config.putStringArray("hidden_columns", new String[]{"date_to_sync", "user_created", "date_created", "user_updated", "date_updated"});
            ActionBar.Tab sqlEditTab = actionBar.newTab().setText("Terminal").setIcon(R.drawable.ic_tab_terminal_config);
            sqlEditTab.setTag("POS_CONFIG");
            sqlEditTab.setTabListener(new FragmentTabListener<SQLEditFragment>(this, "POS_CONFIG", SQLEditFragment.class, config));
            actionBar.addTab(sqlEditTab);
        }

        if ( Constants.existsTable( getContentResolver() , Constants.TABLE_POS_STORE)){

            Bundle config = new Bundle();
            config.putString("tabname", Constants.tableOf(Constants.TABLE_POS_STORE));
            config.putStringArray("hidden_columns" , new String[] { "date_to_sync" } );
            config.putBoolean("reset_caches_on_commit" , true );
            ActionBar.Tab storeTab = actionBar.newTab().setText("Store").setIcon(R.drawable.ic_tab_store_config);
            storeTab.setTag("STORE");
            storeTab.setTabListener(new FragmentTabListener<SQLEditFragment>(this, "STORE" , SQLEditFragment.class , config ));
            actionBar.addTab(storeTab);
        }

        // Unlike the other three tabs, the printers tab passes no hidden_columns.
        if ( Constants.existsTable(getContentResolver(), Constants.TABLE_SYS_PRINTER)){
            Bundle config = new Bundle();
            config.putString("tabname", Constants.tableOf(Constants.TABLE_SYS_PRINTER));
            config.putBoolean("reset_caches_on_commit", true);
            ActionBar.Tab printersTab = actionBar.newTab().setText("Printers").setIcon(R.drawable.ic_menu_ticket_print);
            printersTab.setTag("PRINTERS");
            printersTab.setTabListener(new FragmentTabListener(this, "PRINTERS" , SQLEditFragment.class, config));
            actionBar.addTab(printersTab);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the home item is handled, by acting like the back key. Any other item returns false
        // and is left unhandled here.
        boolean retval = false;
        switch ( item.getItemId()){
            case android.R.id.home:{
                super.onBackPressed();
                retval = true;
            } break;
        }
        return retval;
    }
}
