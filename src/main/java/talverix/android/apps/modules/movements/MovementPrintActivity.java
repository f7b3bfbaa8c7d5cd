/*
 * Previews a print job and hands it to a printing app. onCreate reads a FormaterBuffers object
 * from the launching intent's "print_buffers" extra and shows its text form in a monospaced,
 * auto-fitting view inside a black scroll view. The print menu item writes the PCL form to a temp
 * file and starts the intent from PrinterConfig with that file's path. The protected header,
 * label, icon and file-prefix fields are read in onCreate, onCreateOptionsMenu and doCashPrint, so
 * a subclass can set its own values in its field initializers, which run before those methods.
 */
package talverix.android.apps.modules.movements;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.util.TempFiles;
import talverix.android.apps.widget.AutoFitTextView;

import java.io.File;

public class MovementPrintActivity extends BaseActivity {

	/**
	 * The same buffers feed both the on-screen preview and the printed file.
	 */
	private FormaterBuffers printBuffers;
	private TextView textView;
	/** Header, print item label and temp-file name; SurveyPrintActivity gives the survey's. */
	protected String header = "menu_activity_move", printLabel = "menu_cash_print", filePrefix = "cashaudit";
	protected int headerIcon = R.drawable.ic_button_activity_delivery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, header, headerIcon);

		Bundle extras = getIntent().getExtras();
		printBuffers = (FormaterBuffers) extras.get("print_buffers");
		// Any failure while building the preview shows an error dialog through LogUtils.
		try {
			setTitle(DICConfig.getLabel("action_print"));

			textView = new AutoFitTextView(this, 24);
			textView.setPadding(0, 0, 0, 0);
			textView.setTypeface(Typeface.MONOSPACE);

			// getAsText gives the readable preview, while doCashPrint sends the getAsPCL form.
			textView.setText(printBuffers.getAsText().toString());

			textView.setGravity(Gravity.CENTER);

			ScrollView main = new ScrollView(this);
			main.setBackgroundColor(Color.BLACK);
			main.addView(textView, ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT);

			setContentView(main);

		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "onCreate", e, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is matched in onOptionsItemSelected to start printing.
		menu.add(0, 1, 0, DICConfig.getLabel(printLabel))
				.setIcon(R.drawable.ic_menu_ticket_print)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		try {
			switch (item.getItemId()) {
			case 1:
				doCashPrint(printBuffers);
				break;
			// The home button behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				handled = true;
				break;
			}
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "handling option " + item.getItemId(), e, false);
		}
		return handled;
	}

	/**
	 * Prints by file: the PCL text is encoded as ISO-8859-1 bytes, written to a temp .txt file
	 * named with filePrefix, and its absolute path is passed to the printing app as the
	 * "file_name" extra.
	 */
	private void doCashPrint(FormaterBuffers printBuffers2) {
		try {
			PrinterConfig cfg = PrinterConfig.getInstance();

			Intent intent = cfg.getPrintingIntent(this);

			File file = TempFiles.createTempFile(this, filePrefix, ".txt", printBuffers2.getAsPCL().toString().getBytes("ISO-8859-1"));

			intent.putExtra("file_name", file.getAbsolutePath());
			startActivity(intent);

			// The preview closes with RESULT_OK as soon as the printing activity has been started,
			// without waiting for its result.
			finishWithResult();
		} catch (ActivityNotFoundException e) {
			LogUtils.showConfirmationDialog(this, "handleIntentPrint", "Please, install WebStudio core first", true);
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "__doCashPrint", e, false);
		}
	}

	/**
	 * Returns an empty result Intent, so the caller only learns that printing was launched.
	 */
	private void finishWithResult() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

}
