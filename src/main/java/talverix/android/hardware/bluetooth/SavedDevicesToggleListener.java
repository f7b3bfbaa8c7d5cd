/*
 * Click handler for the saved-devices header that shows or hides the fragment's savedDevicesList
 * and switches the arrow drawable to match. It reads the list through the fragment at each click,
 * so the field must be set before the first tap.
 */
package talverix.android.hardware.bluetooth;

import android.view.View;
import android.widget.TextView;

import talverix.android.market.R;

class SavedDevicesToggleListener implements View.OnClickListener
{
	final DeviceListFragment	fragment;
	final TextView		arrowView;

	SavedDevicesToggleListener(DeviceListFragment fragment, TextView arrowView)
	{
		this.fragment = fragment;
		this.arrowView = arrowView;
	}

	@Override
	public void onClick(View v)
	{
		if(fragment.savedDevicesList.getVisibility() == View.VISIBLE)
		{
			fragment.savedDevicesList.setVisibility(View.GONE);
			arrowView.setCompoundDrawablesWithIntrinsicBounds(fragment.getResources().getDrawable(R.drawable.ic_hardware_bluetooth_arrow_right),
					null, null, null);
		} else
		{
			fragment.savedDevicesList.setVisibility(View.VISIBLE);
			arrowView.setCompoundDrawablesWithIntrinsicBounds(fragment.getResources().getDrawable(R.drawable.ic_hardware_bluetooth_arrow_down), null,
					null, null);
		}
	}
}
