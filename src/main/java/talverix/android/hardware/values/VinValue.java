/*
 * Holds the VIN reply text under vehicle_vin; getPid is mode 09 with PID 02, whose reply starts
 * with 49 as ObdParser.parse expects.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class VinValue extends ObdValue {

	public VinValue(String value) {
		
		super(value);
	}

	@Override
	public String getColumnName() {
		return "vehicle_vin";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), (String)getValue());
		
	}

	public static String getPid(){
		return "0902";
	}
	
}
