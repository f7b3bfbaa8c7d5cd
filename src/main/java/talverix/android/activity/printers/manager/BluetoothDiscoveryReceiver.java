/*
 * Handles Bluetooth discovery broadcasts for a BluetoothDiscoveryFragment: each found device is
 * added to the fragment's adapter as a BluetoothPrinter, and the discovery-finished broadcast
 * closes the progress dialog, retitles the action bar, refreshes the adapter and calls the
 * fragment's setUpList.
 */
package talverix.android.activity.printers.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talverix.android.activity.printers.model.BluetoothPrinter;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {
	final BluetoothDiscoveryFragment fragment;
	
	BluetoothDiscoveryReceiver(final BluetoothDiscoveryFragment fragmentIn) {
		fragment = fragmentIn;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			fragment.adapter.add(new BluetoothPrinter(device.getName(), device.getAddress()));
		} else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			fragment.dialog.dismiss();
			fragment.activity.getActionBar().setTitle("Bluetooth devices found");
			
			// Refreshes the list after the last device has been added.
			fragment.adapter.notifyDataSetChanged();
			fragment.setUpList();
		}
	}
}
