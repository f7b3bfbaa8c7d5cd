/*
 * Holds a speed reading as an Integer under vehicle_speed; getPid is mode 01 with PID 0D, whose
 * reply SpeedParser decodes from one byte.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class SpeedValue extends ObdValue {

	public SpeedValue(Integer value) {
		
		super(value);
	}

	@Override
	public String getColumnName() {
		return "vehicle_speed";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), (Integer)getValue());
	}

	
	public static String getPid(){
		return "010D";
	}
}
