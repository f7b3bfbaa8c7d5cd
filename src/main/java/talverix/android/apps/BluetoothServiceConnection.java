/*
 * Holds the activity's link to a bound, messenger-based service. On connect it stores a Messenger
 * over the binder in the activity, sets the activity's bound flag and sends one message with what
 * code 1024. On disconnect it clears both fields.
 */
package talverix.android.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class BluetoothServiceConnection implements ServiceConnection
{
	final MainActivityBase activity;
	BluetoothServiceConnection(MainActivityBase activity)
	{
		this.activity=activity;
	}
	@Override public void onServiceConnected(ComponentName className,IBinder service)
	{
		activity.mBluetoothMessenger=new Messenger(service);
		activity.mBluetoothBound=true;
		// The message has no replyTo, so the service gets no messenger to answer on.
		Message msg=Message.obtain(null,1024,0,0);
		try
		{
			activity.mBluetoothMessenger.send(msg);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
		}
	}

	@Override public void onServiceDisconnected(ComponentName className)
	{
		activity.mBluetoothMessenger=null;
		activity.mBluetoothBound=false;
	}
}
