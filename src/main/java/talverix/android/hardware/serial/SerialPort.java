/*
 * Process-wide serial connection, opened lazily from the first row of core_serial_display and
 * cached in a static field by getInstance. release closes and clears it, so the next getInstance
 * reopens the port with whatever settings are then stored. With no row, getInstance returns null
 * and retries on its next call. The constructor passes path, baud rate and parity to the native
 * open and wraps the returned descriptor in the streams that write uses.
 */
package talverix.android.hardware.serial;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import talverix.android.mainApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort
{

	private static SerialPort instance = null;

	private FileDescriptor fileDescriptor;
	private FileInputStream inputStream;
	private FileOutputStream outputStream;

	public static synchronized SerialPort getInstance(Context context) throws IOException
	{

		if (instance == null)
		{

			mainApplication app = (mainApplication) context.getApplicationContext();

			Cursor cursor = app.getSecondaryDatabase().rawQuery("SELECT * FROM core_serial_display");
			try
			{

			if (cursor.moveToNext())
			{
				String tty = cursor.getString(cursor.getColumnIndexOrThrow("serial_port"));
				int baudrate = cursor.getInt(cursor.getColumnIndexOrThrow("serial_baudrate"));
				int parity = cursor.getInt(cursor.getColumnIndexOrThrow("serial_bit_parity"));

				// flags is always 0 from this call.
				instance = new SerialPort(new File(tty), baudrate, parity, 0);
			}
			}
			finally
			{
			cursor.close();
			}

		}

		return instance;
	}

	public void write(String text) throws IOException
	{
		if (outputStream != null)
		{
			// Text is encoded with the platform default charset.
			outputStream.write(text.getBytes());
			outputStream.flush();
		}
	}

	public static synchronized void release()
	{
		if (instance != null)
		{
			instance.close();
			instance = null;
		}
		
	}

	private SerialPort(File device, int baudrate, int parity, int flags) throws IOException
	{
		// Without read or write access, a root shell runs chmod 666 on the device node; a non-zero
		// su exit or still-missing access throws SecurityException, and instance stays null.
		if (!device.canRead() || !device.canWrite())
		{
			// Missing read/write permission
			try
			{
				java.lang.Process su;
				su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				if ((su.waitFor() != 0) || !device.canRead() || !device.canWrite())
				{
					throw new SecurityException();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new SecurityException();
			}
		}

		fileDescriptor = open(device.getAbsolutePath(), baudrate, parity, flags);
		if (fileDescriptor == null)
		{
			Log.e("SerialPort", "native open returns null");
			throw new IOException();
		}
		inputStream = new FileInputStream(fileDescriptor);
		outputStream = new FileOutputStream(fileDescriptor);
	}

	// JNI
	private native static FileDescriptor open(String path, int baudrate, int parity, int flags);

	public native void close();

	static
	{
		// Runs when the class initializes, before any native open or close.
		System.loadLibrary("serial_port");
	}
}
