/*
 * Shows a live camera preview on this surface and takes one still picture into the file at
 * outputPath. The surface callbacks control the camera's lifetime: it is opened and bound when the
 * surface is created, previewed when the surface changes, and stopped and released when the
 * surface is destroyed. takePicture hands the picture data to a PictureSaver, which reads this
 * view's camera, activity and path.
 */
package talverix.android.activity.media;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	Camera camera = null;
	SurfaceHolder holder;
	Activity activity;
	String outputPath;


	Camera.PictureCallback pictureCallback =
		new PictureSaver(this);

	CameraPreview(Activity activity, String outputPath) {
		super(activity);
		this.activity = activity;
		this.outputPath = outputPath;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		if (camera == null) {
			return;
		}

		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			// If the camera cannot be bound to the surface, it is released and set to null, so the
			// later callbacks and takePicture skip it.
			camera.release();
			camera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void takePicture() {
		if (camera != null) {
			camera.takePicture(null, null, pictureCallback);
		}
	}
}
