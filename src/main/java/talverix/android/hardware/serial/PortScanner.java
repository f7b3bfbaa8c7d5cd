package talverix.android.hardware.serial;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the serial device nodes of the system: for each tty driver of type "serial" in
 * /proc/tty/drivers, the nodes under /dev whose path starts with the driver's device prefix.
 */
public class PortScanner
{
	private static final String DRIVERS = "/proc/tty/drivers";

	/**
	 * Returns the device paths found, sorted; none when the driver table cannot be read.
	 */
	public String[] findDevices()
	{
		ArrayList devices = new ArrayList();
		ArrayList prefixes = new ArrayList();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(DRIVERS));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Columns: name, device prefix, major, minor range, type. The name may hold
				// spaces, so the columns are read from the right.
				String[] fields = line.trim().split(" +");
				if (fields.length >= 5 && "serial".equals(fields[fields.length - 1]))
				{
					prefixes.add(fields[fields.length - 4]);
				}
			}
		}
		catch (IOException e)
		{
			Log.w("PortScanner", "Cannot read " + DRIVERS, e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		File[] nodes = new File("/dev").listFiles();
		if (nodes != null)
		{
			for (File node : nodes)
			{
				for (Object prefix : prefixes)
				{
					if (node.getAbsolutePath().startsWith((String) prefix))
					{
						devices.add(node.getAbsolutePath());
						break;
					}
				}
			}
		}
		Collections.sort(devices);
		return (String[]) devices.toArray(new String[devices.size()]);
	}
}
