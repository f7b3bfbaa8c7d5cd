/*
 * Opens the printer manager screen when its settings entry is tapped, starting it through the
 * owning settings fragment and reporting the click as handled.
 */
package talverix.android;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import talverix.android.SettingsActivity.SettingsFragment;
import talverix.android.activity.printers.PrinterManagerActivity;

class PrintersClickListener implements OnPreferenceClickListener {
    
    final SettingsFragment fragment;
    
    PrintersClickListener(SettingsFragment fragment) {
    
        this.fragment = fragment;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        
        Intent intent = new Intent(fragment.getActivity(), PrinterManagerActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT passes the settings activity's result target on to the
        // printer screen, so a reply skips settings and reaches its caller; setFlags clears other
        // flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        fragment.startActivity(intent);
        
        return true;
    }
}
