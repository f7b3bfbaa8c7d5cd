/*
 * Preference click handler that opens ItemsActivity with family extras, plays the push-left
 * transition and reports the click handled.
 */
package talverix.android.apps;

import android.content.Intent;
import android.preference.Preference;

import talverix.android.apps.modules.pos.items.ItemsActivity;

class OpenFamiliesPreferenceListener implements Preference.OnPreferenceClickListener
{
	final SettingsActivity.SettingsFragment settings;
	OpenFamiliesPreferenceListener(SettingsActivity.SettingsFragment settings)
	{
		this.settings=settings;
	}

	@Override public boolean onPreferenceClick(Preference preference)
	{
		Intent intent=new Intent(settings.getActivity(),ItemsActivity.class);
		// Sets both the capitalised and the lower-case key to true, whereas
		// OpenItemsPreferenceListener starts the same activity with neither.
		intent.putExtra("Family",true);
		intent.putExtra("families",true);
		settings.startActivity(intent);
		settings.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		return true;
	}
}
