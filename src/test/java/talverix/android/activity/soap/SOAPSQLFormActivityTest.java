package talverix.android.activity.soap;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.StandInFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Ad-hoc SQL typed in the editor runs on the server and its rows go to the result viewer. */
@RunWith(RobolectricTestRunner.class)
public class SOAPSQLFormActivityTest {

	private StandInFixture f;

	/**
	 * Runs after every test, including failed ones; f is still null when the test never got as far
	 * as starting the fixture, hence the check.
	 */
	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void typedSqlRunsOnServerAndOpensResult() throws Exception {
		f = StandInFixture.start();
		SOAPSQLFormActivity.start(f.app, "demo", false);
		SOAPSQLFormActivity form = Robolectric.buildActivity(SOAPSQLFormActivity.class, shadowOf(f.app).getNextStartedActivity()).setup().get();
		// The content root's first child is a scroll container whose first child is the SQL text
		// box, so the text is set by position in the view tree.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) scroll.getChildAt(0)).setText("SELECT name FROM customer WHERE balance > 50 ORDER BY name");
		shadowOf(form).clickMenuItem(2);

		Intent view = shadowOf(form).getNextStartedActivity();
		assertEquals(SOAPSQLViewActivity.class.getName(), view.getComponent().getClassName());
		SOAPSQLViewActivity viewer = Robolectric.buildActivity(SOAPSQLViewActivity.class, view).setup().get();
		// The viewer runs the statement while the test waits; once the viewer has started its next
		// activity, the rows can be read.
		StandInFixture.await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
		assertEquals(RenderResultSetActivityOfResultSet.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		ExtendedResultSet rs = f.app.peekResultSet();
		List<String> names = new ArrayList<String>();
		rs.beforeFirst();
		while (rs.next()) {
			names.add(rs.getString(1));
		}
		assertEquals(Arrays.asList("Ana Lopez", "Jordi Puig"), names);
	}

	@Test
	public void updateReportsRowCountAndFinishes() throws Exception {
		f = StandInFixture.start();
		SOAPSQLFormActivity form = Robolectric.buildActivity(SOAPSQLFormActivity.class).get();
		SOAPSQLViewActivity.startView(form, "demo", "UPDATE customer SET balance = 0 WHERE balance > 50");
		SOAPSQLViewActivity viewer = Robolectric.buildActivity(SOAPSQLViewActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		// An update has no rows to show, so the viewer finishing is what marks the statement as
		// done.
		StandInFixture.await(() -> viewer.isFinishing());
		// Running the main looper lets the work it has queued, the toast included, happen before
		// the toast text is checked; the two rows updated are the two customers above 50 listed in
		// the first test.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Done... 2 row(s)", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(viewer).getNextStartedActivity());
	}
}
