/*
 * Adds guided checkout tours on top of the checkout cart and remembers in shared preferences which
 * tours have already run. onCreate starts action 0 on the first launch only. The options menu
 * starts action 1 on demand. Menu preparation starts action 3 or 4 once after payment completes.
 * startSyncForAction chooses the wide or narrow tour class by display width.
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
import talverix.android.apps.modules.pos.cart.checkouttour.CheckoutTour;
import talverix.android.apps.modules.pos.cart.checkouttour.CheckoutTourBasic;
import talverix.android.apps.modules.pos.cart.checkouttour.CheckoutTourExtended;
import talverix.android.apps.util.SystemInfo;

/**
 * For demo purpose only, uses shared preference to decide whether or not to
 * execute the demo.
 */
public class CartCheckOutActivity extends CartCheckoutActivity {

	private SharedPreferences prefs = null;
	private boolean payDone;
	private CheckoutTour checkoutView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// The flag is read before super.onCreate and written right after it, so action 0 starts
		// only on the first launch; later launches find true.
		boolean done = prefs.getBoolean(getString(R.string.demoCartCheckOut_done), false);

		super.onCreate(savedInstanceState);

		if (!done) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.demoCartCheckOut_done), true);
			// commit writes synchronously, so the flag is stored before the tour starts.
			editor.commit();
			startSyncForAction(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// menu option that shows the demo again
		menu.add(Menu.NONE, 25, Menu.NONE, DICConfig.getLabel("demo_menu_show")).setIcon(
				R.drawable.ic_menu_ticket_mail).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		menu.findItem(25).setVisible(true);

		// Read on every menu preparation. Once payment completes with the flag false, the flag is
		// set to true before the tour starts, so a later menu invalidation skips the payment tour.
		payDone = prefs.getBoolean(getString(R.string.demoCartCheckOutPay_done), false);

		// the last condition ensures the payment demo is run only once
		if (isPaymentComplete() && !payDone) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.demoCartCheckOutPay_done), true);
			editor.commit();
			// Uses the same 600 threshold as startSyncForAction: wider displays get action 3,
			// narrower ones action 4.
			if (SystemInfo.isDisplayWidthGreaterThan((WindowManager) getSystemService(Context.WINDOW_SERVICE), 600))
				startSyncForAction(3);
			else
				startSyncForAction(4);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass result is ignored; only item 25 returns true, and any other id returns
		// false.
		super.onOptionsItemSelected(item);

		try {

			switch (item.getItemId()) {
			case 25:
				startSyncForAction(1);
				return true;
			}

		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "handling option " + item.getItemId(), e, false);
		}
		return false;
	}

	/**
	 * Creates the proper demo object for the layout being used
	 * 
	 * @param action
	 */
	private void startSyncForAction(int action) {

		final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// A display width above 600 selects CheckoutTourExtended, otherwise CheckoutTourBasic; the
		// tour is built with the given action and kept in checkoutView.
		if (SystemInfo.isDisplayWidthGreaterThan(windowManager, 600))
			checkoutView = new CheckoutTourExtended(this, action);
		else
			checkoutView = new CheckoutTourBasic(this, action);
	}
}
