package talverix.android.activity.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import talverix.android.market.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records with MediaRecorder opening the camera itself (no Camera object) into a timestamped MP4
 * file. The result returns the file's Uri both as an extra and as data.
 */
public class MediaRecorderActivity2 extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * The surface that we render our preview frames to.
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * The MedaRecorder that records our video.
	 */
	private MediaRecorder recorder;

	/**
	 * The path to our output mp4 file.
	 */
	private Uri outputUri;
	
	/**
	 * The switch between Recording and NotRecording.
	 */
	private Button captureButton;

	/**
	 * Whether we're currently recording or not.
	 */
	private boolean recording = false;

	/**
	 *
	 * @see android.app.Activity#onCreate
	 */
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Must come before configureRecorder, which reads outputUri.getPath().
		this.outputUri = createOutputUri(CameraUtil.MEDIA_TYPE_VIDEO);

		this.recorder = new MediaRecorder();
		// Preparation waits for surfaceCreated, since setPreviewDisplay needs an existing surface.
		configureRecorder();

		this.setContentView(R.layout.mediarecorder2);

		SurfaceView cameraView = (SurfaceView)findViewById(R.id.surface_view);
		this.surfaceHolder = cameraView.getHolder();
		this.surfaceHolder.addCallback(this);

		captureButton = (Button) findViewById(R.id.button_capture);
		captureButton.setOnClickListener(this);
	}

	/**
	 * Configures the recorder.
	 */
	private void configureRecorder() {
		// Order matters to MediaRecorder: sources before setProfile, output file before prepare.
		this.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		this.recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

		this.recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
		this.recorder.setOutputFile(outputUri.getPath());
	}

	/**
	 * Sets the preview surface and prepares the recorder.
	 */
	private void prepareAndStart() {
		// Only prepares; start happens on the next click. A failed prepare finishes the activity.
		this.recorder.setPreviewDisplay(this.surfaceHolder.getSurface());
		try {
			this.recorder.prepare();

		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();

		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Captures video on button click.
	 *
	 * @param v
	 */
	public void onClick(View v) {
		if (recording) {
			// stop() returns the recorder to its initial state, so it must be configured again.
			// The same output path is reused, so the next capture overwrites the file.
			this.recorder.stop();
			recording = false;

			captureButton.setText("Capture");

			// Configure and prepare the recorder again for the next capture.
			configureRecorder();
			prepareAndStart();

		} else {
			    recording = true;
				this.recorder.start();
			    captureButton.setText("Recording..");

		}
	}

	@Override
	public void onBackPressed() {
		if (this.outputUri != null)  {
			File mediaFile = null;
			try {
				// The Uri is converted through java.net.URI to get a File for the length check.
				mediaFile = new File(new URI(this.outputUri.toString()));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			System.err.println("mediaFile " + mediaFile.length() + "    " + mediaFile.exists());
			// Only a non-empty file is reported as RESULT_OK.
			if (mediaFile.length()>0l) {
				Intent intent = new Intent();
				intent.putExtra("media_file", this.outputUri);
				intent.setData(this.outputUri);
				setResult(RESULT_OK, intent);
			}
		}

		super.onBackPressed();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		prepareAndStart();
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Nothing to do here.
	}

	/**
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface ends the session: the recorder is released and never reused, and the
		// activity finishes.
		if (this.recording) {
			this.recorder.stop();
			recording = false;
		}
		this.recorder.release();

		finish();
	}

	/**
	 * Creates a File and a Uri for an image or video using the standard android
	 * Environment. Requires S-card access.
	 *
	 *
	 * @param type
	 * @return
	 */
	private static Uri createOutputUri(int type)
	{
		return Uri.fromFile(createOutputFile(type));
	}

	/**
	 * Returns null if the directory cannot be created or the type is neither image nor video.
	 * Names have one-second resolution ("VID_" + yyyyMMdd_HHmmss + ".mp4"), so two files made in
	 * the same second share a name.
	 */
	@SuppressLint("SimpleDateFormat")
	private static File createOutputFile(int type)
	{
		File mediaFile = null;

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "axional");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
		{
			System.err.println("failed to create directory");
		} else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

			if (type == CameraUtil.MEDIA_TYPE_IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			} else if (type == CameraUtil.MEDIA_TYPE_VIDEO) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
			}
		}

		return mediaFile;
	}
}
