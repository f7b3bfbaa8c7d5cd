package talverix.android.activity.media;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.io.File;
import java.io.IOException;

/**
 * Records video through the legacy Camera API into an MP4 file. On back, the file path is returned
 * as the "media_file" extra, but only if something was written.
 */
public class MediaRecorderActivity extends Activity {

	/**
	 * The Camera recorder.
	 */
	private Camera camera;

	/**
	 * The surface that we render our preview frames to.
	 */
	private TextureView previewView;

	/**
	 * The MedaRecorder that records our video.
	 */
	private MediaRecorder recorder;

	/**
	 * The path to our output mp4 file.
	 */
	private String outputPath;

	/**
	 * The switch between Recording and NotRecording.
	 */
	private Button captureButton;

	/**
	 * Whether we're currently recording or not.
	 */
	private boolean recording = false;

	/**
	 * The task that prepares and starts the recorder; a tap while it runs starts no second one.
	 */
	private StartRecordingTask startTask;

	/**
	 *
	 * @see android.app.Activity#onCreate
	 */
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.mediarecorder);

		this.previewView = (TextureView) findViewById(R.id.surface_view);
		this.captureButton = (Button) findViewById(R.id.button_capture);

		System.err.println("getIntent().getExtras() " + getIntent().getExtras());
		if (getIntent().getExtras() != null) {

		}

	}

	/**
	 * Captures video on button click.
	 *
	 * @param v
	 */
	public void onCaptureClick(View v) {
		// Stopping calls stop, then releaseRecorder (which relocks the camera), and only then
		// releases the camera. The next capture reopens the camera inside prepareRecorder.
		if (this.recording) {
			this.recorder.stop();
			releaseRecorder();
			camera.lock();

			setButtonLabel("Capture");
			recording = false;

			releaseCamera();
		} else if (startTask == null || startTask.getStatus() == AsyncTask.Status.FINISHED) {
			// Preparing and starting run off the UI thread; the button label is changed later, in
			// onPostExecute.
			startTask = new StartRecordingTask();
			startTask.execute(null, null, null);
		}
	}

	/**
	 * Creates the output file and starts a recording in a background thread.
	 */
	class StartRecordingTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Set on the background thread and read in onPostExecute on the UI thread, so the error
		 * can be shown in a dialog.
		 */
		private Exception error;

		@Override
		protected Boolean doInBackground(Void... voids) {
			// onPause releases under the same lock, so it waits for the setup to end; a task that a
			// pause cancelled before it began opens nothing.
			synchronized (MediaRecorderActivity.this) {
				return isCancelled() ? false : recordVideo(voids);
			}
		}

		@Override
		protected void onPostExecute(Boolean b) {
			onRecordingFinished(b);
		}

		/**
		 * Record in the background.
		 *
		 * @param voids
		 * @return
		 */
		protected Boolean recordVideo(Void... voids) {
			try {
				if (prepareRecorder()) {
					recorder.start();
					// The flag turns true only after start() returns, so a failed start leaves the
					// activity in the not-recording state.
					recording = true;
					return true;
				} else {
					releaseRecorder();
					return false;
				}
			} catch (Exception e) {
				error = e;
				return false;
			}
		}

		/**
		 * Runs on the UI thread. An exception shows an error dialog. A false result without an
		 * exception finishes the activity.
		 */
		protected void onRecordingFinished(Boolean result) {
			if (error != null) {
				LogUtils2.showError(MediaRecorderActivity.this, "Error recording video", error, true);
			} else {
				if (!result) {
					MediaRecorderActivity.this.finish();
				}
				setButtonLabel("Stop");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// File.length() is 0 for a missing file, so RESULT_OK is set only when the recording
		// produced bytes. Otherwise the default result stands.
		if (this.outputPath != null && new File(this.outputPath).length()>0) {

			Intent intent = new Intent();
			intent.putExtra("media_file", this.outputPath);
			setResult(RESULT_OK, intent);
		}

		super.onBackPressed();
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 *
	 * @param label
	 */
	private void setButtonLabel(String label) {
		captureButton.setText(label);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A recorder still being prepared is not started; a cancelled task gets no onPostExecute.
		if (startTask != null) {
			startTask.cancel(false);
		}
		synchronized (this) {
			// The recorder goes first because releaseRecorder calls camera.lock(), which needs the
			// camera still open.
			releaseRecorder();
			releaseCamera();
			// Releasing ends a running recording, so the next capture starts a new one.
			recording = false;
		}
		setButtonLabel("Capture");
	}

	/**
	 * Relies on camera being non-null whenever recorder is; prepareRecorder opens the camera
	 * before creating the recorder. Relocking hands the camera back from MediaRecorder to this
	 * activity.
	 */
	private void releaseRecorder() {
		if (this.recorder != null) {
			this.recorder.reset();
			this.recorder.release();
			this.recorder = null;

			this.camera.lock();
		}
	}

	private void releaseCamera() {
		if (this.camera != null) {
			camera.release();
			camera = null;
		}
	}
	/**
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Opens the camera, matches the preview and profile size to the view, unlocks the camera and
	 * configures the recorder. Any failure returns false.
	 */
	private boolean prepareRecorder() {
		try {
			this.camera = CameraUtil.openCamera();
			try {
				// Preview is stopped before the parameters change; a failure here is only logged.
				this.camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Recorder", "IOException nullifying preview display: " + e.getMessage());
			}

			Camera.Parameters camParams = this.camera.getParameters();
			// If the size comes back null, the dereference below throws and the outer catch
			// returns false.
			Camera.Size optimalSize = CameraUtil.chooseOptimalSize(camParams.getSupportedPreviewSizes(),
					previewView.getWidth(), previewView.getHeight());

			CamcorderProfile profile = CamcorderProfile.get(1, CamcorderProfile.QUALITY_480P);

			System.err.println("optimalSize.width " + optimalSize.width);
			System.err.println("optimalSize.height " + optimalSize.height);
			// The profile's frame size is replaced with the chosen preview size, so preview and
			// recording share one size.
			profile.videoFrameWidth = optimalSize.width;
			profile.videoFrameHeight = optimalSize.height;
			profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

			camParams.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
			this.camera.setParameters(camParams);

			this.camera.setPreviewTexture(this.previewView.getSurfaceTexture());
			this.camera.setDisplayOrientation(90);
			// The camera must be unlocked before setCamera so MediaRecorder can take it over.
			this.camera.unlock();
			this.recorder = new MediaRecorder();

			this.recorder.setCamera(camera);

			int orientation = getResources().getConfiguration().orientation;
			// In portrait, players are told to rotate by 90 degrees, matching the 90-degree
			// preview rotation above.
			recorder.setOrientationHint((orientation == Configuration.ORIENTATION_PORTRAIT) ? 90 : 0);

			// Sources must be set before setProfile, which sets the output format and encoders.
			this.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			this.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			this.recorder.setProfile(profile);

			// createMediaFile returns null when storage is unavailable; toString then throws and
			// the outer catch returns false.
			this.outputPath = CameraUtil.createMediaFile(CameraUtil.MEDIA_TYPE_VIDEO).toString();
			this.recorder.setOutputFile(this.outputPath);

			try {
				this.recorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.d("Recorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
				releaseRecorder();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("Recorder", "IOException preparing MediaRecorder: " + e.getMessage());
				releaseRecorder();
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
