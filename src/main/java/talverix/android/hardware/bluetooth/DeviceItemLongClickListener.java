/*
 * Handles a long press on a row of the device list by showing a three-choice dialog for that row's
 * DeviceItem. Connect passes the item's address to the fragment's activity as an activity result.
 * Edit opens the item's edit dialog. Delete removes the item from the fragment's database and
 * reloads the list cursor.
 */
package talverix.android.hardware.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a saved device offers to connect to it, edit it or delete it.
 */
class DeviceItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	private final DeviceListFragment	fragment;

	DeviceItemLongClickListener(DeviceListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The item is looked up when the press happens, before the dialog opens. It is final so
		// the anonymous listener below can use it once a choice is made.
		final DeviceItem item = fragment.cursorAdapter.getDeviceItem(position);
		new AlertDialog.Builder(fragment.activity).setItems(new String[] { "Connect", "Edit", "Delete" },
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// which is the index into the three labels above: 0 is Connect, 1 is Edit
						// and 2 is Delete.
						switch (which)
						{
						case 0:
							// The same path as a device chosen in the scan dialog.
							Intent data = new Intent();
							data.putExtra(DeviceListFragment.EXTRA_DEVICE_ADDRESS, item.getAddress());
							fragment.activity.forwardActivityResult(1, Activity.RESULT_OK, data);
							break;
						case 1:
							item.showEditDialog(fragment.activity, fragment.database, fragment.cursorAdapter, false);
							break;
						case 2:
							item.delete(fragment.database);
							// Requerying reloads the adapter's cursor so the deleted row leaves
							// the list. Without it the list would keep showing the old row.
							fragment.cursorAdapter.getCursor().requery();
							break;
						}
					}
				}).show();
		// Returning true consumes the long press, so Android does not treat it as a normal item
		// click as well.
		return true;
	}
}
