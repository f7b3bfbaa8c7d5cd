/*
 * Reads the text to encode from the intent's ENCODE_DATA extra at construction and rejects a
 * missing or empty one. encodeAsBitmap then has ZXing build a QR matrix of the requested side and
 * copies it into a bitmap.
 */
package talverix.android.apps.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes the text of a ZXing ENCODE intent (ENCODE_DATA) as a square QR code bitmap of the given
 * side, in black on white.
 */
public class QRCodeEncoder {

	private final String contents;
	private final int dimension;

	public QRCodeEncoder(Intent intent, int dimension) {
		this.contents = intent.getStringExtra("ENCODE_DATA");
		this.dimension = dimension;
		// Rejecting the text here means encodeAsBitmap never receives null or empty contents.
		if (contents == null || contents.length() == 0) {
			throw new IllegalArgumentException("No ENCODE_DATA to encode");
		}
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// The writer is told to treat the contents as UTF-8.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		// The size is read back from the matrix instead of reusing dimension, because the writer
		// may return a larger matrix when the requested side is too small for the code.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row by row, with (x, y) at y * width + x, which is the order
			// setPixels reads with a stride of width; for example, x=3 and y=2 in a 100-wide
			// matrix go to index 203.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

}
