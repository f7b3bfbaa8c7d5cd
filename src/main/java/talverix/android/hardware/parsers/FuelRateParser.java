/*
 * Decodes a two-byte fuel rate reply as (A*256 + B) * 0.05, so bytes 01 90 give 400 * 0.05 = 20.0.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.FuelRateValue;
import talverix.android.hardware.values.ObdValue;

public class FuelRateParser extends ObdParser {


	@Override
	public ObdValue decode(String response) {
		return parseFuelRate(response);
	}

	public FuelRateValue parseFuelRate(String response) {
		parseBytes(response);
		double value = (values.get(0)*256 + values.get(1))* 0.05;
		return new FuelRateValue(value);
	}			


}
