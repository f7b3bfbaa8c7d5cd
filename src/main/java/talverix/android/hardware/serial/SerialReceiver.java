/*
 * Broadcast entry to the shared SerialPort: ACTION_WRITE sends the EXTA_TEXT extra through the
 * port, and ACTION_CLOSE releases it. Both first call getInstance, which opens the port from the
 * stored settings; with no stored row, nothing happens.
 */
package talverix.android.hardware.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SerialReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			SerialPort serialPort = SerialPort.getInstance(context);

			if (serialPort != null)
			{

				if ("talverix.android.hardware.serial.ACTION_WRITE".equals(intent.getAction()))
				{
					if (intent.hasExtra("talverix.android.hardware.serial.EXTA_TEXT"))
					{
						SerialPort.getInstance(context).write(intent.getStringExtra("talverix.android.hardware.serial.EXTA_TEXT"));
					}

				}
				else if ("talverix.android.hardware.serial.ACTION_CLOSE".equals(intent.getAction()))
				{
					SerialPort.getInstance(context);
					SerialPort.release();
				}
			}
		}
		catch (Exception e)
		{
			// Failures opening or writing the port are only printed as a stack trace.
			e.printStackTrace();
		}
	}
}
