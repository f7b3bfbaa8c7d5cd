/*
 * A bound service whose Messenger accepts requests; a message with what 1024 makes it connect to
 * the saved default device. connectDefaultDevice reads the row with bt_is_default = 1 and finds
 * the bonded device with that address. It connects through the application's shared
 * BluetoothConnectionManager if no connection exists yet, then registers an observer for the saved
 * device type. If there is no default row or no bonded match, nothing happens, and any exception
 * is printed, not thrown.
 */
package talverix.android.hardware.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import talverix.android.hardware.bluetooth.observer.DeviceClass;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.mainApplication;

import java.lang.ref.WeakReference;

public class BluetoothService extends Service
{
	final Messenger			messenger	= new Messenger(new ServiceHandler(this));

	/**
	 * Holds the service weakly, so pending messages do not keep a destroyed service reachable; a
	 * cleared reference drops the request.
	 */
	static class ServiceHandler extends Handler
	{
		private final WeakReference	serviceRef;

		public ServiceHandler(BluetoothService service)
		{
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// Connect to the default device.
			case 1024:
				// The raw WeakReference returns Object, hence the cast.
				BluetoothService s = (BluetoothService) serviceRef.get();
				if(s != null)
				{
					s.connectDefaultDevice();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	public void connectDefaultDevice()
	{
		try
		{
			DatabaseManager manager = DatabaseManager.getCoreInstance((mainApplication) getApplication());
			Cursor cursor = manager.rawQuery(" SELECT bt_address, bt_type FROM core_bluetooth_devices WHERE bt_is_default = 1 ");
			// The finally block closes the cursor on every path inside, including an early break
			// or exception.
			try
			{
			// Only the first default row is used.
			if (cursor.moveToNext())
			{
				String address = cursor.getString(cursor.getColumnIndexOrThrow("bt_address"));

				BluetoothConnectionManager bluetoothHelper = ((mainApplication) getApplicationContext()).getBluetoothHelper();
				for(BluetoothDevice aux: bluetoothHelper.getBluetoothAdapter().getBondedDevices())
				{
					if(aux.getAddress().equals(address))
					{
						// An existing connection is kept, but the type observer is still added
						// below.
						if (!bluetoothHelper.isConnected())
						{
							bluetoothHelper.connect(aux);
						}
						DeviceMessageHandler messageHandler = bluetoothHelper.getMessageHandler();
						if (messageHandler != null)
						{
							// bt_type is mapped to a DeviceClass, whose observer is created with
							// this service as context.
							messageHandler.addListener(DeviceClass.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow("bt_type"))).createObserver(this));
						}
						break;
					}
				}
			}
			} finally
			{
				cursor.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
