/*
 * Lists the Bluetooth devices found by a discovery that starts when the dialog is built, one row
 * per address. A broadcast receiver adds each newly found device and retitles the dialog when
 * discovery ends. The address list and the row adapter grow together, so a row's position picks
 * its address. Choosing a row stops discovery, passes the address to the hosting activity and
 * closes the dialog. Destroying the dialog stops discovery and unregisters the receiver.
 */
package talverix.android.hardware.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Discovers the Bluetooth devices in range; choosing one connects to it, as request 1 of the
 * device list.
 */
public class BluetoothScanDialog extends DialogFragment
{
	/**
	 * Addresses in row order, also used to drop devices reported more than once.
	 */
	private final ArrayList<String>	addresses	= new ArrayList<String>();
	private ArrayAdapter<String>	devices;
	private BluetoothAdapter		bluetoothAdapter;
	private AlertDialog				dialog;

	public static BluetoothScanDialog newInstance()
	{
		return new BluetoothScanDialog();
	}

	private final BroadcastReceiver	receiver	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Discovery can report one device several times, so a known address is ignored.
				if (device != null && !addresses.contains(device.getAddress()))
				{
					addresses.add(device.getAddress());
					// Added in the same step as the address so that row positions and address
					// indices stay aligned.
					devices.add(device.getName() + "\n" + device.getAddress());
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()))
			{
				if (dialog != null)
				{
					dialog.setTitle(addresses.isEmpty() ? "No devices found" : "Select a device");
				}
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		devices = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView list = new ListView(getActivity());
		list.setAdapter(devices);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (bluetoothAdapter != null)
				{
					bluetoothAdapter.cancelDiscovery();
				}
				Intent data = new Intent();
				// The clicked position indexes the address list, which runs parallel to the rows.
				data.putExtra(DeviceListFragment.EXTRA_DEVICE_ADDRESS, addresses.get(position));
				((BluetoothActivity) getActivity()).forwardActivityResult(1, Activity.RESULT_OK, data);
				dismiss();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before discovery starts so that no found device is missed.
		getActivity().registerReceiver(receiver, filter);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null)
		{
			// A discovery already running is cancelled and started again, so this dialog receives
			// the whole scan.
			if (bluetoothAdapter.isDiscovering())
			{
				bluetoothAdapter.cancelDiscovery();
			}
			bluetoothAdapter.startDiscovery();
		}

		dialog = new AlertDialog.Builder(getActivity()).setTitle("Scanning for devices...").setView(list)
				.setNegativeButton(android.R.string.cancel, null).create();
		return dialog;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Discovery is stopped here too, for a dialog closed without a choice.
		if (bluetoothAdapter != null)
		{
			bluetoothAdapter.cancelDiscovery();
		}
		try
		{
			getActivity().unregisterReceiver(receiver);
		}
		catch (IllegalArgumentException e)
		{
			// never registered
		}
	}
}
