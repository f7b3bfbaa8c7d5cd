/*
 * Opens the printer manager activity, which is named by a class-name string passed to
 * IntentFactory.createIntent rather than a class reference. It then plays the push-left transition
 * and returns true to consume the click.
 */
package talverix.android.apps;

import android.content.Intent;
import android.preference.Preference;

class OpenPrinterManagerPreferenceListener implements Preference.OnPreferenceClickListener
{
	final SettingsActivity.SettingsFragment settings;
	OpenPrinterManagerPreferenceListener(SettingsActivity.SettingsFragment settings)
	{
		this.settings=settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent=IntentFactory.createIntent(settings.getActivity(),"talverix.android.activity.printers.PrinterManagerActivity");
		settings.startActivity(intent);
		settings.getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		return true;
	}
}
