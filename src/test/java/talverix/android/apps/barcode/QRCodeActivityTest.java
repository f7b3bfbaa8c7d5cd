/*
 * Robolectric test that starts the QR code screen with two strings in its "text" extra and checks
 * the gallery holds one bitmap per string. It then decodes the second bitmap with ZXing's
 * QRCodeReader to show it reads back as its string. Last, it presses OK and expects the activity
 * to finish with RESULT_OK.
 */
package talverix.android.apps.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR code screen shows each text as a QR code that reads back as that text; OK returns.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	@Test
	public void showsEachTextAsAReadableQrCode() throws Exception {
		Intent intent = new Intent().putExtra("text", new String[] { "CART-0042", "VISIT-7" });
		QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();

		// The casts assume this layout: the root is the content frame's first child, the gallery
		// is the root's first child and the button bar its second. Any other arrangement fails
		// with a ClassCastException.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Gallery gallery = (Gallery) root.getChildAt(0);
		assertEquals(2, gallery.getAdapter().getCount());
		// Item 1 is the second string, so reading back "VISIT-7" also shows that the items keep
		// the extra's order.
		Bitmap qr = (Bitmap) gallery.getAdapter().getItem(1);
		// getPixels fills the array row by row in ARGB, the layout RGBLuminanceSource reads, so
		// the stride passed must equal the width.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("VISIT-7", text);

		Button ok = (Button) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		ok.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
