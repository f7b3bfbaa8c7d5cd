/*
 * A SurfaceView that shows the live camera preview. It registers itself as its holder's callback,
 * so the surface lifecycle drives the camera: once the surface exists the camera is bound to it
 * and started, and on each size or format change the preview is stopped, rebound and restarted.
 */
package talverix.android.apps.activity.media;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

         private SurfaceHolder holder;
         private Camera        camera;
         private final String  TAG = "VIDEORECORDER";

         public CameraPreview(Context context, Camera camera) {

           super(context);

           this.camera = camera;

           this.holder = this.getHolder();
           this.holder.addCallback(this);
           
           // Older platform releases need push buffers for a camera preview surface; newer ones
           // ignore this call.
           this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

         }

         public void surfaceCreated(SurfaceHolder holder) {

           // The camera may be null when opening it failed, so there is no preview to start.
           if (this.camera == null) return;

           try {
             this.camera.setPreviewDisplay(holder);
             this.camera.startPreview();

           } catch (IOException e) {
             Log.d(TAG, "Error setting camera preview: " + e.getMessage());
           }

        }

         /**
          * Releasing the camera is left to the owner; MediaVideoActivity does it in onPause.
          */
         public void surfaceDestroyed(SurfaceHolder holder) {}

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

           if (this.holder.getSurface() == null) return;

           try {
             // Stopping a preview that is not running may throw, so the error is ignored before
             // restarting.
             this.camera.stopPreview();

           } catch (Exception e){}
           try {
              this.camera.setPreviewDisplay(this.holder);
              this.camera.startPreview();

            } catch (Exception e){
               Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }

          }
        }
