/*
 * Main menu activity that takes the base option list, swaps the audit entry for an AuditMenuItem,
 * and adds a settings item to the options menu that opens SettingsActivity.
 */
package talverix.android.apps;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.pos.cash.CashActivity;

import java.util.ArrayList;

/**
 * Main menu
 */
public class AppsMainActivity extends MainActivityBase {

	private static final int ID_MENU_SETTINGS = 1001;

	@Override
	protected ArrayList __getOptions() {

		ArrayList result = super.__getOptions();


		// Only the first option whose view id is the audit button is replaced; the loop stops
		// there, and the list is returned unchanged if none matches.
		for(int i=0; i<result.size(); i++)
			if(((MenuOption) result.get(i)).getViewId() == R.id.main_audit_button) {
				result.set(i, new AuditMenuItem(this, "menu_pos_audit", R.id.main_audit_button, DICConfig.getLabel("menu_activity_cashaudit"), R.drawable.ic_button_activity_cash, 0, new Intent(this, CashActivity.class)));
				break;
			}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(Menu.NONE, ID_MENU_SETTINGS, Menu.NONE, DICConfig.getLabel("menu_activity_settings"))
                .setIcon(R.drawable.ic_menu_setup).setVisible(true).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // The base handler runs first for every item but its result is ignored; only the settings
        // item returns true here.
        super.onOptionsItemSelected(item);

		if(item.getItemId() == ID_MENU_SETTINGS) {

			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);

            return true;
		}

        return false;
	}

    protected boolean __ensureAPKVersionIsCorrect(Context context, int programVersionCode) {
        return true;
    }

}
