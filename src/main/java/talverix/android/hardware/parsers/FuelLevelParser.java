/*
 * Decodes the single data byte of a fuel level reply into a percentage as A * 100 / 255, so 0x80
 * gives about 50.2.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.FuelLevelValue;
import talverix.android.hardware.values.ObdValue;

public class FuelLevelParser extends ObdParser {

	@Override
	public ObdValue decode(String response) {
		return parseFuelLevel(response);
	}
	
	public FuelLevelValue parseFuelLevel(String response) {
		parseBytes(response);
		double value = values.get(0)* 100.0 / 255.0;
		return new FuelLevelValue(value);
	}			

}
