/*
 * Holds the throttle reading as a Double on a 0 to 100 scale under vehicle_throttle; getPid is
 * mode 01 with PID 11, ThrottleParser's key.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class ThrottleValue extends ObdValue {

	public ThrottleValue(Double value) {
	
		super(value);
	}

	@Override
	public String getColumnName() {
		return "vehicle_throttle";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), (Double)getValue());
	}

	public static String getPid(){
		return "0111";
	}
}
