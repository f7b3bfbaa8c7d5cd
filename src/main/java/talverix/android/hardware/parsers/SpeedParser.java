/*
 * Decodes a speed reply as the first data byte taken unchanged, so 3C gives 60; any further bytes
 * are ignored.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.ObdValue;
import talverix.android.hardware.values.SpeedValue;

public class SpeedParser extends ObdParser {

	@Override
	public ObdValue decode(String response) {
		return parseSpeed(response);
	}
	
	public SpeedValue parseSpeed(String response) {
		parseBytes(response);
		int value=values.get(0);
		return new SpeedValue(value);
	}		
	

}
