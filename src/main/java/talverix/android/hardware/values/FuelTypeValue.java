/*
 * Names the vehicle_fuel_type column and the mode 01, PID 51 request; its only constructor is
 * protected and stores null, so writeTo puts a null Integer.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class FuelTypeValue extends ObdValue {
	
	@Override
	public String getColumnName() {
		return "vehicle_fuel_type";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), (Integer)getValue());
	}

	
	public static String getPid(){
		return "0151";
	}

	protected FuelTypeValue() {
		super(null);
	}

	
}
