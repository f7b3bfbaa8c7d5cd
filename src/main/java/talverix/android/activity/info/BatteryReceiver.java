/*
 * Fills the battery section of a SystemInfoFragment from ACTION_BATTERY_CHANGED broadcasts and
 * ignores any other action. It writes straight into the fragment's package-visible views, so those
 * views must exist before the receiver is registered.
 */
package talverix.android.activity.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import talverix.android.market.R;

class BatteryReceiver extends BroadcastReceiver {


	/**
	 * The fragment whose views are updated, fixed at construction.
	 */
	final SystemInfoFragment fragment;


	BatteryReceiver(SystemInfoFragment systemInfoFragment) {
		fragment = systemInfoFragment;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// A missing level reads as 0, which falls into the empty icon.
			int level = intent.getIntExtra("level", 0);
			
			fragment.levelText.setText(String.valueOf(level) + "%");

			// Icon bands are: 80 and above full, 41 to 79 medium, 11 to 40 critical, and 10 or
			// less empty. For example, 65 shows the medium icon.
			if (level>=80) {
				fragment.batteryIcon.setImageResource(R.drawable.sysinfo_battery_charge_full);				
			} else if ((level < 80) && (level > 40)) {
				fragment.batteryIcon.setImageResource(R.drawable.sysinfo_battery_charge_medium);				
			} else if ((level <= 40) && (level > 10)) {
				fragment.batteryIcon.setImageResource(R.drawable.sysinfo_battery_charge_critical);				
			} else {
				fragment.batteryIcon.setImageResource(R.drawable.sysinfo_battery_charge_empty);				
			}
			
			
			// Divides to turn millivolts into volts and tenths of a degree into degrees. For
			// example, 4123 shows as 4.123V and 285 shows as 28.5c.
			fragment.voltageText.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f) + "V");
			fragment.temperatureText.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f) + "c");
			fragment.technologyText.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));

			int batteryStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

			// Any status not matched below, including a missing extra, stays Unknown.
			String strBatteryStatus = "Unknown";
			if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
				strBatteryStatus = "Charging";
			} else if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				strBatteryStatus = "Dis-charging";
			} else if (batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				strBatteryStatus = "Not charging";
			} else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
				strBatteryStatus = "Full";
			}
			
			fragment.statusText.setText(strBatteryStatus);

			int batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

			// Health values other than the five checked below, such as cold, show as Unknown.
			String strBatteryHealth = "Unknown";
			if (batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
				strBatteryHealth = "Good";
			} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				strBatteryHealth = "Over Heat";
			} else if (batteryHealth==BatteryManager.BATTERY_HEALTH_DEAD) {
				strBatteryHealth = "Dead";
			} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
				strBatteryHealth = "Over Voltage";
			} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
				strBatteryHealth = "Unspecified Failure";
			}
			fragment.healthText.setText(strBatteryHealth);
		}
	}


}
