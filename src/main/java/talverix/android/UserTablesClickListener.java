/*
 * Opens the SQLite table screen without the EXTRA_CORE extra when the user tables entry is tapped,
 * then swaps in a push-left animation for the transition.
 */
package talverix.android;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import talverix.android.SettingsActivity.SettingsFragment;
import talverix.android.activity.sqlite.SQLiteTableActivity;
import talverix.android.market.R;

class UserTablesClickListener implements OnPreferenceClickListener {
    
    final SettingsFragment fragment;
    
    UserTablesClickListener(SettingsFragment fragment) {
    
        this.fragment = fragment;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
            
        fragment.startActivity(new Intent(fragment.getActivity(), SQLiteTableActivity.class));
        fragment.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        
        // Returning true tells the preference the click was handled, so it does no click handling
        // of its own.
        return true;
    }
}
