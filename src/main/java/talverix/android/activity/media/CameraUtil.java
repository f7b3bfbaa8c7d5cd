/*
 * Static camera helpers that pick a preview size for a view, open the default camera and name a
 * timestamped media file in the public Pictures directory. Callers pass the supported sizes and
 * view dimensions, or one of the MEDIA_TYPE constants.
 */
package talverix.android.activity.media;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraUtil {

	public static Size chooseOptimalSize(List<Size> supportedPreviewSizes, int previewWidth, int previewHeight) {
		final double ASPECT_TOLERANCE = 0.1;
        // A zero height with a positive width makes this ratio infinite, so every size fails the
        // ratio test and the fallback pass picks by height alone.
        double targetRatio = (double) previewWidth / previewHeight;
        if (supportedPreviewSizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = previewHeight;

        // Try to find an size match aspect ratio and size
        for (Size size : supportedPreviewSizes) {
            double ratio = (double) size.width / size.height;
            // For example, a 1280x720 view gives a ratio of 1.778. A 1920x1080 size (1.778)
            // passes, and 640x480 (1.333, off by 0.44) is skipped. Among the sizes that pass, the
            // one whose height is nearest 720 wins, and a tie keeps the earlier entry because the
            // test is strict.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The fallback pass ignores aspect and keeps the size with the nearest height. An
            // empty list leaves the result null.
            minDiff = Double.MAX_VALUE;
            for (Size size : supportedPreviewSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
	}

	@SuppressWarnings("deprecation")
	public static Camera openCamera() {
		return Camera.open();
	}

	public static final int MEDIA_TYPE_IMAGE = 1;
	/** Media type used for video capturing */
	public static final int MEDIA_TYPE_VIDEO = 2;

	@SuppressLint("SimpleDateFormat")
	public static File createMediaFile(int type) {
		File file = null;

		// The method returns null when external storage is not mounted, when the directory cannot
		// be made, or when type is neither constant.
		if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraSample");
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				Log.d("CameraSample", "failed to create directory");
			}
			else {
				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

				if (type == MEDIA_TYPE_IMAGE) {
					file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
				} else if (type == MEDIA_TYPE_VIDEO) {
					file = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
				}
			}
		}

		return file;
	}
}
