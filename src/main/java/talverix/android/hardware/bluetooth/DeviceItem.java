package talverix.android.hardware.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;

import talverix.android.hardware.bluetooth.observer.DeviceClass;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.util.form.CheckBoxField;
import talverix.android.util.form.FormField;
import talverix.android.util.form.SpinnerField;
import talverix.android.util.form.TextField;
import talverix.android.widget.RecordEditor;

import java.sql.Types;

/**
 * One row of core_bluetooth_devices, edited through a dialog: the name the user gives the device,
 * its Bluetooth name and address, whether it is the default device (connected at start) and its
 * type, which picks the observer its data goes to.
 */
public class DeviceItem extends RecordEditor
{
	/**
	 * The device at the cursor's current row, or a new one when the cursor is null.
	 */
	public DeviceItem(Context context, Cursor cursor)
	{
		tableName = "core_bluetooth_devices";
		entityName = "device";
		addField(new TextField(context, "bt_name", "Name"));
		addField(new TextField(context, "bt_device_name", "Device name", false));
		addField(new TextField(context, "bt_address", "Address", false));
		addField(new CheckBoxField(context, "bt_is_default", "Default device"));
		addField(new SpinnerField(context, "bt_type", "Type", DeviceClass.toItems()));
		if (cursor != null)
		{
			this.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			for (Object field : fields)
			{
				FormField ff = (FormField) field;
				ff.setValue(cursor.getString(cursor.getColumnIndexOrThrow(ff.getColumnName())));
			}
		}
	}

	/**
	 * A new row for a paired device, named and typed after it.
	 */
	public DeviceItem(Context context, BluetoothDevice device)
	{
		this(context, (Cursor) null);
		setValue("bt_name", device.getName());
		setValue("bt_device_name", device.getName());
		setValue("bt_address", device.getAddress());
		BluetoothClass btClass = device.getBluetoothClass();
		DeviceClass type = btClass == null ? null : DeviceClass.fromCode(btClass.getMajorDeviceClass());
		setValue("bt_type", String.valueOf((type == null ? DeviceClass.UNCATEGORIZED : type).getCode()));
	}

	private void setValue(String column, String value)
	{
		((FormField) fieldsByColumn.get(column)).setValue(value == null ? "" : value);
	}

	private String getValue(String column)
	{
		return ((FormField) fieldsByColumn.get(column)).getValue();
	}

	public String getAddress()
	{
		return getValue("bt_address");
	}

	public DeviceClass getType()
	{
		return DeviceClass.fromCode(Integer.parseInt(getValue("bt_type")));
	}

	@Override
	protected boolean isValid()
	{
		return isValidName(getValue("bt_name")) && isValidName(getValue("bt_address"));
	}

	/** Only one device is the default: saving one as default clears the flag on the others. */
	private boolean clearOtherDefaults(DatabaseManager database)
	{
		if ("1".equals(getValue("bt_is_default")))
		{
			database.execWithParams("UPDATE core_bluetooth_devices SET bt_is_default = 0 WHERE bt_address <> ?",
					new int[] { Types.CHAR }, new Object[] { getAddress() });
		}
		return true;
	}

	@Override
	protected boolean afterInsert(DatabaseManager database)
	{
		return clearOtherDefaults(database);
	}

	@Override
	protected boolean afterUpdate(DatabaseManager database)
	{
		return clearOtherDefaults(database);
	}

	@Override
	protected boolean afterDelete(DatabaseManager database)
	{
		return true;
	}
}
