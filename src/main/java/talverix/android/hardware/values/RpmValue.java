/*
 * Holds an RPM reading as an Integer; writeTo casts getValue back to Integer for the vehicle_rpm
 * column. getPid is mode 01, PID 0C.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class RpmValue  extends ObdValue {

	public RpmValue(Integer value) {
		
		super(value);
	}

	@Override
	public String getColumnName() {
		return "vehicle_rpm";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), (Integer)getValue());
	}
	
	
	public static String getPid(){
		return "010C";
	}
	

}
