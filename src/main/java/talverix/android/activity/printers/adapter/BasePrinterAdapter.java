/*
 * Shows a list of Printer objects as rows, one per position. Each row has a connection-type icon,
 * a name, an address line and, for the default printer, a star. Subclasses fill the shared
 * printers list and decide what onDataChanged does. getCount, getItem and getView all index into
 * that one list, so it must not change between counting rows and drawing them. getView builds a
 * row's widgets only when no view is passed in, keeps them in a ViewHolder on the view's tag, and
 * then fills them according to the printer's concrete type.
 */
package talverix.android.activity.printers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talverix.android.activity.printers.model.BluetoothPrinter;
import talverix.android.activity.printers.model.Printer;
import talverix.android.activity.printers.model.UsbPrinter;
import talverix.android.activity.printers.model.WifiPrinter;
import talverix.android.market.R;

import java.util.ArrayList;

public abstract class BasePrinterAdapter extends BaseAdapter {
	/**
	 * Raw list read by position; every element is cast to Printer, so anything else stored here
	 * throws ClassCastException when it is fetched or drawn.
	 */
	protected ArrayList printers = new ArrayList();
	/**
	 * Used only to build widgets and read string resources in getView.
	 */
	private Context context;
	
	public BasePrinterAdapter(Context context) {
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
        return getPrinter(position);
    }
	
	public Printer getPrinter(int position) {
        return (Printer) printers.get(position);
    }
	
    @Override
	public int getCount() {
		return printers.size();
	}
	
	@Override
	public boolean isEmpty(){
		return getCount() == 0;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	/**
	 * Called by the save listeners after a printer has been written to the database.
	 */
	public abstract void onDataChanged();
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;
		// A recycled view is cast straight to LinearLayout and its tag to ViewHolder, so only
		// views made by this method may be passed back in.
		LinearLayout layout = (LinearLayout) v;
		Printer o = (Printer) printers.get(position);
		if (layout == null) {
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Centres the icons vertically against the two-line name block.
			lparams.gravity = Gravity.CENTER_VERTICAL;

				layout = new LinearLayout(context);
				ViewHolder 	holder = new ViewHolder();
				holder.typeIcon = new ImageView(context);
				holder.starIcon = new ImageView(context);
				holder.nameText = new TextView(context);
				holder.addressText = new TextView(context);
				holder.portText = new TextView(context);
				holder.nextText = new TextView(context);
				holder.queueText = new TextView(context);
				holder.nameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				holder.queueText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				holder.nextText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				LinearLayout names = new LinearLayout(context);
				names.setOrientation(LinearLayout.VERTICAL);
				names.setGravity(Gravity.CENTER_VERTICAL);
				names.setPadding(10, 2,2,2);
				names.addView(holder.nameText);
				LinearLayout addressPort = new LinearLayout(context);
				addressPort.setOrientation(LinearLayout.HORIZONTAL);
				addressPort.addView(holder.addressText);
				addressPort.addView(holder.portText);
				addressPort.addView(holder.nextText);
				names.addView(addressPort);
				LinearLayout queueLayout = new LinearLayout(context);
				queueLayout.setOrientation(LinearLayout.HORIZONTAL);
				queueLayout.setPadding(2, 2, 2, 2);
				queueLayout.setGravity(Gravity.RIGHT);
				queueLayout.addView(holder.queueText);
				queueLayout.addView(holder.starIcon, lparams);
				layout.addView(holder.typeIcon, lparams);
				layout.addView(names, LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The queue block fills the rest of the row and right-aligns its content, so the
				// queue text and star sit at the right edge.
				layout.addView(queueLayout, LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				v=layout;
				// With the holder on the tag, a recycled row skips building the widget tree again.
				v.setTag(holder);
		}
		ViewHolder 	holder = (ViewHolder) v.getTag();
		

			if (o.isDefault()) {
				holder.starIcon.setImageResource(R.drawable.ic_action_grade);
			} else {
				// Resource 0 clears the star, so a row recycled from a default printer does not
				// keep it.
				holder.starIcon.setImageResource(0);
			}
		String destination = (o).getName();
		if (o instanceof WifiPrinter) {
			holder.typeIcon.setImageResource(R.drawable.ic_device_signal_wifi_4_bar);
			WifiPrinter wifiPrinter = (WifiPrinter) o;
			String address = String.valueOf(wifiPrinter.getHost());
			int port = wifiPrinter.getPort();
			holder.nameText.setText(destination);
			holder.addressText.setText(address);
			String portStr = String.valueOf(port);
			holder.queueText.setText(wifiPrinter.getNext());
			holder.portText.setText((portStr == null || portStr.length() == 0) ? "" : " - " + portStr);
			String queueName = ((WifiPrinter) o).getQueue();
						
			// A null or empty queue adds nothing; queue lp appends " - lp" after the port.
			holder.nextText.setText((queueName == null || queueName.length() == 0) ? "" : " - " + queueName);
		} else if (o instanceof UsbPrinter) {
			holder.typeIcon.setImageResource(R.drawable.ic_device_usb);
			UsbPrinter usbPrinter = (UsbPrinter) o;
			String address = String.valueOf(usbPrinter.getVendorId());
			int port = usbPrinter.getProductId();
			// Rows loaded without a vendor name show the numeric ids, for example the vendor label
			// with 1208 and the product label with 514.
			if (((UsbPrinter) o).getVendor() == null) {
				holder.nameText.setText(destination);
				holder.addressText.setText(context.getString(R.string.menu_printer_vendor) + " " + address + " - ");
				holder.portText.setText(context.getString(R.string.menu_printer_product) + " " + String.valueOf(port));
			} else {
				holder.nameText.setText(o.getName());
				// A vendor equal to the localized unknown text is treated like a missing vendor,
				// so the ids are shown here as well.
				if (((UsbPrinter) o).getVendor().equals(context.getString(R.string.menu_printer_unknown))) {
					holder.addressText.setText(context.getString(R.string.menu_printer_vendor) + " " + ((UsbPrinter) o).getVendorId()
							+ " - ");
					holder.portText.setText(context.getString(R.string.menu_printer_product) + " " + ((UsbPrinter) o).getProductId());
				} else {
					holder.addressText.setText(((UsbPrinter) o).getVendor() + "  ");
					holder.portText.setText(((UsbPrinter) o).getProduct());
				}
			}
		} else if (o instanceof BluetoothPrinter) {
			holder.typeIcon.setImageResource(R.drawable.ic_device_bluetooth);
			BluetoothPrinter bluetoothPrinter = (BluetoothPrinter) o;
			String address = String.valueOf(bluetoothPrinter.getAddress());
			holder.nameText.setText(destination);
			holder.addressText.setText(address);
		}

		return v;
	}
	
	
	class ViewHolder {
		public ImageView typeIcon;
		public ImageView starIcon;
		public TextView nameText;
		public TextView addressText;
		public TextView portText;
		public TextView nextText;
		public TextView queueText;
	}
}
