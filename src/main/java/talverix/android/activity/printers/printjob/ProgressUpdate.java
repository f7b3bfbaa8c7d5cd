/*
 * Holds one progress step, a printer name and a message, for PrintFileTask's dialog.
 */
package talverix.android.activity.printers.printjob;

class ProgressUpdate {
	public String printerName;
	public String message;
	
	public ProgressUpdate(String printerName, String message){
		this.printerName=printerName;
		this.message=message;
	}
}
