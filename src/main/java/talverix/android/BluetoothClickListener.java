/*
 * Opens the Bluetooth screen when its settings entry is tapped, starting it through the settings
 * fragment that owns the entry and reporting the click as handled.
 */
package talverix.android;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import talverix.android.SettingsActivity.SettingsFragment;
import talverix.android.hardware.bluetooth.BluetoothActivity;

class BluetoothClickListener implements OnPreferenceClickListener {
    
    final SettingsFragment fragment;
    
    BluetoothClickListener(SettingsFragment fragment) {
    
        this.fragment = fragment;
    }    
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        
        Intent intent = new Intent(fragment.getActivity(), BluetoothActivity.class);
        // The request code is negative, and Android returns a result to onActivityResult only for
        // codes of zero or more.
        fragment.startActivityForResult(intent, -100);
        
        return true;
    }
}
