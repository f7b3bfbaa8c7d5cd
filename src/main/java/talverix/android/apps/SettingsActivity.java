/*
 * Settings screen: the activity sets up an action bar with an Up button and puts a
 * SettingsFragment into the content area, and the fragment builds its preference list in code
 * rather than from XML. It has five entries, each with a dictionary label, an icon and a click
 * listener constructed with the fragment. Pressing Up behaves like Back.
 */
package talverix.android.apps;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.BaseActivity;

public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate takes the dictionary-resolved title and a launcher icon in addition to
		// the saved state.
		super.onCreate(savedInstanceState, DICConfig.getLabel("menu_activity_settings"), R.drawable.ic_demo_apps_launcher);
		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// replace removes whatever fragment already sits in the content container, such as one
		// restored after a configuration change, before adding the new one.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	/**
	 * A {@link PreferenceFragment} that shows the settings entries.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Create the PreferenceScreen hierarchy and set it as the one inside this PreferenceFragment
			PreferenceScreen presetRoot = getPreferenceManager().createPreferenceScreen(getActivity());

			Preference itemsPref = new Preference(getActivity());
			itemsPref.setTitle(DICConfig.getLabel("demo_menu_activity_add_items"));
			itemsPref.setIcon(android.R.drawable.ic_menu_edit);
			itemsPref.setOnPreferenceClickListener(new OpenItemsPreferenceListener(this));
			presetRoot.addPreference(itemsPref);

			Preference familiesPref = new Preference(getActivity());
			familiesPref.setTitle(DICConfig.getLabel("demo_menu_activity_add_families"));
			familiesPref.setIcon(R.drawable.ic_demo_settings_edit_families);
			familiesPref.setOnPreferenceClickListener(new OpenFamiliesPreferenceListener(this));
			presetRoot.addPreference(familiesPref);

			Preference printerPref = new Preference(getActivity());
			printerPref.setTitle(DICConfig.getLabel("demo_menu_activity_setup_printers"));
			printerPref.setIcon(R.drawable.ic_menu_ticket_print);
			printerPref.setOnPreferenceClickListener(new OpenPrinterManagerPreferenceListener(this));
			presetRoot.addPreference(printerPref);

			Preference serialsPref = new Preference(getActivity());
			serialsPref.setTitle(DICConfig.getLabel("demo_menu_activity_setup_serials"));
			serialsPref.setIcon(R.drawable.ic_settings_serial);
			serialsPref.setOnPreferenceClickListener(new OpenSerialPreferenceListener(this));
			presetRoot.addPreference(serialsPref);

			// Entries appear in the order they are added, so the about entry is last.
			Preference aboutPref = new Preference(getActivity());
			aboutPref.setTitle(DICConfig.getLabel("demo_about"));
			aboutPref.setIcon(R.drawable.ic_action_about);
			aboutPref.setOnPreferenceClickListener(new AboutPreferenceClickListener(this));
			presetRoot.addPreference(aboutPref);

			// Add the PreferenceScreen hierarchy to this PreferenceFragment
			setPreferenceScreen(presetRoot);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up button enabled in onCreate; other items return false so they
        // are not consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
