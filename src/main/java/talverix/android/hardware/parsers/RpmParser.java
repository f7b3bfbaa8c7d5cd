/*
 * Decodes a two-byte RPM reply as (A*256 + B) / 4 with integer division, so bytes 1A F8 give 6904
 * / 4 = 1726.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.ObdValue;
import talverix.android.hardware.values.RpmValue;

public class RpmParser extends ObdParser {

	@Override
	public ObdValue decode(String response) {
		return parseRpm(response);
	}

	public RpmValue parseRpm(String response) {
		parseBytes(response);
		int value=(values.get(0)*256+values.get(1))/4;
		return new RpmValue(value);
	}			

}
