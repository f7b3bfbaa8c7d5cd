/*
 * Turns the camera torch on for a set number of seconds and then off, on the AsyncTask background
 * thread. Meanwhile it publishes the open camera and torch state in the static fields of
 * ActionCORE_FLASHLIGHT so a toggle action can see them.
 */
package talverix.android.apps.actions.types;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.SystemClock;

class FlashlightTask extends AsyncTask<Void, Void, Void>
	{
	final ActionCORE_FLASHLIGHT flashlight;
	final int seconds;

	FlashlightTask(ActionCORE_FLASHLIGHT flashlight, int seconds)
		{
		this.flashlight = flashlight;
		this.seconds = seconds;
		}

	@Override
	protected Void doInBackground(Void... params)
		{
		Camera opened = null;
		try
			{
			opened = Camera.open();
			ActionCORE_FLASHLIGHT.camera = opened;
			final Camera.Parameters parameters = ActionCORE_FLASHLIGHT.camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			ActionCORE_FLASHLIGHT.camera.setParameters(parameters);
			ActionCORE_FLASHLIGHT.camera.startPreview();
			ActionCORE_FLASHLIGHT.torchOn = true;
			// Blocks only the background thread, and the delay is in milliseconds, so for example
			// 5 seconds sleeps 5000 ms.
			SystemClock.sleep(seconds * 1000);
			ActionCORE_FLASHLIGHT.camera.stopPreview();
			ActionCORE_FLASHLIGHT.camera.release();
			ActionCORE_FLASHLIGHT.camera = null;
			ActionCORE_FLASHLIGHT.torchOn = false;
			}
		catch (Exception e)
			{
			e.printStackTrace();
			if (opened != null)
				{
				opened.release();
				// The shared fields are cleared only if they still refer to the camera this task
				// opened.
				if (ActionCORE_FLASHLIGHT.camera == opened)
					{
					ActionCORE_FLASHLIGHT.camera = null;
					ActionCORE_FLASHLIGHT.torchOn = false;
					}
				}
			}

		return null;
		}
	}
