package talverix.android.hardware.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import talverix.android.log.LogUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one RFCOMM (serial port profile) connection to a Bluetooth device: a thread connects,
 * another reads. Everything that happens is sent to the DeviceMessageHandler, which passes it to
 * the observers: 1 state change (arg1), 2 bytes read (obj, arg1 the count), 3 a line read (obj,
 * without its line end), 4 the device name ("device_name"), 5 a message for the user ("toast").
 * There is one connection per process, so its state, name and address are static.
 */
public class BluetoothConnectionManager
{
	public static final int		STATE_NONE			= 0;
	public static final int		STATE_CONNECTING	= 2;
	public static final int		STATE_CONNECTED		= 3;

	public static final int		MESSAGE_STATE_CHANGE	= 1;
	public static final int		MESSAGE_READ			= 2;
	public static final int		MESSAGE_READ_LINE		= 3;
	public static final int		MESSAGE_DEVICE_NAME		= 4;
	public static final int		MESSAGE_TOAST			= 5;

	public static final String	DEVICE_NAME			= "device_name";
	public static final String	TOAST				= "toast";

	/** The serial port profile */
	private static final UUID	SPP_UUID			= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static int			state				= STATE_NONE;
	private static String		deviceName			= null;
	private static String		deviceAddress		= null;

	private final BluetoothAdapter		adapter;
	private final DeviceMessageHandler	messageHandler;
	private ConnectThread				connectThread;
	private ConnectedThread				connectedThread;

	public BluetoothConnectionManager()
	{
		adapter = BluetoothAdapter.getDefaultAdapter();
		messageHandler = new DeviceMessageHandler();
	}

	public static synchronized int getState()
	{
		return state;
	}

	public static synchronized String getDeviceName()
	{
		return deviceName;
	}

	public static synchronized String getDeviceAddress()
	{
		return deviceAddress;
	}

	public BluetoothAdapter getBluetoothAdapter()
	{
		return adapter;
	}

	public DeviceMessageHandler getMessageHandler()
	{
		return messageHandler;
	}

	public boolean isConnected()
	{
		return getState() == STATE_CONNECTED;
	}

	private void setState(int newState)
	{
		synchronized (BluetoothConnectionManager.class)
		{
			state = newState;
			if (newState == STATE_NONE)
			{
				deviceName = null;
				deviceAddress = null;
			}
		}
		messageHandler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
	}

	/**
	 * Drops the current connection, if any, and connects to the device.
	 */
	public synchronized void connect(BluetoothDevice device)
	{
		cancelThreads();
		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
	{
		connectThread = null;
		if (connectedThread != null)
		{
			connectedThread.cancel();
		}
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();

		synchronized (BluetoothConnectionManager.class)
		{
			deviceName = device.getName();
			deviceAddress = device.getAddress();
		}
		Message msg = messageHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, device.getName());
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	/**
	 * Closes the connection; the observers stay.
	 */
	public synchronized void disconnect()
	{
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Closes the connection and tells every added observer that it is closed.
	 */
	public synchronized void stopService()
	{
		disconnect();
		messageHandler.removeAllListeners();
	}

	/**
	 * Sends the bytes to the connected device; nothing is sent while not connected.
	 */
	public void write(byte[] out)
	{
		ConnectedThread thread;
		synchronized (this)
		{
			if (getState() != STATE_CONNECTED)
			{
				return;
			}
			thread = connectedThread;
		}
		thread.write(out);
	}

	private void cancelThreads()
	{
		if (connectThread != null)
		{
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null)
		{
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	private void sendToast(String text)
	{
		Message msg = messageHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, text);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	private synchronized void connectionFailed(ConnectThread thread)
	{
		// A connect that was replaced or cancelled in the meantime reports nothing.
		if (connectThread == thread)
		{
			connectThread = null;
			sendToast("Unable to connect device");
			setState(STATE_NONE);
		}
	}

	private synchronized void connectionLost(ConnectedThread thread)
	{
		if (connectedThread == thread)
		{
			connectedThread = null;
			sendToast("Device connection was lost");
			setState(STATE_NONE);
		}
	}

	/**
	 * Opens the socket to the device; connect blocks until it succeeds or fails.
	 */
	private class ConnectThread extends Thread
	{
		private final BluetoothDevice	device;
		private BluetoothSocket			socket;
		private volatile boolean		cancelled;

		ConnectThread(BluetoothDevice device)
		{
			super("BluetoothConnect");
			this.device = device;
		}

		@Override
		public void run()
		{
			try
			{
				synchronized (this)
				{
					if (cancelled)
					{
						return;
					}
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				}
				// Discovery slows a connection down, so it is stopped first.
				if (adapter != null)
				{
					adapter.cancelDiscovery();
				}
				socket.connect();
			}
			catch (Exception e)
			{
				LogUtils2.log("W", this, "connect", "Connection to " + device.getAddress() + " failed", e);
				close();
				connectionFailed(this);
				return;
			}
			synchronized (BluetoothConnectionManager.this)
			{
				if (cancelled)
				{
					close();
					return;
				}
				connected(socket, device);
			}
		}

		private synchronized void close()
		{
			try
			{
				if (socket != null)
				{
					socket.close();
				}
			}
			catch (IOException e)
			{
			}
		}

		void cancel()
		{
			cancelled = true;
			close();
		}
	}

	/**
	 * Reads the connected socket until it closes, sending each chunk read, and each line.
	 */
	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket	socket;
		private InputStream				in;
		private OutputStream			out;

		ConnectedThread(BluetoothSocket socket)
		{
			super("BluetoothConnected");
			this.socket = socket;
			try
			{
				in = socket.getInputStream();
				out = socket.getOutputStream();
			}
			catch (IOException e)
			{
				LogUtils2.log("W", this, "ConnectedThread", "No socket streams", e);
			}
		}

		@Override
		public void run()
		{
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			try
			{
				int n;
				while ((n = in.read(buffer)) != -1)
				{
					if (n == 0)
					{
						continue;
					}
					byte[] chunk = new byte[n];
					System.arraycopy(buffer, 0, chunk, 0, n);
					messageHandler.obtainMessage(MESSAGE_READ, n, -1, chunk).sendToTarget();
					for (int i = 0; i < n; i++)
					{
						if (chunk[i] == '\n' || chunk[i] == '\r')
						{
							if (line.size() > 0)
							{
								messageHandler.obtainMessage(MESSAGE_READ_LINE, line.size(), -1, line.toByteArray()).sendToTarget();
								line.reset();
							}
						}
						else
						{
							line.write(chunk[i]);
						}
					}
				}
			}
			catch (Exception e)
			{
				LogUtils2.log("W", this, "read", "Connection closed", e);
			}
			connectionLost(this);
		}

		void write(byte[] bytes)
		{
			try
			{
				out.write(bytes);
				out.flush();
			}
			catch (Exception e)
			{
				LogUtils2.log("W", this, "write", "Write failed", e);
			}
		}

		void cancel()
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
