/*
 * Adds a showcase tutorial to the standard cart. It runs once automatically after the cart layout
 * is first displayed, tracked by a shared-preferences flag, and again whenever menu item 1018 is
 * chosen. __doDemo builds the full or standard showcase depending on display width.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.tutorial.steps.BaseShowcase;
import talverix.android.apps.modules.pos.cart.tutorial.steps.FullCartShowcase;
import talverix.android.apps.modules.pos.cart.tutorial.steps.StandardCartShowcase;
import talverix.android.apps.util.SystemInfo;

/**
 * Android's regular cart style
 */
public class StandardStyleCartActivity extends StandardCartActivity {

	private SharedPreferences m_shared;
	private BaseShowcase m_showcasev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void __displayCartViewLayout(boolean do_reload) {

		// The superclass displays the layout first, so the showcase is created after the cart
		// views are in place.
		super.__displayCartViewLayout(do_reload);

		m_shared = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Checked on every layout display, reloads included; the flag is set to true before
		// __doDemo is called, so only the first display runs the demo automatically.
		boolean done = m_shared.getBoolean(getString(R.string.demoStandardStyle_done), false);
		// run the demo
		if (!done) {
			// commit writes synchronously, so the flag is already stored if the demo fails or the
			// activity is closed.
			SharedPreferences.Editor editor = m_shared.edit();
			editor.putBoolean(getString(R.string.demoStandardStyle_done), true);
			editor.commit();
			__doDemo();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// menu option that shows the demo again
		menu.add(Menu.NONE, 1018, Menu.NONE, DICConfig.getLabel("demo_menu_show"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass result is not used; true is returned only when item 1018 was chosen.
		super.onOptionsItemSelected(item);
		boolean result = false;

		try {

			switch (item.getItemId()) {
			case 1018:
				__doDemo();
				result = true;
				break;
			}

		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "handling option " + item.getItemId(), e, false);
		}
		return result;
	}

	/**
	 * Creates the proper demo object for the layout being used
	 */
	private void __doDemo() {
		final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Displays wider than 600 get FullCartShowcase, all others get StandardCartShowcase.
		if (SystemInfo.isDisplayWidthGreaterThan(windowManager, 600))
			m_showcasev = new FullCartShowcase(this);
		else
			m_showcasev = new StandardCartShowcase(this);
	}
}
