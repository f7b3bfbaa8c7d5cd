/*
 * Saves a picture taken through a CameraPreview. The data is decoded at reduced size, re-encoded
 * as PNG and written to the owner's outputPath. That path is then set as the activity result and
 * the preview is stopped. The owner's activity is finished whether or not the write succeeded.
 */
package talverix.android.activity.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

class PictureSaver implements Camera.PictureCallback {
	final CameraPreview owner;

	PictureSaver(CameraPreview owner) {
		this.owner = owner;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		// decode the data obtained by the camera into a Bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, so a 3264x2448 shot decodes to 1632x1224, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		ByteArrayOutputStream outByteArray = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outByteArray);

		try {
			FileOutputStream outstream = new FileOutputStream(this.owner.outputPath);
			try {
				outstream.write(outByteArray.toByteArray());
				outstream.flush();
			} finally {
				outstream.close();
			}

			Intent res = new Intent();
			res.putExtra("filename", this.owner.outputPath);
			this.owner.activity.setResult(Activity.RESULT_OK, res);

			this.owner.camera.stopPreview();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		this.owner.activity.finish();
	}
}
