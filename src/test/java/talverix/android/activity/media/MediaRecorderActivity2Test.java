package talverix.android.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import talverix.android.market.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app video recorder (started by its action name when no camera app answers): the
 * capture button starts and stops the recorder, and Back hands the recorded file back.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRecorderActivity2Test {

	/** A device with a back camera that records high quality video; the recorder started by its action name. */
	private static MediaRecorderActivity2 start() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30, 1280, 720,
				MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
		Intent intent = new Intent("talverix.android.activity.media.MediaRecorderActivity2");
		intent.setClassName(RuntimeEnvironment.getApplication(), MediaRecorderActivity2.class.getName());
		return Robolectric.buildActivity(MediaRecorderActivity2.class, intent).setup().get();
	}

	@Test
	public void recordsAVideoAndReturnsItsFile() throws Exception {
		MediaRecorderActivity2 activity = start();
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_view);
		shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(surface.getHolder());

		MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
		ShadowMediaRecorder shadow = Shadow.extract(recorder);
		Button capture = (Button) activity.findViewById(R.id.button_capture);
		capture.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		// the camera writes the video while recording
		File video = new File(shadow.getOutputPath());
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		capture.performClick();
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadow.getState());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(video), shadowOf(activity).getResultIntent().getData());
	}

	/** The camera recorder's screen, with mounted storage and a 480p profile for its camera. */
	private static ActivityController<MediaRecorderActivity> cameraRecorder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480,
				MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
		return Robolectric.buildActivity(MediaRecorderActivity.class).setup();
	}

	/** The camera recorder: a pause while recording ends the recording, and the next capture starts a new one. */
	@Test
	public void cameraRecorderCapturesAgainAfterAPauseWhileRecording() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MediaRecorderActivity> screen = cameraRecorder();
		Button capture = (Button) screen.get().findViewById(R.id.button_capture);
		for (int i = 0; i < 2; i++) {
			// the second time after the pause ended the first recording
			if (i == 1) {
				screen.pause().resume();
				assertEquals("Capture", capture.getText().toString());
			}
			tapRecords(screen, capture);
		}
	}

	/** A tap on capture starts recording and turns the button to Stop. */
	private static void tapRecords(ActivityController<MediaRecorderActivity> screen, Button capture) {
		capture.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaRecorder recorder = ReflectionHelpers.getField(screen.get(), "recorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
		assertEquals("Stop", capture.getText().toString());
	}

	/** The camera recorder: a second tap and a pause while the recorder is still being prepared leave no camera open. */
	@Test
	public void cameraRecorderOpensNoCameraAfterAPauseWhilePreparing() throws Exception {
		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<MediaRecorderActivity> screen = cameraRecorder();
		Button capture = (Button) screen.get().findViewById(R.id.button_capture);
		capture.performClick();
		capture.performClick();
		screen.pause();
		// the preparing runs only now, after the pause
		for (Runnable task : new ArrayList<Runnable>(queued)) {
			task.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ReflectionHelpers.getField(screen.get(), "camera"));
		assertNull(ReflectionHelpers.getField(screen.get(), "recorder"));
		assertEquals("Capture", capture.getText().toString());

		// back on the screen, a tap records
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		screen.resume();
		tapRecords(screen, capture);
	}

	@Test
	public void backWithoutRecordingHandsNothingBack() throws Exception {
		MediaRecorderActivity2 activity = start();

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
