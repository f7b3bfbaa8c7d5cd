/*
 * Decodes a two-byte reply for MafValue as (A*256 + B) / 100.0, so bytes 01 F4 give 500 / 100.0 =
 * 5.0.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.MafValue;
import talverix.android.hardware.values.ObdValue;

public class MafParser extends ObdParser {

	@Override
	public ObdValue decode(String response) {
		return parseMaf(response);
	}
	
	public MafValue parseMaf(String response) {
		parseBytes(response);
		double value=(values.get(0)*256 + values.get(1))/100.0;
		return new MafValue(value);
	}		
	

}
