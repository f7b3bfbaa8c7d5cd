/*
 * Settings screen for a serial port: three spinners choose the device, baud rate and parity, and
 * the options menu saves, deletes, rescans or sends a test string. The choices are stored as one
 * row of the core_serial_display table in the secondary database, which SerialPort reads when it
 * opens the port. onCreate fills and resets the spinners, then a background SettingsLoader reads
 * that row and selects the matching entries. Save and Delete each broadcast ACTION_CLOSE so
 * SerialReceiver releases the cached port, and the next getInstance reopens it with the stored
 * settings.
 */
package talverix.android.hardware.serial;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import talverix.android.feedback.ErrorReporter;
import talverix.android.font.StringUtils;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialActivity extends Activity implements AdapterView.OnItemSelectedListener
{
	private mainApplication app;
	private Spinner portSpinner;
	private Spinner baudrateSpinner;
	private Spinner paritySpinner;

	/**
	 * Parity labels in spinner order; a selection's index in this list is the value saved, so this
	 * order is the stored parity code.
	 */
	private List parityOptions;
	
	private PortScanner portScanner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setLogo(R.drawable.ic_settings_serial);
		actionBar.setTitle(R.string.menu_root_serial);

		setContentView(R.layout.serial_config);

		app = (mainApplication) getApplicationContext();

		portSpinner = (Spinner) findViewById((R.id.serial_port));
		baudrateSpinner = (Spinner) findViewById(R.id.serial_port_baudrate);
		paritySpinner = (Spinner) findViewById(R.id.serial_port_parity);

		portScanner = new PortScanner();

		ArrayList portList = new ArrayList();
		// A blank first entry gives the port spinner a position meaning no port chosen, which
		// resetSpinners selects.
		portList.add("");
		portList.addAll(Arrays.asList(portScanner.findDevices()));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, portList);

		portSpinner.setAdapter(spinnerArrayAdapter);

		String[] baudrateOptions = this.getResources().getStringArray(R.array.serial_baudrates);
		List baudrateList = new ArrayList(Arrays.asList(baudrateOptions));
		ArrayAdapter<String> baudrateArrayAdapter;
		baudrateArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, baudrateList);
		baudrateArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		baudrateSpinner.setAdapter(baudrateArrayAdapter);

		// Index 0 is blank, so none, even and odd sit at 1, 2 and 3, the numbers
		// buildSettingsValues stores and applySettings selects back.
		parityOptions = new ArrayList();
		parityOptions.add("");
		parityOptions.add(this.getResources().getString(R.string.serial_parity_none));
		parityOptions.add(this.getResources().getString(R.string.serial_parity_even));
		parityOptions.add(this.getResources().getString(R.string.serial_parity_odd));

		ArrayAdapter<String> parityArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, parityOptions);

		paritySpinner.setAdapter(parityArrayAdapter);

		// Each selection change re-evaluates the options menu, so Save's visibility follows
		// hasAllSelections.
		portSpinner.setOnItemSelectedListener(this);
		baudrateSpinner.setOnItemSelectedListener(this);
		paritySpinner.setOnItemSelectedListener(this);

		resetSpinners();

		// scanPorts refills the port list and returns how many devices it found, or 0 if scanning
		// threw.
		int deviceCount = scanPorts();

		if (deviceCount == 0)
		{
			new AlertDialog.Builder(this).setMessage("No serial devices found attached to device").setPositiveButton(talverix.android.apps.R.string.ok,
					new DismissClickListener(this)).show();

		}

		// Started after the reset, so the saved row, read off the UI thread, overrides the
		// defaults once it arrives.
		new SettingsLoader().execute(new Void[0]);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Ids 10 to 13 are the cases handled in onOptionsItemSelected, and onPrepareOptionsMenu
		// looks up 10 to show or hide Save.
		menu.add(0, 10, 0, "Save").setIcon(android.R.drawable.ic_menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add(0, 11, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add(0, 12, 0, "Scan").setIcon(R.drawable.ic_action_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add(0, 13, 0, "Test").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning true keeps the menu displayed, with Save present only when all three spinners
		// hold a choice.
		menu.findItem(10).setVisible(hasAllSelections());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{

			case 10:
				try
				{
					// The where clause matches every row, so saving leaves only the row inserted
					// next.
					app.getSecondaryDatabase().delete("core_serial_display", " 1 =  1", null);
					app.getSecondaryDatabase().insert("core_serial_display", buildSettingsValues());
					// Makes SerialReceiver release the open port so it reopens with the new
					// settings.
					sendCloseBroadcast();
					Toast.makeText(this, "Serial saved", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					// Reached on a database failure or a non-numeric baud rate from
					// buildSettingsValues.
					ErrorReporter.showError(this, "Error", e, false);
				}
				break;
			case 11:
				try
				{
					// Clears the stored row, closes the port, then reruns the loader, which finds
					// no row, returns null and makes applySettings reset every spinner.
					app.getSecondaryDatabase().delete("core_serial_display", " 1 =  1", null);
					sendCloseBroadcast();
					new SettingsLoader().execute(new Void[0]);

					Toast.makeText(this, "Serial deleted", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					ErrorReporter.showError(this, "Error", e, false);
				}
				break;
			case 12:
				scanPorts();
				break;	
			case 13:
				// The receiver writes this extra's text to the port, opening it first from the
				// stored settings if it is not open.
				Intent intent = new Intent("talverix.android.hardware.serial.ACTION_WRITE");
				intent.putExtra("talverix.android.hardware.serial.EXTA_TEXT", "This is a test");

				sendBroadcast(intent);
				break;

			// The action bar's up button behaves like Back.
			case android.R.id.home:
				onBackPressed();
				break;
			// this we dont handle
			default:
				handled = false;
				break;
		}
		
		return handled;
	}

	private void resetSpinners()
	{
		// Position 0 is the first entry of each list, blank for port and parity as built in
		// onCreate.
		portSpinner.setSelection(0);
		baudrateSpinner.setSelection(0);
		paritySpinner.setSelection(0);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// Makes Android call onPrepareOptionsMenu again so Save tracks the new selection.
		invalidateOptionsMenu();
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{
		invalidateOptionsMenu();
	}

	private ContentValues buildSettingsValues()
	{
		ContentValues values = new ContentValues();
		values.put("serial_port", String.valueOf(portSpinner.getSelectedItem().toString()));

		// Baud is stored as an integer, so the selected text must parse: 9600 becomes the number
		// 9600, while non-numeric text throws NumberFormatException into the Save handler's catch.
		values.put("serial_baudrate", Integer.parseInt(String.valueOf(baudrateSpinner.getSelectedItem().toString())));

		String paritySelected = paritySpinner.getSelectedItem().toString();
		// Stores the index, not the label: the even entry at index 2 is saved as 2.
		Integer paritySelectedIdx = parityOptions.indexOf(paritySelected);
		values.put("serial_bit_parity", paritySelectedIdx);
		return values;
	}

	private void sendCloseBroadcast()
	{
		Intent intent = new Intent("talverix.android.hardware.serial.ACTION_CLOSE");
		sendBroadcast(intent);
	}

	private boolean hasAllSelections()
	{
		// The casts require every adapter to hold Strings; each spinner's selection must pass
		// StringUtils.nullIfBlank as non-null.
		return (StringUtils.nullIfBlank((String) portSpinner.getSelectedItem()) != null)
				&& (StringUtils.nullIfBlank((String) baudrateSpinner.getSelectedItem()) != null)
				&& (StringUtils.nullIfBlank((String) paritySpinner.getSelectedItem()) != null);
	}

	private int scanPorts()
	{
		int found = 0;
		try
		{
			// Replaces the adapter's contents with the freshly found devices; two devices give a
			// toast reading Found 2 devices and a return of 2.
			ArrayList portList = new ArrayList(Arrays.asList(portScanner.findDevices()));
			
			ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) portSpinner.getAdapter();
			
			spinnerArrayAdapter.clear();
			spinnerArrayAdapter.addAll(portList);

			Toast.makeText(this, String.format("Found %s devices ", String.valueOf(portList.size())), Toast.LENGTH_SHORT).show();

			found = portList.size();
		}
		catch (Exception e)
		{
			// Any failure scanning or updating the adapter counts as zero found, which in onCreate
			// brings up the no-devices dialog.
			ErrorReporter.showError(this, "Error", e, false);
			found = 0;
		}

		return found;
	}

	/**
	 * doInBackground reads the row off the UI thread, and onPostExecute applies it on the UI
	 * thread, where the spinners may be changed.
	 */
	private class SettingsLoader extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object[] params)
		{
			return loadSettings((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			applySettings((ContentValues) result);
		}

		protected ContentValues loadSettings(Void... unused)
		{
			ContentValues settings = null;
			try
			{

				// Only the first row is read; Save and Delete keep the table at that one row.
				Cursor cursor = app.getSecondaryDatabase().rawQuery("SELECT * FROM core_serial_display");

				boolean hasRow = cursor.moveToNext();

				if (hasRow)
				{
					settings = new ContentValues();
					// Copies each column into settings under its column name, so the keys match
					// those buildSettingsValues writes.
					DatabaseUtils.cursorRowToContentValues(cursor, settings);

					// Prints the row to standard output.
					DatabaseUtils.dumpCurrentRow(cursor);
				}
				else
				{
					settings = null;
				}

				cursor.close();

			}
			catch (Exception e)
			{
				// A failure before a row is read leaves settings null, so applySettings falls back
				// to resetting the spinners.
				ErrorReporter.showError(SerialActivity.this, "Error", e, false);
			}
			return settings;
		}

		protected void applySettings(ContentValues settings)
		{
			if (settings != null)
			{
				ArrayAdapter<String> spinnerArrayAdapter;
				int spinnerPosition;
				// port
				spinnerArrayAdapter = (ArrayAdapter<String>) portSpinner.getAdapter();
				if (settings.containsKey("serial_port"))
				{
					// getPosition returns -1 when the stored device is not in the current port
					// list, and position 0 is chosen instead.
					spinnerPosition = spinnerArrayAdapter.getPosition(settings.getAsString("serial_port"));
					if (spinnerPosition != -1)
						portSpinner.setSelection(spinnerPosition);
					else
						portSpinner.setSelection(0);
				}
				else
				{
					portSpinner.setSelection(0);
				}
				// baudrate
				spinnerArrayAdapter = (ArrayAdapter<String>) baudrateSpinner.getAdapter();
				// The stored integer comes back as text, 9600 as "9600", and is matched against
				// the baud-rate array entries.
				spinnerPosition = spinnerArrayAdapter.getPosition(settings.getAsString("serial_baudrate"));
				if (settings.containsKey("serial_baudrate"))
				{
					baudrateSpinner.setSelection(spinnerPosition);
				}
				else
				{
					baudrateSpinner.setSelection(0);
				}
				// parity
				if (settings.containsKey("serial_bit_parity"))
				{
					// Saved parity is a list index, so it selects directly: 3 selects the odd
					// entry.
					Integer setPosition = Integer.parseInt(settings.getAsString("serial_bit_parity"));
					paritySpinner.setSelection(setPosition);
				}
				else
				{
					paritySpinner.setSelection(0);
				}
			}
			else
			{
				resetSpinners();
			}

		}
	}
}
