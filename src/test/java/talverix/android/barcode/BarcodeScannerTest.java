package talverix.android.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A scan goes to the ZXing app by its SCAN intent, with the mode taken from the column's
 * barcode type; without a scanner app the user is offered the install, or turns scanning off.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

	@After
	public void tearDown() {
		BarcodeScanner.scannerDisabled = false;
	}

	@Test
	public void scanStartsTheZxingScannerForAResult() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		BarcodeScanner.startScan(activity, 4, "BARCODE.QR_CODE_MODE");

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		assertEquals("QR_CODE_MODE", started.intent.getStringExtra("SCAN_MODE"));
		assertEquals(4, started.requestCode);
	}

	@Test
	public void withoutAScannerTheUserCanTurnScanningOff() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		BarcodeScanner.startScan(activity, 4, "BARCODE");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(BarcodeScanner.isEnabled());
		// later fields no longer start the scanner
		BarcodeScanner.startScan(activity, 4, "BARCODE");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNull(next);
	}
}
