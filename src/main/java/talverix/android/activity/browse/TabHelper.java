package talverix.android.activity.browse;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * Helps implementing actions for tabs.
 */
public class TabHelper implements ActionBar.TabListener {
    /**
     * Holds the fragment last seen for this tab; onTabSelected replaces it with the one the
     * fragment manager finds under the tag.
     */
    public Fragment fragment;
    private final Activity activity;
    private final String tag;
    private final Class fragmentClass;
    private Bundle arguments;

    /** Constructor used each time a new tab is created.
      * @param activity  The host Activity, used to instantiate the fragment
      * @param tag  The identifier tag for the fragment
      * @param clz  The fragment's Class, used to instantiate the fragment
      * @param arguments  The arguments passed to the fragment when it is instantiated
      */
    public TabHelper(Activity activity, String tag, Class clz, Bundle arguments) {
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = clz;
        this.arguments = arguments;
        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state.  If so, deactivate it, because our
        // initial state is that a tab isn't shown.
        fragment = activity.getFragmentManager().findFragmentByTag(this.tag);
        // A tab starts hidden, so a restored fragment that is still attached is detached here, and
        // onTabSelected can attach it again.
        if (fragment != null && !fragment.isDetached()) {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.detach(fragment);
            ft.commit();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Check if the fragment is already initialized
        Fragment inst = activity.getFragmentManager().findFragmentByTag(tag);
        // The fragment manager's instance under this tag wins over the cached field, since that is
        // the one it actually holds.
        if (inst != null) {
            fragment = inst;
        }
        if (fragment == null) {
            // If not, instantiate and add it to the activity
            fragment = Fragment.instantiate(activity, fragmentClass.getName(), arguments);
            // The tag set here is what later findFragmentByTag calls use to find this fragment
            // again.
            ft.add(android.R.id.content, fragment, tag);
        }
        else {
            // If it exists, simply attach it in order to show it
            ft.attach(fragment);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Detach the fragment, because another one is being attached
        Fragment inst = activity.getFragmentManager().findFragmentByTag(tag);
        // The fragment registered under the tag is detached first; the cached reference is only
        // used when the manager has none.
        if (inst != null) {
            ft.detach(inst);
        }
        else if (fragment != null) {
            // Otherwise detach the fragment held by this helper
            ft.detach(fragment);
        }
    }
}
