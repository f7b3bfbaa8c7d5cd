/*
 * Handles taps in the menu list: submenus and back entries swap the adapter's contents in place,
 * while form and report entries start another activity. Form entries open WMSFormActivity with
 * name, type and code as extras; report entries open an activity named by class string through
 * IntentFactory, passing the database and code. Command types 'C' and 'P' reach the final branch
 * and only show a toast.
 */
package talverix.android.apps.modules.wms.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.wms.form.WMSFormActivity;

import java.util.ArrayList;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final WMSMenuActivity activity;

	MenuItemClickListener(WMSMenuActivity activity) {
		this.activity = activity;
	}

	//  on menu click
	@SuppressWarnings({"unchecked"})
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		MenuItem2 selectedItem = (MenuItem2) parent.getItemAtPosition(position);

		// Refills the same list with the submenu's children, whose first entry is the back entry
		// for any non-root menu.
		if (selectedItem.hasChildren()) {
			ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();

			adapter.clear();

			for (MenuItem2 child: (ArrayList<MenuItem2>) selectedItem.getChildren()) {
				adapter.add(child);
			}

		} else if (selectedItem.isBack()) {
			ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();

			adapter.clear();

			for (MenuItem2 child: (ArrayList<MenuItem2>) selectedItem.getParent().getChildren()) {
				adapter.add(child);
			}

		} else if (selectedItem.isForm()) {
			try {
				Intent intent = new Intent(this.activity, WMSFormActivity.class);
				intent.putExtra("command_name", selectedItem.getName());
				// type is an int holding the character code, e.g. 'F' is sent as 70.
				intent.putExtra("command_type", selectedItem.getType());
				intent.putExtra("command_code", selectedItem.getCode());
				this.activity.startActivity(intent);

			} catch (ActivityNotFoundException ex) {
				LogUtils.showErrorDialog(this.activity, "Error starting form "+selectedItem, ex, false);
			}

		} else if (selectedItem.isReport()) {
			try {
				Intent intent = IntentFactory.createIntent((Context) this.activity, "talverix.android.activity.soap.SOAPOBJFormActivity");
				intent.putExtra("dbms",   DbmsProvider.getDbms(this.activity));
				intent.putExtra("code", selectedItem.getCode());

				this.activity.startActivity(intent);

			} catch (ActivityNotFoundException ex) {
				LogUtils.showErrorDialog(this.activity, "Error starting object "+selectedItem, ex, false);
			}

		} else {
			Toast.makeText(this.activity, "Unssuported command type "+selectedItem.getType(), Toast.LENGTH_LONG).show();
		}

	}
}
