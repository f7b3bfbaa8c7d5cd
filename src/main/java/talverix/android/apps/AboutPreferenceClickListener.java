/*
 * Opens the about dialog when its settings entry is tapped, removing any about dialog already
 * shown under the same tag within the same fragment transaction.
 */
package talverix.android.apps;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.preference.Preference;

class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity.SettingsFragment settingsFragment;

    AboutPreferenceClickListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    public boolean onPreferenceClick(Preference preference) {

        FragmentTransaction ft = settingsFragment.getFragmentManager().beginTransaction();
        Fragment prev = settingsFragment.getFragmentManager().findFragmentByTag(AboutDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back close the dialog by reversing this transaction;
        // returning true marks the click as handled.
        ft.addToBackStack(null);
        AboutDialogFragment.newInstance().show(ft, AboutDialogFragment.TAG);

        return true;
    }
}
