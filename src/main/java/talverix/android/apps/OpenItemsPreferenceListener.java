/*
 * Opens ItemsActivity with no extras from the settings screen, plays the push-left transition and
 * returns true so the click counts as handled.
 */
package talverix.android.apps;

import android.content.Intent;
import android.preference.Preference;

import talverix.android.apps.modules.pos.items.ItemsActivity;

class OpenItemsPreferenceListener implements Preference.OnPreferenceClickListener
{
	final SettingsActivity.SettingsFragment settings;
	OpenItemsPreferenceListener(SettingsActivity.SettingsFragment settings)
	{
		this.settings=settings;
	}

	@Override public boolean onPreferenceClick(Preference preference)
	{
		Intent intent=new Intent(settings.getActivity(),ItemsActivity.class);
		settings.startActivity(intent);
		// Called right after startActivity because overridePendingTransition applies to the
		// activity change just requested.
		settings.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		return true;
	}
}
