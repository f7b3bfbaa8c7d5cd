/*
 * Runs a server object's form through SOAPOBJFormActivity for database "demo" and object
 * "customers". The helper run picks the second city choice and a render option, clicks the run
 * button and builds SOAPOBJViewActivity from the intent this starts. One test checks the result
 * screen and the rows the app holds. The other adds a printer to the core database so that the
 * text rendering is handed to the printer manager as a file.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.soap.StandInFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A server object's form, run with a city picked, shows the rows of that city the object's SQL gives, or prints them. */
@RunWith(RobolectricTestRunner.class)
public class SOAPOBJFormActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	/** Opens the customers form, picks the city Madrid and a render option and runs it; returns the started view screen. */
	private SOAPOBJViewActivity run(int renderOption) throws Exception {
		// Each call builds a fresh caller and form, so both tests start from the same state apart
		// from the render option.
		Activity caller = Robolectric.setupActivity(Activity.class);
		SOAPOBJFormActivity.start(caller, "demo", "customers");
		SOAPOBJFormActivity form = Robolectric.buildActivity(SOAPOBJFormActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		// form.form is set only after the form's columns have loaded, and the spinner is set only
		// once it exists.
		StandInFixture.await(() -> form.form != null);
		// the city's choices: [...] (any), Madrid, Barcelona
		form.form.getColumn(0).getSpinner().setSelection(1);
		// The main layout ends with the render-option spinner as its second-to-last child and the
		// button row as its last, so both are found by counting from the end.
		ViewGroup main = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
		((Spinner) main.getChildAt(main.getChildCount() - 2)).setSelection(renderOption);
		ViewGroup buttons = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
		// Button 1 runs the object; the intent it starts is read at once, without waiting.
		buttons.getChildAt(1).performClick();

		Intent run = shadowOf(form).getNextStartedActivity();
		// The view screen is addressed by its action string, and the test checks that string.
		assertEquals("talverix.android.activity.soap.SOAPOBJViewActivity", run.getAction());
		return Robolectric.buildActivity(SOAPOBJViewActivity.class, run).setup().get();
	}

	@Test
	public void formRunsObjectAndOpensResult() throws Exception {
		f = StandInFixture.start();
		// Option 0 shows the rows on the result screen.
		SOAPOBJViewActivity view = run(0);
		StandInFixture.await(() -> shadowOf(view).peekNextStartedActivity() != null);
		assertEquals(RenderResultSetActivityOfResultSet.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		// The app keeps the result set for the render screen; the test reads the names from column
		// 2 in row order.
		ExtendedResultSet rs = f.app.peekResultSet();
		List<String> names = new ArrayList<String>();
		rs.beforeFirst();
		while (rs.next()) {
			names.add(rs.getString(2));
		}
		// Only the two customers in the picked city come back, in this order.
		assertEquals(Arrays.asList("Ana Lopez", "Marta Ruiz"), names);
	}

	/** With a printer set up, "Print as Text" sends the object's text rendering to the printer screen. */
	@Test
	public void printAsTextGoesToPrinterManager() throws Exception {
		f = StandInFixture.start();
		// A printer row in the core database's core_printers_wifi table is what lets the print
		// option go to the printer screen.
		ContentValues printer = new ContentValues();
		printer.put("printer_name", "office");
		printer.put("printer_host", "printer.local");
		printer.put("printer_port", 515);
		DatabaseManager.getCoreInstance(f.app).insertRow("core_printers_wifi", printer);
		// Option 4 is "Print as Text".
		SOAPOBJViewActivity view = run(4);
		StandInFixture.await(() -> shadowOf(view).peekNextStartedActivity() != null);
		Intent print = shadowOf(view).getNextStartedActivity();
		assertEquals("talverix.android.activity.printers.PrinterManagerActivity", print.getAction());
		// The file_name extra is the path of the written text; the assertion passes the text as
		// its message so a failure shows what was printed.
		String text = new String(Files.readAllBytes(new File(print.getStringExtra("file_name")).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Marta Ruiz"));
	}
}
