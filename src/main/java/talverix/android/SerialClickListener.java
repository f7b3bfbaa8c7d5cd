/*
 * Opens the serial configuration screen when its settings entry is tapped, starting it through the
 * owning settings fragment.
 */
package talverix.android;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import talverix.android.SettingsActivity.SettingsFragment;
import talverix.android.hardware.serial.SerialActivity;

class SerialClickListener implements OnPreferenceClickListener {
    
    final SettingsFragment fragment;
    
    SerialClickListener(SettingsFragment fragment) {
    
        this.fragment = fragment;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        
        Intent intent = new Intent(fragment.getActivity(), SerialActivity.class);
        // The negative request code means Android sends no result back to onActivityResult, since
        // only codes of zero or more are answered.
        fragment.startActivityForResult(intent, -100);
        
        return true;
    }
}
