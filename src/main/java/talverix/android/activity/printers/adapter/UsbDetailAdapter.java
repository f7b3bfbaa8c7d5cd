/*
 * Shows each USB printer as a two-column detail block: a column of fixed labels (Path, Vendor,
 * Product, Class) beside a column holding the printer's values. The rows line up only by order.
 * The nth label and the nth value must therefore be added at the same position and keep the same
 * single-line text size. Every call to getView builds a new view tree and ignores the recycled
 * view passed in.
 */
package talverix.android.activity.printers.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.activity.printers.model.UsbPrinter;
import talverix.android.apps.R;

public class UsbDetailAdapter extends PrinterAdapter {

	private Context viewContext;
	
	public UsbDetailAdapter(Context context) {
		super(context);
		// Kept in its own field because the base class's context is private; this class uses it to
		// build views and read dimensions.
		viewContext = context;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The cast is unchecked, so every entry in this adapter must be a UsbPrinter.
		UsbPrinter printer = (UsbPrinter) printers.get(position);
		
		LinearLayout routeLayout = new LinearLayout(viewContext);
		routeLayout.setOrientation(LinearLayout.HORIZONTAL);
		routeLayout.setPadding(10, 10, 0, 10); 
		LinearLayout labels = new LinearLayout(viewContext);
		labels.setOrientation(LinearLayout.VERTICAL);
		TextView typeLabel = new TextView(viewContext);
		typeLabel.setText("Path ");
		// getDimension already returns pixels, so the size is set in pixel units to avoid scaling
		// it a second time.
		typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		// Single-line text keeps each row one line high in both columns, which is what keeps every
		// label level with its value.
		typeLabel.setSingleLine();
		TextView vendorIdLabel = new TextView(viewContext);
		vendorIdLabel.setText("Vendor  ");
		vendorIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		vendorIdLabel.setSingleLine();
		TextView productIdLabel = new TextView(viewContext);
		productIdLabel.setText("Product   ");
		productIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		productIdLabel.setSingleLine();
		TextView classLabel = new TextView(viewContext);
		classLabel.setText("Class  ");
		classLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		classLabel.setSingleLine();
		LinearLayout textViews = new LinearLayout(viewContext);
		textViews.setOrientation(LinearLayout.VERTICAL);
		TextView path = new TextView(viewContext);
		path.setText(printer.getPath());
		path.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		path.setSingleLine();
		TextView vendor = new TextView(viewContext);
		// Printers loaded from a cursor without names have a null vendor and product, so those
		// value rows show blank.
		vendor.setText(printer.getVendor());
		vendor.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		vendor.setSingleLine();
		TextView product = new TextView(viewContext);
		product.setText(printer.getProduct());
		product.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		product.setSingleLine();
		TextView _class = new TextView(viewContext);
		_class.setText(printer.getPrinterClass());
		_class.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.text_size_16));
		_class.setSingleLine();
		labels.addView(typeLabel);
		labels.addView(vendorIdLabel);
		labels.addView(productIdLabel);
		labels.addView(classLabel);
		textViews.addView(path);
		textViews.addView(vendor);
		textViews.addView(product);
		textViews.addView(_class);
		routeLayout.addView(labels);
		routeLayout.addView(textViews);
		return routeLayout;
	}
}
