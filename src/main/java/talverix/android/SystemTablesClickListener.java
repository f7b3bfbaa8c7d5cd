/*
 * Opens the SQLite table screen with the EXTRA_CORE extra set to true when the system tables entry
 * is tapped, then swaps in a push-left animation for the transition.
 */
package talverix.android;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import talverix.android.SettingsActivity.SettingsFragment;
import talverix.android.activity.sqlite.SQLiteTableActivity;
import talverix.android.market.R;

class SystemTablesClickListener implements OnPreferenceClickListener {
    
    final SettingsFragment fragment;
    
    SystemTablesClickListener(SettingsFragment fragment) {
    
        this.fragment = fragment;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(fragment.getActivity(), SQLiteTableActivity.class);
        intent.putExtra("EXTRA_CORE", true);
        fragment.startActivity(intent);
        // Called right after startActivity so the push-left pair replaces the default opening
        // animation for this launch.
        fragment.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        
        return true;
    }
}
