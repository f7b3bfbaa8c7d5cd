/*
 * Holds a fuel level percentage as a Double under vehicle_fuel_level; getPid is mode 01 with PID
 * 2F, the key FuelLevelParser is registered under.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class FuelLevelValue extends ObdValue {

	public FuelLevelValue(Double value) {
		super(value);
	}

	@Override
	public String getColumnName() {
		return "vehicle_fuel_level";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), (Double)getValue());
	}
	
	public static String getPid(){
		return "012F";
	}

}
