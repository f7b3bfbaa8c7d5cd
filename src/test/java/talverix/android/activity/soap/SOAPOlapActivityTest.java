package talverix.android.activity.soap;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.market.R;
import talverix.android.olap.Cube;
import talverix.android.olap.Measure;
import talverix.android.olap.Member;
import talverix.android.soap.StandInFixture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An OLAP query grouped by a level runs on the server's cube and is kept in the history; a
 * history row picked later puts the same rows and columns back.
 */
@RunWith(RobolectricTestRunner.class)
public class SOAPOlapActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	private long history() throws Exception {
		return ((Number) f.scalar("SELECT COUNT(*) FROM soap_olap_history")).longValue();
	}

	private static Object field(Object o, String name) throws Exception {
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(o);
	}

	@Test
	public void queryRunsOnCubeAndHistoryRestoresIt() throws Exception {
		f = StandInFixture.start();
		f.login();
		SOAPOlapActivity.start(f.app, "demo", "salesdw", "Sales");
		SOAPOlapActivity a = Robolectric.buildActivity(SOAPOlapActivity.class, shadowOf(f.app).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> a.getSchema() != null && field(a, "cubeName") != null);
		Cube cube = (Cube) a.getSchema().getCubes().get(0);
		Member region = null;
		for (Object m : cube.getAllMembers()) {
			if (((Member) m).getUniqueName().contains("Region")) {
				region = (Member) m;
			}
		}
		Measure amount = null;
		for (Object m : cube.getMeasures()) {
			if (((Measure) m).getUniqueName().contains("Amount")) {
				amount = (Measure) m;
			}
		}
		a.addLevelToRows(region);
		// the query's progress dialog closes before the user can go on (its close cancels the process that runs)
		StandInFixture.await(() -> history() == 1 && field(a, "result") != null && !a.getController().isRunning());
		shadowOf(Looper.getMainLooper()).idle();
		Object first = field(a, "result");
		a.addMeasureToCols(amount);
		// the server logs the query before its answer arrives: wait for the new result
		StandInFixture.await(() -> history() == 2 && field(a, "result") != first);
		StandInFixture.await(() -> ((ExtendedResultSet) field(a, "result")).getMetaInfo().getColumnCount() == 2);
		ExtendedResultSet rs = (ExtendedResultSet) field(a, "result");
		List<String> cells = new ArrayList<String>();
		rs.beforeFirst();
		while (rs.next()) {
			cells.add(rs.getString(1) + "=" + rs.getDouble(2));
		}
		assertEquals(Arrays.asList("Centre=9.5", "East=15.0"), cells);

		// the history screen hands the picked row back; the query's rows and columns come back
		a.getRows().clear();
		a.getColumns().clear();
		shadowOf(a).clickMenuItem(5);
		Intent open = shadowOf(a).getNextStartedActivity();
		SOAPOlapHistoryActivity h = Robolectric.buildActivity(SOAPOlapHistoryActivity.class, open).setup().get();
		StandInFixture.await(() -> field(h, "historyAdapter") != null);
		ExtendedResultSet historyRows = (ExtendedResultSet) field(h, "historyCursor");
		int seqno = historyRows.getMetaInfo().getColumnIndex("seqno");
		historyRows.getColumnOverride(0, seqno)[0].openAt(h, null, 1);
		shadowOf(a).receiveResult(open, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
		assertEquals(Arrays.asList(region), a.getRows());
		assertEquals(Arrays.asList(amount), a.getColumns());
	}

	/** The cube's calculated member (Average) is read from the schema and offered among its measures. */
	@Test
	public void calculatedMemberIsAMeasureOfTheCube() throws Exception {
		f = StandInFixture.start();
		f.login();
		SOAPOlapActivity.start(f.app, "demo", "salesdw", "Sales");
		SOAPOlapActivity a = Robolectric.buildActivity(SOAPOlapActivity.class, shadowOf(f.app).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> a.getSchema() != null && field(a, "cubeName") != null);
		List<String> measures = new ArrayList<String>();
		for (Object m : ((Cube) a.getSchema().getCubes().get(0)).getMeasures()) {
			measures.add(((Measure) m).getUniqueName());
		}
		assertTrue(measures.toString(), measures.contains("[Measures].[Average]"));
	}

	/** A numeric filter saved with two comparison lines opens again with both lines filled in. */
	@Test
	public void numericFilterWithTwoComparisonsReopens() throws Exception {
		f = StandInFixture.start();
		f.login();
		SOAPOlapActivity.start(f.app, "demo", "salesdw", "Sales");
		SOAPOlapActivity a = Robolectric.buildActivity(SOAPOlapActivity.class, shadowOf(f.app).getNextStartedActivity()).setup().get();
		StandInFixture.await(() -> a.getSchema() != null && field(a, "cubeName") != null);
		Measure amount = null;
		for (Object m : ((Cube) a.getSchema().getCubes().get(0)).getMeasures()) {
			if (((Measure) m).getUniqueName().contains("Amount")) {
				amount = (Measure) m;
			}
		}

		// the user ticks "Greater than, less than...", adds a second line with the more button and saves
		a.startFilter(amount);
		Intent open = shadowOf(a).getNextStartedActivity();
		SOAPOlapFilterActivity filter = Robolectric.buildActivity(SOAPOlapFilterActivity.class, open).setup().get();
		SOAPOlapFilterActivity.NumericFilterLayout layout = (SOAPOlapFilterActivity.NumericFilterLayout) ((ViewGroup) filter.findViewById(android.R.id.content)).getChildAt(0);
		((CheckBox) filter.findViewById(R.id.olap_match_string)).setChecked(true);
		ViewGroup first = (ViewGroup) layout.comparisonSection.getChildAt(0);
		first.getChildAt(3).performClick();
		SOAPOlapFilterActivity.ComparisonFilterRow second = (SOAPOlapFilterActivity.ComparisonFilterRow) layout.comparisonSection.getChildAt(1);
		((SOAPOlapFilterActivity.ComparisonFilterRow) first).selectOperator(">=");
		((EditText) first.getChildAt(2)).setText("10");
		second.selectOperator("<");
		((EditText) second.getChildAt(2)).setText("50");
		((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(1).performClick();
		shadowOf(a).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

		// opened again, the filter shows both lines
		a.startFilter(amount);
		SOAPOlapFilterActivity again = Robolectric.buildActivity(SOAPOlapFilterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		layout = (SOAPOlapFilterActivity.NumericFilterLayout) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, layout.comparisonSection.getChildCount());
		SOAPOlapFilterActivity.ComparisonFilterRow row = (SOAPOlapFilterActivity.ComparisonFilterRow) layout.comparisonSection.getChildAt(1);
		assertEquals("<", row.getOperatorSymbol());
		assertEquals("50", row.getValueText());
	}
}
