package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.soap.StandInFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** W9: the disk tool lists the server folder; tapping a file downloads it and opens a viewer on its data. */
@RunWith(RobolectricTestRunner.class)
public class SOAPAPPDiskToolActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void listsFolderAndOpensFile() throws Exception {
		f = StandInFixture.start();
		File disk = new File(f.files, "disk");
		new File(disk, "docs").mkdirs();
		Files.write(new File(disk, "report.txt").toPath(), "hello disk".getBytes(StandardCharsets.UTF_8));
		Activity caller = Robolectric.setupActivity(Activity.class);
		SOAPAPPDiskToolActivity.start(caller, "disk", "/", null);
		SOAPAPPDiskToolActivity tool = Robolectric.buildActivity(SOAPAPPDiskToolActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> tool.listView != null);
		ListView list = tool.listView;
		assertEquals(2, list.getAdapter().getCount());
		int report = -1;
		for (int i = 0; i < 2; i++) {
			tool.cursor.absolute(i + 1);
			if ("report.txt".equals(tool.cursor.getString("name"))) {
				report = i;
			}
		}
		list.performItemClick(null, report, report);
		StandInFixture.await(() -> shadowOf(f.app).peekNextStartedActivity() != null);
		Intent view = shadowOf(f.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("hello disk", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}
}
