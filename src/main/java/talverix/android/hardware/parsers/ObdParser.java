/*
 * Routes an OBD reply to a decoder by its PID byte. parse strips whitespace, accepts only replies
 * starting with 41 or 49, and reads the next two hex digits as the key into a static map holding
 * one shared parser per PID. It then passes the remaining payload to that parser's decode, which
 * calls parseBytes to fill the instance's values list before reading it.
 */
package talverix.android.hardware.parsers;

import talverix.android.hardware.values.ObdValue;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ObdParser {
	private static HashMap<Integer, ObdParser> parsers = new HashMap<Integer, ObdParser>();
	
	protected ArrayList<Integer> values = new ArrayList<Integer>(); 
	
	
	static{
		
		parsers.put(0x0C, new RpmParser());
		parsers.put(0x0D, new SpeedParser());
		parsers.put(0x11, new ThrottleParser());
		parsers.put(0x10, new MafParser());
		parsers.put(0x02, new VinParser());
		parsers.put(0x2F, new FuelLevelParser());
		parsers.put(0x5E, new FuelRateParser());
		parsers.put(0x51, new FuelRateParser());
		
	}

	
	public abstract ObdValue decode(String response);
	
	protected void parseBytes(String response) {
		
		try {
			String sopen = response.replaceAll("\\s", ""); // "FF 27" => "FF27"
			// Only uppercase hex in whole byte pairs passes, so an empty, odd-length or lowercase
			// payload throws and values is not refilled.
			if(sopen.matches("([0-9A-F]{2})+")) {
				values.clear();
				int start=0;
				for(int i=2; i<=sopen.length();i+=2) {
					values.add(Integer.decode("0x"+sopen.substring(start, i)));
					start = i;
				}
			} else throw new Exception("Not numeric response ["+sopen+"]");
		} 
		catch (Throwable t) {
			// The checked exception escapes parseBytes, decode and parse unchanged, so a malformed
			// payload throws instead of making parse return null.
			throw sneakyThrow(t);		} 
	}
	
	public static ObdValue parse(String response){
		String value=response.trim().replaceAll("\\s+","");
		if(value.startsWith("41") || value.startsWith("49")){
			// "410C1AF8" gives command code "0C", key 12, which selects RpmParser with payload
			// "1AF8"; a reply shorter than four characters makes substring throw.
			String commandCode=value.substring(2,4);
			int commandId=parseHex((commandCode));
			if(parsers.containsKey(commandId)){
				ObdParser parser=null;
				// Each parser's values list is overwritten by every decode, so locking the shared
				// instance keeps concurrent replies for the same PID apart.
				synchronized(parser=parsers.get(commandId)){
					return parsers.get(commandId).decode(value.substring(4));						
				}
			}
		}
		return null;
	}
	
	
	public static int parseHex(String commandCode) {
		return Integer.parseInt(commandCode.trim(),16);
	}
	
	// rethrows the original throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
