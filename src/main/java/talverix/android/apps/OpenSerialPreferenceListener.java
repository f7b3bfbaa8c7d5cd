/*
 * Opens the serial activity from settings, building its intent with IntentFactory.createIntent
 * from a fully qualified class-name string. It slides the activity in with the push-left
 * animations and returns true.
 */
package talverix.android.apps;

import android.content.Intent;
import android.preference.Preference;

class OpenSerialPreferenceListener implements Preference.OnPreferenceClickListener
{
	final SettingsActivity.SettingsFragment settings;

	OpenSerialPreferenceListener(SettingsActivity.SettingsFragment settings)
	{
		this.settings=settings;
	}

	@Override public boolean onPreferenceClick(Preference preference)
	{
		Intent intent=IntentFactory.createIntent(settings.getActivity(),"talverix.android.hardware.serial.SerialActivity");
		settings.startActivity(intent);
		settings.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		return true;
	}
}
