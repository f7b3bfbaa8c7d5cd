/*
 * Holds a step number and optional status text that LoaderTask publishes; a null message leaves
 * the text unchanged.
 */
package talverix.android.apps.startup;

public class Progress {
	
	private String message;
	private int step;
	
	public Progress(int step, String message) {
		this.step = step;
		this.message = message;
	}
	
	public int getStep() {
		return step;
	}
	
	public String getMessage() {
		return message;
	}
}
