/*
 * Shows bonded BluetoothDevice items as single-line "name-address" rows, reusing convertView when
 * the list offers one. A device with a null name shows as "null-" followed by its address.
 */
package talverix.android.hardware.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import talverix.android.apps.R;

/**
 * Adapter for Bluetooth devices.
 */
public class DeviceAdapter extends ArrayAdapter
{

	public DeviceAdapter(Context context)
	{
		super(context, android.R.layout.simple_list_item_1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView) convertView;

		if (view == null)
		{
			// Text size is set only when a row is inflated; recycled rows keep it.
			view = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					android.R.layout.simple_list_item_1, null);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));
		}

		BluetoothDevice device = (BluetoothDevice) getItem(position);
		view.setText(device.getName() + "-" + device.getAddress());

		return view;
	}
}
