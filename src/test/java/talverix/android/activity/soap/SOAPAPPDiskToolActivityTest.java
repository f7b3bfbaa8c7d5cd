/*
 * Drives the disk tool screen under Robolectric against a StandInFixture. The fixture's files
 * directory holds the "disk" folder the tool lists, and its database holds the soap_file_tags
 * rows. Each test seeds files and tags, launches the tool from a blank caller activity by
 * replaying the intent that the static start method fires, and polls with StandInFixture.await
 * until the list exists. Only then does it touch rows, menus or dialogs. The field f is shared by
 * the test methods and the @After method, which stops the fixture.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.market.R;
import talverix.android.soap.StandInFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The disk tool lists the server folder; tapping a file downloads it and opens a viewer on its data. */
@RunWith(RobolectricTestRunner.class)
public class SOAPAPPDiskToolActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		// If StandInFixture.start threw, there is no fixture to stop.
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void listsFolderAndOpensFile() throws Exception {
		f = StandInFixture.start();
		// The folder name matches the tool name passed to start, so listing "/" shows exactly the
		// docs folder and report.txt, which is the count of 2 checked below.
		File disk = new File(f.files, "disk");
		new File(disk, "docs").mkdirs();
		Files.write(new File(disk, "report.txt").toPath(), "hello disk".getBytes(StandardCharsets.UTF_8));
		Activity caller = Robolectric.setupActivity(Activity.class);
		// start only fires an intent from caller; the next line takes that intent with
		// getNextStartedActivity and builds the tool from it, so the extras start puts in reach
		// the tool's onCreate.
		SOAPAPPDiskToolActivity.start(caller, "disk", "/", null);
		SOAPAPPDiskToolActivity tool = Robolectric.buildActivity(SOAPAPPDiskToolActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		// listView is assigned only after the folder has loaded, so reading it before this wait
		// could see null.
		StandInFixture.await(() -> tool.listView != null);
		ListView list = tool.listView;
		assertEquals(2, list.getAdapter().getCount());
		// The test does not assume the order of folder and file; it finds report.txt's row by
		// moving the cursor to 1-based position i + 1 for list row i and reading the name column.
		int report = -1;
		for (int i = 0; i < 2; i++) {
			tool.cursor.absolute(i + 1);
			if ("report.txt".equals(tool.cursor.getString("name"))) {
				report = i;
			}
		}
		// The click downloads the file, and the viewer intent is started on the application
		// context, which is why the next lines watch shadowOf(f.app) and not the tool.
		list.performItemClick(null, report, report);
		StandInFixture.await(() -> shadowOf(f.app).peekNextStartedActivity() != null);
		Intent view = shadowOf(f.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The intent's data URI points at the downloaded local copy, and reading it back shows the
		// bytes arrived unchanged.
		assertEquals("hello disk", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	/** Inside a folder, "Create folder" makes it there; the tag search finds the files of the tag checked. */
	@Test
	public void createsFolderInPlaceAndSearchesByTag() throws Exception {
		f = StandInFixture.start();
		File disk = new File(f.files, "disk");
		new File(disk, "docs").mkdirs();
		Files.write(new File(disk, "report.txt").toPath(), "hello disk".getBytes(StandardCharsets.UTF_8));
		// Tags report.txt with the value 2, so the tag search run later has a file to find.
		f.sql("INSERT INTO soap_file_tags (tool, path, file_tags) VALUES ('disk', '/report.txt', 2)");
		Activity caller = Robolectric.setupActivity(Activity.class);
		// The tool opens inside /docs, so the new folder has to appear under docs and not at the
		// root.
		SOAPAPPDiskToolActivity.start(caller, "disk", "/docs", null);
		SOAPAPPDiskToolActivity tool = Robolectric.buildActivity(SOAPAPPDiskToolActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> tool.listView != null);
		// Menu item 1 opens the name dialog; its EditText sits at child 1 of the first child of
		// the dialog's custom view.
		shadowOf(tool).clickMenuItem(1);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) ((ViewGroup) name.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1)).setText("new");
		// Confirming the dialog creates the folder, and the list then reloads.
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// docs was empty, so once the folder exists the list holds just the one row named "new".
		StandInFixture.await(() -> shows(tool, "new"));
		assertTrue(new File(disk, "docs/new").isDirectory());

		// Menu item 5 opens the tag dialog; checking item 0 and confirming leaves only the tagged
		// report.txt in the list.
		shadowOf(tool).clickMenuItem(5);
		AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(tags).clickOnItem(0);
		tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInFixture.await(() -> shows(tool, "report.txt"));
	}

	/** A file's tag label is written in the text colour that reads on the tag's colour. */
	@Test
	public void tagLabelReadsOnItsColour() throws Exception {
		f = StandInFixture.start();
		File disk = new File(f.files, "disk");
		// Without the docs folder, the root holds a single entry, so row 0 is report.txt.
		disk.mkdirs();
		Files.write(new File(disk, "report.txt").toPath(), "hello disk".getBytes(StandardCharsets.UTF_8));
		// the example's tag "Important", on dark red #C62828
		f.sql("INSERT INTO soap_file_tags (tool, path, file_tags) VALUES ('disk', '/report.txt', 2)");
		Activity caller = Robolectric.setupActivity(Activity.class);
		SOAPAPPDiskToolActivity.start(caller, "disk", "/", null);
		SOAPAPPDiskToolActivity tool = Robolectric.buildActivity(SOAPAPPDiskToolActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> tool.listView != null);
		// getView builds row 0 straight from the adapter, so no layout pass is needed to inspect
		// its tag label.
		View row = tool.listView.getAdapter().getView(0, null, tool.listView);
		TextView tag = (TextView) ((ViewGroup) row.findViewById(R.id.disktool_tags_container)).getChildAt(0);
		assertEquals("Important", tag.getText().toString());
		// On the dark tag colour, the label's text must be white.
		assertEquals(Color.WHITE, tag.getCurrentTextColor());
	}

	/** The list shows just the one file or folder. */
	private static boolean shows(SOAPAPPDiskToolActivity tool, String name) throws Exception {
		// The && chain short-circuits: the cursor moves to row 1 only when the count is 1, and
		// absolute returns false when it cannot move, so the lambda ends false instead of reading
		// a bad row.
		return tool.listView.getAdapter().getCount() == 1 && tool.cursor.absolute(1) && name.equals(tool.cursor.getString("name"));
	}
}
