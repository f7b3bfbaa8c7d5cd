/*
 * Checked exception that reports a chart drawing failure by message.
 */
package talverix.android.jdbc.graphics.render;

public class ChartException extends Exception {

	public ChartException(String message) {
		super(message);
	}
	

	
}
