/*
 * Records video from the default camera behind a live CameraPreview. The camera is opened in
 * onCreate, or again in onResume after onPause has released it. The options menu shows Capture and
 * Exit while idle and only Stop while recording, switching on the recording flag. Starting unlocks
 * the camera and hands it to a freshly prepared MediaRecorder writing an MP4 file. Stopping tears
 * the recorder down and locks the camera back for the app. Exit returns the path of the last
 * prepared file under the "filename" extra.
 */
package talverix.android.apps.activity.media;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaVideoActivity extends Activity
{

    /**
     * Null when opening failed or after release; onResume reopens it when null.
     */
    private Camera    camera;
    /**
     * Non-null only between prepareRecorder and releaseRecorder, while the camera is unlocked for
     * its use.
     */
    private MediaRecorder recorder;
    private SurfaceView   preview;
    private String        outputFile;
    private final String  TAG = "VIDEORECORDER";

    private boolean recording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      camera = MediaVideoActivity.openCamera();
      preview = new CameraPreview(this, camera); //this wraps the surfaceview
      setContentView(preview);
      
    }

    @Override
    protected void onPause() {

      super.onPause();

      // The recording must stop and the recorder go before the camera is released, because the
      // recorder holds the unlocked camera.
      if (recording) {
        stopRecording();
      }
      releaseRecorder();
      releaseCamera();

    }

    @Override
    protected void onResume() {

      super.onResume();

      // On a first launch onCreate has already opened the camera, so only a resume after onPause
      // builds a new preview.
      if (camera == null) {
        camera = MediaVideoActivity.openCamera();
        preview = new CameraPreview(this, camera); //this wraps the surfaceview
        setContentView(preview);
      }

    }
    
    private void releaseRecorder() {
      if (recorder != null) {
        recorder.reset();
        recorder.release();
        recorder = null;
        // Locking returns camera control to the app after the recorder used it. This assumes the
        // camera is still open whenever a recorder exists.
        camera.lock();
      }
    }

    public static Camera openCamera(){
      Camera c = null;
      
      try {
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none.
        c = Camera.open(); 
      }
      catch (Exception e){
        e.printStackTrace();
      }

      return c;
    }
    
    private void releaseCamera() {
      
      if (camera != null) {
        camera.release();
        camera = null;
      }
      
    }

    private void stopRecording() {
      recorder.stop();
      releaseRecorder();
      camera.lock();
      recording = false;  
    }

    private void startRecording(){

      if (camera == null) {
          return;
      }

      if (prepareRecorder()) {
          recorder.start();
          recording = true;
      }else{
          // The recorder has already been released on each failure path of prepareRecorder, so
          // this call is a no-op there.
          releaseRecorder();
      }

    }
    
    private void finishWithFile(){
    	
      Intent result = new Intent();
      // outputFile is null if no recording was ever prepared.
      result.putExtra("filename", outputFile);
      setResult(Activity.RESULT_OK, result);
      
      if (camera != null) {
        camera.stopPreview();
      }
      releaseCamera();
      finish();	
    	
    }

    private boolean prepareRecorder(){

        recorder = new MediaRecorder();
        // The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
        // locks it again.
        camera.unlock();

        recorder.setCamera(camera);

        System.out.println("   MediaRecorder.getAudioSourceMax() " + MediaRecorder.getAudioSourceMax());
        System.out.println("   MediaRecorder.AudioSource.DEFAULT 0");
        System.out.println("   MediaRecorder.AudioSource.VOICE_CALL 4");
        System.out.println("   MediaRecorder.AudioSource.MIC 1");
        System.out.println("   MediaRecorder.AudioSource.VOICE_DOWNLINK 3");

        // MediaRecorder needs this order: camera, then audio and video sources, then the profile,
        // which sets format and encoders, then output file and preview, then prepare().
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        
        // A null file means the storage directory could not be made, and recording is abandoned.
        File file = MediaVideoActivity.createOutputFile(2);
        if (file == null) {
          releaseRecorder();
          return false;
        }
        outputFile = file.toString();

        recorder.setOutputFile(outputFile);

        // The recorder previews on the same surface CameraPreview shows.
        recorder.setPreviewDisplay(preview.getHolder().getSurface());

        try {
          recorder.prepare();

        } catch (IllegalStateException e) {
          Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
          releaseRecorder();
          return false;
          
        } catch (IOException e) {
          Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
          releaseRecorder();
          return false;
        }

        return true;

    }

	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		menu.clear();
	
		if(!this.recording){
			menu.add(0, 1, 0, "Capture");
			menu.add(1, 3, 0, "Exit");
		}else{
			menu.add(0, 2, 0, "Stop");
		}	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
            	    
            switch (item.getItemId()) {

            case 1:
                startRecording();
                break;

            case 2:
                stopRecording();
                break;

            case 3:
                this.finishWithFile();
                break;

            }

    	return false;
    }

    /**
     * This builds a path under public storage "talverix/Picture" without creating the file, and
     * returns null if the directory cannot be made. Names have one-second resolution, so two
     * recordings started in the same second share a name.
     */
    private static File createOutputFile(int type){

      File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory("talverix"), "Picture");

      if (!mediaStorageDir.exists()){
          if (!mediaStorageDir.mkdirs()){
              Log.d("MyCameraApp", "failed to create directory");
              return null;
          }
      }
      
      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
      
      String filePath = mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4";
      
      System.out.println("PATH = "+filePath);
      
      return new File(filePath);
    }
}
