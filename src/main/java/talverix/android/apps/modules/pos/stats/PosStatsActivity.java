/*
 * Hosts a PosStatsFragment as the whole content of an activity whose title comes from a DICConfig
 * label and whose icon is a cart drawable, handing that title and icon to BaseActivity's onCreate.
 */
package talverix.android.apps.modules.pos.stats;

import android.app.FragmentTransaction;
import android.os.Bundle;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.BaseActivity;

public class PosStatsActivity extends BaseActivity {

    public static final String FRAGMENT_TAG = PosStatsFragment.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, DICConfig.getLabel("menu_activity_stats") ,R.drawable.ic_button_activity_cart);

        PosStatsFragment fragment = new PosStatsFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace rather than add, under FRAGMENT_TAG, so a recreated activity swaps in a fresh
        // fragment instead of stacking another one.
        transaction.replace(android.R.id.content, fragment, FRAGMENT_TAG);
        transaction.commit();
    }
}
