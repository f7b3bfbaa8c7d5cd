/*
 * Keeps a VIN reply as text with all whitespace removed; unlike the other decoders it skips
 * parseBytes, so the characters stay undecoded.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.ObdValue;
import talverix.android.hardware.values.VinValue;

public class VinParser extends ObdParser {
	
	@Override
	public ObdValue decode(String response) {
		return parseVin(response);
	}
	public VinValue parseVin(String response) {
		String value = response.replaceAll("\\s", ""); // "FF 27" => "FF27"
		return new VinValue(value);
	}			

	

}
