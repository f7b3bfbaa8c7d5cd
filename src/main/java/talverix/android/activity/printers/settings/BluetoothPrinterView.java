/*
 * Builds a vertical form with a label and a single-line text field for a Bluetooth printer's name
 * and MAC address. bind fills both from saved values, and the getters read back the current text.
 */
package talverix.android.activity.printers.settings;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

public class BluetoothPrinterView extends LinearLayout {

	private Context ctx;

	private EditText nameField;

	private EditText macField;

	/*
	 * Public methods to get the data from the view
	 */

	public String getBtName() {
		return nameField.getText().toString();
	}

	/**
	 * Reads the field as shown, which is empty until bind fills it.
	 */
	public String getMac() {
		return macField.getText().toString();
	}

	public BluetoothPrinterView(Context context) {
		super(context);

		this.ctx = context;
		setOrientation(LinearLayout.VERTICAL);

		TextView nameTv = new TextView(ctx);
		TextView macTv = new TextView(ctx);

		nameTv.setText(R.string.menu_printer_name);
		macTv.setText(R.string.menu_printer_bt_mac);

		nameField = new EditText(ctx);
		macField = new EditText(ctx);

		addView(nameTv);
		addView(nameField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(macTv);
		addView(macField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		nameField.setSingleLine();
		macField.setSingleLine();

	}

	public void bind(String name, String mac, DatabaseManager dbm) {

		nameField.setText(name);
		macField.setText(mac);

		// Only the name stays editable after bind, so getMac keeps returning the bound address.
		macField.setEnabled(false);

	}

}
