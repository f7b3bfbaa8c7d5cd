/*
 * Holds a fuel rate as a Double under vehicle_fuel_rate; getValue and getRate return the same
 * object, so toString and writeTo agree. getPid is mode 01 with PID 5E.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class FuelRateValue extends ObdValue {

	public FuelRateValue(Double value) {		
		super(value);
	}

	public Double getRate(){
		return (Double)value;
	}
	
	@Override
	public String getColumnName() {
		return "vehicle_fuel_rate";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), getRate());
	}


	public static String getPid(){
		return "015E";
	}

	@Override
	public Object getValue() {
		return getRate();
	}
}
