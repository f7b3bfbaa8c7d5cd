/*
 * Action bar tab listener that shows one fragment per tab in a container, creating it on first
 * selection and afterwards attaching and detaching the same instance. The fragment is looked up by
 * tag in the activity's fragment manager each time, so an instance the manager already holds, such
 * as one restored with the activity, is reused rather than duplicated.
 */
package talverix.android.apps.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener {

	public Fragment fragment;
	protected final Activity activity;
	protected final String tag;
	protected final Class<T> fragmentClass;
	protected Bundle args;
	protected int containerId;
	
	public FragmentTabListener(Activity activity, String tag, Class<T> fragmentClass, Bundle args) {
		// The container defaults to the activity's content view.
		this(activity, tag, fragmentClass, args, android.R.id.content);
	}
	
	public FragmentTabListener(Activity activity, String tag, Class<T> fragmentClass, Bundle args,int container) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
		this.args = args;
		containerId=container;
		fragment = this.activity.getFragmentManager().findFragmentByTag(this.tag);
		// An existing fragment that is still attached is detached at once, so it stays hidden
		// until its tab is selected.
		if (fragment != null && !fragment.isDetached()) {
			FragmentTransaction ft = this.activity.getFragmentManager().beginTransaction();
			ft.detach(fragment);
			ft.commit();
		}
	}
	
	/**
	 * The transactions handed to these callbacks are committed by the action bar, not here.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		Fragment f = activity.getFragmentManager().findFragmentByTag(tag);		
		if (f != null) {
			fragment = f;
		}
		if (fragment == null) {
			// The fragment is created with the stored arguments and added under the tag so that
			// later lookups find it.
			fragment = Fragment.instantiate(activity, fragmentClass.getName(), args);
			transaction.add(containerId, fragment, tag);
		} else {
			transaction.attach(fragment);
		}

	}
	
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
		if (f != null) {
			transaction.detach(f);
		} else if (fragment != null) {
			transaction.detach(fragment);
		}
	}
	
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// nothing to do
	}
	
}
