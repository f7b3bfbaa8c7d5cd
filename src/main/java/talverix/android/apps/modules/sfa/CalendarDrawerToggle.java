/*
 * Keeps the calendar's action bar in step with its navigation drawer. Each super call runs first
 * so the toggle updates its own drawer indicator; the calendar activity is then asked to prepare
 * its menu again.
 */
package talverix.android.apps.modules.sfa;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle of the calendar. Opening or closing the drawer rebuilds the options menu.
 */
class CalendarDrawerToggle extends ActionBarDrawerToggle {

	final CalendarActivity calendarActivity;

	/**
	 * Two activities are passed: the toggle itself is built on activity, while the menu calls go
	 * to calendarActivity.
	 */
	CalendarDrawerToggle(CalendarActivity calendarActivity, Activity activity, DrawerLayout drawerLayout,
			int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.calendarActivity = calendarActivity;
	}

	@Override
	public void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
		calendarActivity.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		calendarActivity.invalidateOptionsMenu();
	}
}
