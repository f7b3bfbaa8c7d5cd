package talverix.android;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle for the navigation drawer of the main activity.
 */
class DrawerToggle extends ActionBarDrawerToggle {
	final mainActivity outer;

	/**
	 * Public constructor
	 * @param mainactivity Hosting activity so it can reference class fields
	 * @param activity activity to attach to
	 * @param drawerLayout DrawerLayout to attach to
	 * @param drawerImageRes toggle drawable image resource id
	 * @param openDescRes open drawer description resource id
	 * @param closeDescRes close drawer description resource id
	 */
	DrawerToggle(final mainActivity mainactivity, final Activity activity, final DrawerLayout drawerLayout, final int drawerImageRes, final int openDescRes, final int closeDescRes) {
		// mainActivity passes itself both as the owning activity and as the activity the toggle
		// attaches to.
		super(activity, drawerLayout, drawerImageRes, openDescRes, closeDescRes);
		outer = mainactivity;
	}

	/**
	 * Both overrides only delegate to the superclass and add no behaviour.
	 */
	@Override
	public void onDrawerClosed(final View drawerView) {
		super.onDrawerClosed(drawerView);
	}

	@Override
	public void onDrawerOpened(final View drawerView) {
		super.onDrawerOpened(drawerView);
	}
}
