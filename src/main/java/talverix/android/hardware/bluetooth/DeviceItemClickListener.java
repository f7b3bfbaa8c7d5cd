package talverix.android.hardware.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a paired device opens the dialog that saves it, with its type, in the saved devices.
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener
{
	private final DeviceListFragment	fragment;

	DeviceItemClickListener(DeviceListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
		new DeviceItem(fragment.activity, device).showEditDialog(fragment.activity, fragment.database, fragment.cursorAdapter, false);
	}
}
