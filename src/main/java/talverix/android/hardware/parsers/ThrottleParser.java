/*
 * Decodes the first data byte of a throttle reply onto a 0 to 100 scale as A * 100 / 255, so FF
 * gives 100.0 and 00 gives 0.0.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.ObdValue;
import talverix.android.hardware.values.ThrottleValue;

public class ThrottleParser extends ObdParser {

	@Override
	public ObdValue decode(String response) {
		return parseThrottle(response);
	}

	public ThrottleValue parseThrottle(String response) {
		parseBytes(response);
		double value=values.get(0) * 100.0 / 255.0;
		return new ThrottleValue(value);
	}			


}
