/*
 * Passes connection events from the Bluetooth observer into the views of the device list fragment.
 * State changes set the status text and colour and refresh the device label. A reported device
 * name is stored on the fragment, and messages become short toasts over its activity. Each
 * callback returns early when the view or activity it writes to is still null. onDeviceName stores
 * the name even then.
 */
package talverix.android.hardware.bluetooth;

import android.widget.Toast;

import talverix.android.hardware.bluetooth.observer.BluetoothObserver;

/**
 * Shows the connection state, the connected device and the connection's messages on the device
 * list screen.
 */
class DeviceStateListener extends BluetoothObserver
{
	private final DeviceListFragment	fragment;

	DeviceStateListener(DeviceListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onState(int state)
	{
		if (fragment.statusText == null)
		{
			return;
		}
		// Any code other than connected or connecting, including unknown ones, is shown as not
		// connected.
		switch (state)
		{
		case BluetoothConnectionManager.STATE_CONNECTED:
			fragment.statusText.setText("Connected");
			fragment.statusText.setTextColor(DeviceListFragment.COLOR_CONNECTED);
			break;
		case BluetoothConnectionManager.STATE_CONNECTING:
			fragment.statusText.setText("Connecting...");
			fragment.statusText.setTextColor(DeviceListFragment.COLOR_CONNECTING);
			break;
		default:
			fragment.statusText.setText("Not connected");
			fragment.statusText.setTextColor(DeviceListFragment.COLOR_DISCONNECTED);
			break;
		}
		fragment.connectedDeviceText.setText(fragment.getDeviceLabel());
	}

	@Override
	public void onDeviceName(String deviceName)
	{
		// The name is stored before the null check, so a label built later from getDeviceLabel can
		// use it.
		fragment.connectedDeviceName = deviceName;
		if (fragment.connectedDeviceText != null)
		{
			fragment.connectedDeviceText.setText(fragment.getDeviceLabel());
		}
	}

	@Override
	public void onToast(String message)
	{
		if (fragment.activity != null)
		{
			Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
		}
	}
}
