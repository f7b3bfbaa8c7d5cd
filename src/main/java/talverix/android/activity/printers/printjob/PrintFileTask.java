/*
 * Sends texts or files to a network printer and to every fallback chained behind it, off the UI
 * thread. onPreExecute shows a progress dialog, and doInBackground walks the chain once per copy,
 * publishing a ProgressUpdate before each item that onProgressUpdate then shows. Any exception
 * stops the job and is kept in error, which onPostExecute reads to either show it or finish the
 * activity with RESULT_OK.
 */
package talverix.android.activity.printers.printjob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import talverix.android.activity.printers.model.Printer;
import talverix.android.activity.printers.model.WifiPrinter;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.util.print.LprClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class PrintFileTask extends AsyncTask<String, ProgressUpdate, Integer> {

	private LprClient client;
	private ProgressDialog progressDialog;

	private Activity activity;
	private mainApplication app;
	private Printer printer;
	private File[] files;
	private String[] texts;

	/**
	 * Set only by the catch in doInBackground; when non-null, onPostExecute shows the error and
	 * keeps the activity open.
	 */
	private Exception error;

	/**
	 * Counts passes over the whole chain; the text constructors fix it at 1, and 0 or less sends
	 * nothing yet still ends as a success.
	 */
	private int copies;

	public PrintFileTask(Activity activity, mainApplication app, Printer printer, File[] files, int copies) {
		this.activity = activity;
		this.app = app;
		this.printer = printer;
		this.files = files;
		this.copies = copies;
	}
	
	public PrintFileTask(Activity activity, mainApplication app, Printer printer, String text) {
		this(activity,app,printer,new String[]{text});
	}
	
	public PrintFileTask(Activity activity, mainApplication app, Printer printer, String[] text) {
		this.activity = activity;
		this.app = app;
		this.printer = printer;
		this.texts = text;
		this.copies = 1;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("Printing to " + printer.getName());
		// Only file jobs get a message, and it names just the first file.
		if (this.files != null)
			progressDialog.setMessage("Printing file [" + files[0].getName()
					+ "] to device [" + printer.getName() + "]");
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... strings) {
		try {
			// A printer that is not a WifiPrinter fails this cast, and the exception ends up in
			// error.
			WifiPrinter startPrinter = (WifiPrinter) printer;

			for (int turn = 0; turn < copies; turn++) {

				// printerChain starts empty on each copy, so the next copy may visit the same
				// printers again.
				WifiPrinter p = startPrinter;
				// Save the data of this printer, to detect and existing
				// inifinite loop
				ArrayList<String> printerChain = new ArrayList<String>();

				// Loop over every printer in the printer chain
				while (p != null) {

					// Detect the infinite loop
					if (printerChain.contains(p.getName())) {
						// Names are compared, so a chain A -> B -> A throws on the third step
						// after A and B already got the items; two distinct printers sharing a
						// name also throw.
						throw new Exception("Printer '" + p.getName()+"' is defined in a infinite loop");
					}
					// We can continue, add this printer to the detector
					printerChain.add(p.getName());

					client = new LprClient(p.getHost(), p.getPort(), app.getConnection().getUserName(), p.getQueue());
					client.setVerbose(app.isDebugBuild());
					client.setJobName("mobile-core");
					client.setRawMode(p.isDirect());

					// If there are texts, use those instead of files:
					if (texts != null) {
						int cnt = 0;
						for (String text : texts) {
							// cnt counts from 1, so the second text on the first of three copies
							// reads "Text [2] #1 of 3".
							publishProgress(new ProgressUpdate(
									p.getName(), "Text [" + (++cnt)
											+ "] #" + (turn + 1) + " of "
											+ copies));
							client.printText(text);
						}
					} else {

						for (File file : files) {

							publishProgress(new ProgressUpdate(p.getName(), "File " + file.getName() + " #"	+ (turn + 1) + " of " + copies));
							FileReader fr;
							fr = new FileReader(file.getAbsolutePath());
						    BufferedReader br = new BufferedReader(fr);

						    String sCadena="";
						    String data = "";
						    while ((sCadena = br.readLine())!=null) {
						        data = data + sCadena + " \n";
						    }
						    br.close();
							client.printFile(file);
						}
						
					}

					// If there is a next printer, print there
					p = (WifiPrinter) p.getFallback();

				}

			}

			// onPostExecute decides success by error, not by this value.
			return 1;

		} catch (Exception e) {
			error = e;
		}

		return 0;

	}

	@Override
	protected void onProgressUpdate(ProgressUpdate... values) {
		progressDialog.setTitle("Printing to " + values[0].printerName);
		progressDialog.setMessage(values[0].message);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// A cancelled task only dismisses the dialog.
		if (isCancelled())
			return;
		if (error != null) {

			// The error message becomes the activity title.
			activity.setTitle(error.getMessage());
			LogUtils2.showError(activity, "PrintFileTask", error, true);
			return;
		}
		
		// Success returns an empty RESULT_OK intent to the caller and closes the activity.
		activity.setResult(Activity.RESULT_OK, new Intent());
		activity.finish();

	}

}
