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

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;

/**
 * W13: the fitting dialog on a server result set: polynomial asks for a degree, both are kept on
 * the result set, and the degree picker shows the kept degree when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendsMenusTest {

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
		mode.getListView().performItemClick(null, 2, 2);
		assertEquals(Integer.valueOf(2), rs.getAttribute("trends_fitting_mode"));

		AlertDialog degree = (AlertDialog) ShadowDialog.getLatestDialog();
		degree.getListView().performItemClick(null, 2, 2);
		assertEquals(Integer.valueOf(4), rs.getAttribute("trends_fitting_aux"));
		degree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		TrendsMenus.showDegreePicker(owner, rs);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, again.getListView().getCheckedItemPosition());
	}
}
