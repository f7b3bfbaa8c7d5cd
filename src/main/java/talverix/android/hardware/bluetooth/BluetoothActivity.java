/*
 * Hosts the Bluetooth screen: it sets up the action bar, closes with a message when the device has
 * no Bluetooth adapter, and otherwise adds one DeviceListFragment under DEVICE_LIST_TAG. Up
 * navigation acts like Back, and forwardActivityResult passes activity results to the fragment
 * found by that tag.
 */
package talverix.android.hardware.bluetooth;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import talverix.android.market.R;

public class BluetoothActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.menu_root_bluetooth);
		
		// Leave if the device has no Bluetooth support.
		if (BluetoothAdapter.getDefaultAdapter() == null)
		{
			Toast.makeText(this, "Bluetooth is not supported in device", Toast.LENGTH_LONG).show();
			this.finish();
		} else if (savedInstanceState == null)
		{
			DeviceListFragment fragment = new DeviceListFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment, DeviceListFragment.DEVICE_LIST_TAG)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		int itemId = item.getItemId();
		
		switch(itemId)
		{
		// Returning false for other items lets the framework offer them to the fragment's
		// onOptionsItemSelected.
		case android.R.id.home:
			super.onBackPressed();
			handled = true;
			break;
		}
		
		return handled;
	}
	
	/**
	 * Handles activity result to be dispatched in fragment.
	 */
	public void forwardActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Needs the fragment added by onCreate under DEVICE_LIST_TAG; the cast fixes its type.
		DeviceListFragment f = (DeviceListFragment) getFragmentManager().findFragmentByTag(DeviceListFragment.DEVICE_LIST_TAG);
		f.handleActivityResult(requestCode, resultCode, data);
	}
}
