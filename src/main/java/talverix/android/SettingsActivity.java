/*
 * Hosts the settings screen: the activity sets up an action bar whose home button acts as back and
 * swaps in SettingsFragment, which builds its preference tree in code. The General category always
 * offers connections, adds a synchronizer entry when the application's policy has a sync_rule
 * value, and adds user and system table entries when the policy grants the sqlite role. The
 * Hardware category always offers printers, Bluetooth and serial entries. Each entry gets its own
 * click listener holding the fragment, which starts the matching screen.
 */
package talverix.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import talverix.android.market.R;
import talverix.android.policy.Policy;

public class SettingsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // prepare action bar
        ActionBar actBar = getActionBar();
    	// Shows the logo and a home button; onOptionsItemSelected turns a click on it into a back
    	// press.
    	actBar.setHomeButtonEnabled(true);
    	actBar.setDisplayUseLogoEnabled(true);
    	actBar.setDisplayShowTitleEnabled(true);
    	actBar.setDisplayShowHomeEnabled(true);
    	actBar.setDisplayHomeAsUpEnabled(true);
    	
    	// Replacing android.R.id.content makes the fragment the whole content view; every onCreate
    	// adds a new fragment, replacing any restored one.
    	getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the home item is consumed; any other item returns false.
    	boolean retCode = false;
        
    	if (item.getItemId() == android.R.id.home) {
        	// back action
        	onBackPressed();
        	retCode = true;
        }
    	
    	return retCode;
	}
	
	public static class SettingsFragment extends PreferenceFragment {

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // The cast fails unless the application is mainApplication; a null policy hides the
	        // synchronizer and both table entries.
	        Policy policy = ((mainApplication)getActivity().getApplicationContext()).getPolicy();
	        
	        // The root screen is set before categories are added so that groups added to it get
	        // its preference manager.
	        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
	        setPreferenceScreen(screen);

	        // ---------------------------- basic preferences ---------------------------------------------
	        
	        // general section
	        PreferenceCategory section = new PreferenceCategory(getActivity());
	        section.setTitle("General");
	        
	        // connections
	        Preference subFolder = new Preference(getActivity());
	        subFolder.setTitle(R.string.menu_root_connections);
	        subFolder.setIcon(R.drawable.ic_config_connections);
	        subFolder.setOnPreferenceClickListener(new ConnectionsClickListener(this));
		    
	        // add section and subfolder to root folder
	        screen.addPreference(section);
            // The category joined the screen just above; adding children to a category not yet
            // attached to a preference manager fails.
            section.addPreference(subFolder);
	        
            // synchronizer
            if (policy != null && policy.get("sync_rule") != null) {
    	        // subFolder is reassigned to a fresh Preference for each entry, so every listener
    	        // stays on its own row.
    	        subFolder = new Preference(getActivity());
    	        subFolder.setTitle(R.string.menu_root_synchronizer);
    	        subFolder.setIcon(R.drawable.ic_config_synchro);
    	        subFolder.setOnPreferenceClickListener(new SyncTablesClickListener(this));
    		    
    	        // add subfolder to section
                section.addPreference(subFolder);
            }
	        
            // check for SQLite role to add table options
            if (policy != null && policy.hasRole("sqlite")) {
		        // my tables
		        subFolder = new Preference(getActivity());
		        // Both table entries need the sqlite role and differ only in title, icon and
		        // listener.
		        subFolder.setTitle(R.string.menu_root_user_tables);
		        subFolder.setIcon(R.drawable.ic_config_user_tables);
		        subFolder.setOnPreferenceClickListener(new UserTablesClickListener(this));
		        
		        // add subfolder to section
	            section.addPreference(subFolder);
	            
		        // system tables
		        subFolder = new Preference(getActivity());
		        subFolder.setTitle(R.string.menu_root_sys_tables);
		        subFolder.setIcon(R.drawable.ic_config_sys_tables);
		        subFolder.setOnPreferenceClickListener(new SystemTablesClickListener(this));
		        
		        // add subfolder to section
	            section.addPreference(subFolder);
            }
	        
	        // ------------------------ hardware settings ---------------------------------------------

	        // hardware section
	        section = new PreferenceCategory(getActivity());
	        // This category and its three entries are added whatever the policy holds.
	        section.setTitle("Hardware");
	        
	        // add section to root folder
	        screen.addPreference(section);
	        
	        // printers
	        subFolder = new Preference(getActivity());
	        subFolder.setTitle(R.string.menu_root_printers);
	        subFolder.setIcon(R.drawable.ic_list_printer);
	        subFolder.setOnPreferenceClickListener(new PrintersClickListener(this));
		    
	        // add subfolder to section
            section.addPreference(subFolder);

            // bluetooth
	        subFolder = new Preference(getActivity());
	        subFolder.setTitle(R.string.menu_root_bluetooth);
	        subFolder.setIcon(R.drawable.ic_config_bluetooth);
	        subFolder.setOnPreferenceClickListener(new BluetoothClickListener(this));
		    
	        // add subfolder to section
            section.addPreference(subFolder);

            // serial configuration
	        subFolder = new Preference(getActivity());
	        subFolder.setTitle(R.string.menu_root_serial);
	        subFolder.setIcon(R.drawable.ic_settings_serial);
	        subFolder.setOnPreferenceClickListener(new SerialClickListener(this));
		    
	        // add subfolder to section
            section.addPreference(subFolder);
	    }
	}
}
