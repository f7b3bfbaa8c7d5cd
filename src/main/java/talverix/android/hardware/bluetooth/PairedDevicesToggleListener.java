/*
 * Click handler for the paired-devices header that shows or hides the list and switches the header
 * arrow between right (hidden) and down (shown). It toggles from the current visibility, so any
 * state other than VISIBLE, including INVISIBLE, counts as hidden.
 */
package talverix.android.hardware.bluetooth;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.market.R;

class PairedDevicesToggleListener implements View.OnClickListener
{
	final DeviceListFragment	fragment;
	final ListView		deviceList;
	final TextView		headerView;

	PairedDevicesToggleListener(DeviceListFragment fragment, ListView deviceList, TextView headerView)
	{
		this.fragment = fragment;
		this.deviceList = deviceList;
		this.headerView = headerView;
	}

	@Override
	public void onClick(View v)
	{
		if(deviceList.getVisibility() == View.VISIBLE)
		{
			deviceList.setVisibility(View.GONE);
			headerView.setCompoundDrawablesWithIntrinsicBounds(fragment.getResources().getDrawable(R.drawable.ic_hardware_bluetooth_arrow_right), null,
					null, null);
		} else
		{
			deviceList.setVisibility(View.VISIBLE);
			headerView.setCompoundDrawablesWithIntrinsicBounds(fragment.getResources().getDrawable(R.drawable.ic_hardware_bluetooth_arrow_down), null,
					null, null);
		}
	}
}
