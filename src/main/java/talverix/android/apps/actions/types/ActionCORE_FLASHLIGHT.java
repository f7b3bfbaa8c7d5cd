/*
 * Controls the camera torch from a service and does nothing on devices without a camera flash. A
 * positive number of seconds in the first path segment lights the torch for that long through
 * FlashlightTask. Zero or less toggles it: the camera is opened when none is held and the torch is
 * off, and released when both are set. The static camera and torchOn fields are shared with
 * FlashlightTask.
 */
package talverix.android.apps.actions.types;

import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import talverix.android.apps.R;

public class ActionCORE_FLASHLIGHT extends AbstractAction
	{
	static Camera camera = null;
	static boolean torchOn = false;

	@Override
	public boolean needsActivity()
		{
		return false;
		}

	@Override
	public int getIconResId()
		{
		return R.drawable.ic_stat_action_item_light;
		}

	@Override
	public void executeInService(Service serviceContext)
		{
		PackageManager packageManager = serviceContext.getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
			{
			// A non-numeric segment makes parseInt throw NumberFormatException out of the action.
			final int timeInSeconds = Integer.parseInt(getTargetValue());
			if (timeInSeconds > 0)
				{
				new FlashlightTask(ActionCORE_FLASHLIGHT.this, timeInSeconds).execute();
				}
			else if (camera == null && !torchOn)
				{
				camera = Camera.open();
				try
					{
					final Camera.Parameters p = camera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					camera.startPreview();
					torchOn = true;
					}
				catch (RuntimeException e)
					{
					// Releasing and clearing the camera on failure lets a later toggle open it
					// again.
					camera.release();
					camera = null;
					throw e;
					}
				}
			else if (camera != null && torchOn)
				{
				camera.stopPreview();
				camera.release();
				torchOn = false;
				camera = null;
				}
			}
		}

	@Override
	public void executeInActivity(Activity ctx)
		{
		}
	}
