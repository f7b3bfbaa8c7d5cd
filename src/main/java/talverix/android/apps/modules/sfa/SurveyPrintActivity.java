package talverix.android.apps.modules.sfa;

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

/**
 * Preview of a printed survey, built by SurveyActivity and passed as "print_buffers". The print
 * option sends it to the configured printer.
 */
public class SurveyPrintActivity extends BaseActivity {

	private FormaterBuffers printBuffers;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "menu_activity_calendar", R.drawable.ic_button_activity_calendar);

		Bundle extras = getIntent().getExtras();
		printBuffers = (FormaterBuffers) extras.get("print_buffers");
		try {
			setTitle(DICConfig.getLabel("action_print"));

			textView = new AutoFitTextView(this, 24);
			textView.setPadding(0, 0, 0, 0);
			textView.setTypeface(Typeface.MONOSPACE);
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
		menu.add(0, 1, 0, DICConfig.getLabel("action_print"))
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
				doPrint(printBuffers);
				handled = true;
				break;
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

	private void doPrint(FormaterBuffers buffers) {
		try {
			Intent intent = PrinterConfig.getInstance().getPrintingIntent(this);
			File file = TempFiles.createTempFile(this, "survey", ".txt", buffers.getAsPCL().toString().getBytes("ISO-8859-1"));
			intent.putExtra("file_name", file.getAbsolutePath());
			startActivity(intent);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		} catch (ActivityNotFoundException e) {
			LogUtils.showConfirmationDialog(this, "handleIntentPrint", "Please, install WebStudio core first", true);
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "doPrint", e, false);
		}
	}
}
