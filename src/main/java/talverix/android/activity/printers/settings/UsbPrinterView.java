/*
 * Builds a vertical form of five labelled single-line fields for a USB printer: name, path, class,
 * vendor and product. bind fills them, stores the numeric vendor and product ids, which no field
 * shows, and disables every field but the name. The getters then return the current field text or
 * the stored ids.
 */
package talverix.android.activity.printers.settings;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

public class UsbPrinterView extends LinearLayout {

	private Context ctx;
	/**
	 * Both ids stay 0 until bind is called.
	 */
	private int vendorId;
	private int productId;

	private EditText usbPathField;
	private EditText usbNameField;
	private EditText usbClassField;
	private EditText vendorField;
	private EditText productField;

	public UsbPrinterView(Context context) {
		super(context);

		this.ctx = context;
		setOrientation(LinearLayout.VERTICAL);

		TextView pathTv = new TextView(ctx);
		TextView classTv = new TextView(ctx);
		TextView nameTv = new TextView(ctx);
		TextView vendorTv = new TextView(ctx);
		TextView productTv = new TextView(ctx);

		// These two labels are fixed text, while the other three come from string resources.
		pathTv.setText("Path");
		classTv.setText("Class");
		nameTv.setText(R.string.menu_printer_name);
		vendorTv.setText(R.string.menu_printer_usb_vendor);
		productTv.setText(R.string.menu_printer_usb_product);

		usbPathField = new EditText(ctx);
		usbNameField = new EditText(ctx);
		usbClassField = new EditText(ctx);
		vendorField = new EditText(ctx);
		productField = new EditText(ctx);

		// The addView order sets the on-screen order: name, path, class, vendor, product.
		addView(nameTv);
		addView(usbNameField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(pathTv);
		addView(usbPathField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(classTv);
		addView(usbClassField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(vendorTv);
		addView(vendorField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(productTv);
		addView(productField, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		usbClassField.setSingleLine();
		usbPathField.setSingleLine();
		usbNameField.setSingleLine();
		productField.setSingleLine();
		vendorField.setSingleLine();

	}

	public void bind(String path, String printerName, String vendor,
			String product, int vendorId, int productId, String usbClass, DatabaseManager dbm) {

		this.usbPathField.setText(path);
		this.usbNameField.setText(printerName);
		this.usbClassField.setText(usbClass);
		this.vendorField.setText(vendor);
		this.productField.setText(product);

		this.vendorId = vendorId;
		this.productId = productId;

		// The name field is left enabled, so it is the only value a user can change after bind.
		usbPathField.setEnabled(false);
		usbClassField.setEnabled(false);
		vendorField.setEnabled(false);
		productField.setEnabled(false);

	}

	/*
	 * Public methods to get the data from the view
	 */

	public String getUsbPath() {
		return usbPathField.getText().toString();
	}

	/**
	 * Returns the name as the user may have edited it, unlike the locked fields.
	 */
	public String getUsbName() {
		return usbNameField.getText().toString();
	}

	public String getVendor() {
		return vendorField.getText().toString();
	}

	public String getProduct() {
		return productField.getText().toString();
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getProductId() {
		return productId;
	}

	public String getUsbClassName() {
		return usbClassField.getText().toString();
	}

}
