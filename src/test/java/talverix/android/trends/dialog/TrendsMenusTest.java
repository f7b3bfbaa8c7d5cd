package talverix.android.trends.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talverix.android.chart2.Trendline;
import talverix.android.jdbc.data.DateUtils2;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.StandInFixture;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;

import static org.junit.Assert.assertEquals;

/**
 * The fitting dialog on a server result set: polynomial asks for a degree, both are kept on
 * the result set, and the degree picker shows the kept degree when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendsMenusTest {

	/**
	 * Started only by the first test; stop() skips it when it is null.
	 */
	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void polynomialFittingKeepsItsDegree() throws Exception {
		f = StandInFixture.start();
		ExtendedResultSet rs = new SoapServerClient(f.app).executeQuery("demo",
				"SELECT city, SUM(amount) AS amount FROM sales GROUP BY city ORDER BY city", false).getResult();
		Activity owner = Robolectric.setupActivity(Activity.class);
		TrendsMenus.showFittingModePicker(owner, rs);
		AlertDialog mode = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 2 selects mode 2, and the degree dialog opens on top, becoming the latest
		// dialog.
		mode.getListView().performItemClick(null, 2, 2);
		assertEquals(Integer.valueOf(2), rs.getAttribute("trends_fitting_mode"));

		AlertDialog degree = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking position 2 stores degree 4, and reopening must check position 2 again from that
		// stored 4.
		degree.getListView().performItemClick(null, 2, 2);
		assertEquals(Integer.valueOf(4), rs.getAttribute("trends_fitting_aux"));
		degree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TrendsMenus.showDegreePicker(owner, rs);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, again.getListView().getCheckedItemPosition());
	}

	/** The fits on six monthly amounts 100…200: the logarithmic one follows them, a moving average of 2 trails them. */
	@Test
	public void logarithmicFitAndMovingAverageOnMonthlyAmounts() {
		long[] times = new long[6];
		DateUtils2.ValueHolder[] points = new DateUtils2.ValueHolder[6];
		for (int i = 0; i < 6; i++) {
			times[i] = LocalDate.of(2024, i + 1, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
			// Values 100, 120, 140, 160, 180, 200 on the first of each month of 2024, UTC.
			points[i] = new DateUtils2.ValueHolder(100 + 20 * i, null, null);
		}
		Trendline trend = new Trendline(new DecimalFormat("0.00"));
		trend.setData(times, points);
		trend.setTrendType(3, 0);
		assertEquals("1.00", trend.getFitText());
		assertEquals(100, trend.predict(times[0]), 2);
		assertEquals(200, trend.predict(times[5]), 2);

		trend.setTrendType(4, 2);
		// With a window of 2, the first point has no predecessor (NaN), and e.g. the second is
		// (100 + 120) / 2 = 110. JUnit's delta assertion treats NaN as equal to NaN.
		double[] average = { Double.NaN, 110, 130, 150, 170, 190 };
		for (int i = 0; i < 6; i++) {
			assertEquals(average[i], trend.predict(times[i]), 0.001);
		}
	}
}
