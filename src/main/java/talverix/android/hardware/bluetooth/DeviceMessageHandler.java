/*
 * Fans each message received on this Handler out to observers through a java.util.Observable. It
 * keeps one active listener, which setActiveListener replaces, and a list of added listeners that
 * removeAllListeners detaches and closes. The active listener is not in that list, so
 * removeAllListeners leaves it registered.
 */
package talverix.android.hardware.bluetooth;

import android.os.Handler;
import android.os.Message;

import talverix.android.hardware.bluetooth.observer.BluetoothObserver;

import java.util.ArrayList;
import java.util.Observable;

public class DeviceMessageHandler extends Handler
{
	private MessageObservable				observable			= new MessageObservable();
	private BluetoothObserver	activeListener		= null;
	private ArrayList<BluetoothObserver>	listeners			= new ArrayList<BluetoothObserver>();

	@Override
	public void handleMessage(Message msg)
	{
		observable.dispatch(msg);
	}

	public void setActiveListener(BluetoothObserver listener)
	{
		// Detaches the earlier active listener so that only one is ever registered;
		// Observable.addObserver throws on null, so listener must not be null.
		if(activeListener != null)
		{
			observable.deleteObserver(activeListener);
		}
		activeListener = listener;
		observable.addObserver(activeListener);
	}
	
	public void addListener(BluetoothObserver observer)
	{
		// A duplicate is removed and added again, which moves it to the end of listeners.
		if (listeners.contains(observer))
		{
			observable.deleteObserver(observer);
			listeners.remove(observer);
		}
		listeners.add(observer);
		observable.addObserver(observer);
	}
	

	public void removeAllListeners()
	{
		for(BluetoothObserver listener: listeners)
		{
			observable.deleteObserver(listener);
			// Each removed listener is told it is closed before the list is cleared.
			listener.onClosed();
		}
		listeners.clear();
	}

	class MessageObservable extends Observable
	{
		public void dispatch(Object argument)
		{
			// notifyObservers does nothing unless setChanged was called first; observers receive
			// the Message as their argument.
			setChanged();
			notifyObservers(argument);
		}
	}

}
