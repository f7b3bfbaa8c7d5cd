/*
 * Shows a cash audit's formatted buffers, taken from the "print_buffers" extra, as monospaced text
 * on a black scroll view. A menu item prints them. It writes the PCL form to a temp file, starts
 * the configured printing activity with that file path, and finishes with RESULT_OK.
 */
package talverix.android.apps.modules.pos.cash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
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

public class CashPrintActivity extends BaseActivity {

	private FormaterBuffers buffers;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "cashAudith_cash_title",R.drawable.ic_button_activity_cash);
		// Requires the starting Intent to carry extras with a FormaterBuffers under
		// "print_buffers"; without them this line throws before the try block.
		buffers = (FormaterBuffers) getIntent().getExtras().get("print_buffers");
		try {
			setTitle(DICConfig.getLabel("action_print"));
			textView = new AutoFitTextView(this, 24);
			textView.setPadding(0, 0, 0, 0);
			textView.setTypeface(Typeface.MONOSPACE);
			// The screen shows the text form; printing uses the PCL form from the same buffers.
			textView.setText(buffers.getAsText().toString());
			textView.setGravity(Gravity.CENTER);
			ScrollView scroll = new ScrollView(this);
			scroll.setBackgroundColor(Color.BLACK);
			scroll.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setContentView(scroll);
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "onCreate", e, true);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 matches the case in onOptionsItemSelected.
		MenuItem item = menu.add(0, 1, 0, DICConfig.getLabel("menu_cash_print"));
		item.setIcon(R.drawable.ic_menu_ticket_print);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {// print
			try {
				printBuffers(buffers);
			} catch (Exception e) {
				LogUtils.showErrorDialog(this, "handling option " + item.getItemId(), e, false);
			}

		}
			break;
		}
		// Returns false even after handling the item.
		return false;
	}

	private void printBuffers(final FormaterBuffers buffersToPrint) {
		try {
			Intent intent = PrinterConfig.getInstance().getPrintingIntent(this);
			// ISO-8859-1 writes one byte per character, so the file holds the PCL text byte for
			// byte for characters in that set.
			File file = TempFiles.createTempFile(this, "cashaudit", ".txt", buffersToPrint.getAsPCL().toString().getBytes("ISO-8859-1"));
			intent.putExtra("file_name", file.getAbsolutePath());
			startActivity(intent);
			// Finishes right after starting the print activity, without waiting for its result.
			finishOk();
		} catch (ActivityNotFoundException ex) {
			// Raised when no installed activity handles the printing intent.
			LogUtils.showConfirmationDialog(this, "handleIntentPrint", "Please, install WebStudio core first", true);
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "__doCashPrint", e, false);
		}
	}

	private void finishOk() {
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
