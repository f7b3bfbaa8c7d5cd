/*
 * Holds the MafParser result as a Double under vehicle_maf; getPid is mode 01 with PID 10, the key
 * MafParser is registered under.
 */
package talverix.android.hardware.values;

import android.content.ContentValues;

public class MafValue extends ObdValue {

	public MafValue(Double value) {
		
		super(value);
	}

	@Override
	public String getColumnName() {
		return "vehicle_maf";
	}

	@Override
	public void writeTo(ContentValues target) {
		target.put(getColumnName(), (Double)getValue());
	}

	public static String getPid(){
		return "0110";
	}
	
}
